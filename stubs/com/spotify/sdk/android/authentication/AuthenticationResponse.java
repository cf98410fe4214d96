// Stand-in for the Spotify Android authentication library (a sign-in service): not the maker's code.
package com.spotify.sdk.android.authentication;

/** The outcome of a sign-in: an authorization code, an error, or nothing (the user left). */
public class AuthenticationResponse {

	public enum Type {
		CODE,
		ERROR,
		EMPTY
	}

	private final Type type;
	private final String code;

	AuthenticationResponse(Type type, String code) {
		this.type = type;
		this.code = code;
	}

	public Type getType() {
		return type;
	}

	public String getCode() {
		return code;
	}
}
