// Stand-in for the Spotify Android authentication library (a sign-in service): not the maker's code.
package com.spotify.sdk.android.authentication;

/** What a sign-in asks for: the app's client id, the kind of answer, where to send it and the scopes. */
public class AuthenticationRequest {

	private final String clientId;
	private final AuthenticationResponse.Type responseType;
	private final String redirectUri;
	private final String[] scopes;

	private AuthenticationRequest(Builder builder) {
		clientId = builder.clientId;
		responseType = builder.responseType;
		redirectUri = builder.redirectUri;
		scopes = builder.scopes;
	}

	public static class Builder {

		private final String clientId;
		private final AuthenticationResponse.Type responseType;
		private final String redirectUri;
		private String[] scopes = new String[0];

		public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
			this.clientId = clientId;
			this.responseType = responseType;
			this.redirectUri = redirectUri;
		}

		public Builder setScopes(String[] scopes) {
			this.scopes = scopes;
			return this;
		}

		public AuthenticationRequest build() {
			return new AuthenticationRequest(this);
		}
	}
}
