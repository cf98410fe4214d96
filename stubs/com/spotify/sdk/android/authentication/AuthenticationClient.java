// Stand-in for the Spotify Android authentication library (a sign-in service): not the maker's code.
// No one is signed in until the app opens the login activity; that activity then answers with a code.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AuthenticationClient {

	static final String EXTRA_CODE = "com.spotify.sdk.android.authentication.CODE";

	public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
	}

	public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra(EXTRA_CODE)) {
			return new AuthenticationResponse(AuthenticationResponse.Type.CODE, intent.getStringExtra(EXTRA_CODE));
		}
		if (resultCode == Activity.RESULT_OK) {
			return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null);
		}
		return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null);
	}

	/** The stand-in keeps no session of its own: the app forgets its tokens itself. */
	public static void logout(Context context) {
	}
}
