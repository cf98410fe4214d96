package com.facebook;

import java.util.ArrayList;

/** Stand-in for the Facebook SDK 3.x RequestBatch: Graph requests run together by a RequestAsyncTask. */
public class RequestBatch extends ArrayList<Request> {
}
