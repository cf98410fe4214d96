package com.facebook;

/** Stand-in for the Facebook SDK 3.x FacebookRequestError: the error of a Graph request (see Request). */
public class FacebookRequestError {

	public enum Category {
		AUTHENTICATION_RETRY,
		AUTHENTICATION_REOPEN_SESSION,
		PERMISSION,
		SERVER,
		BAD_REQUEST,
		CLIENT
	}

	private final Category category;

	FacebookRequestError(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}
}
