// Stand-in for the Deezer Android SDK (sign-in and streaming service): not the maker's code.
package com.deezer.sdk.network.connect.event;

import android.os.Bundle;

/** Told how the sign-in that DeezerConnect.authorize starts has ended. */
public interface DialogListener {

	void onComplete(Bundle values);

	void onCancel();

	void onException(Exception exception);
}
