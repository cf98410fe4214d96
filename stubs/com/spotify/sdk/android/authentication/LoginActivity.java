// Stand-in for the Spotify Android authentication library (a sign-in service): not the maker's code.
// The sign-in succeeds at once and answers with a fresh authorization code, which the app then swaps for a token
// on its own server.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra(AuthenticationClient.EXTRA_CODE, UUID.randomUUID().toString());
		setResult(RESULT_OK, result);
		finish();
	}
}
