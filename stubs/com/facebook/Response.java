package com.facebook;

import com.facebook.model.GraphObject;

/** Stand-in for the Facebook SDK 3.x Response of a Graph request (see Request): its data or its error. */
public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
