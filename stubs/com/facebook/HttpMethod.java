package com.facebook;

/** Stand-in for the Facebook SDK 3.x HttpMethod of a Graph request (see Request). */
public enum HttpMethod {
	GET,
	POST
}
