package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x RequestAsyncTask: answers its Graph requests in the background (see Request),
 * then calls their callbacks in order on the main thread, before the rest of onPostExecute.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

	private final List<Request> requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = Arrays.asList(requests);
	}

	public RequestAsyncTask(RequestBatch requests) {
		this.requests = new ArrayList<>(requests);
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		List<Response> responses = new ArrayList<>();
		for (Request request : requests) {
			responses.add(request.execute());
		}
		return responses;
	}

	@Override
	protected void onPostExecute(List<Response> responses) {
		for (int i = 0; i < responses.size(); i++) {
			requests.get(i).complete(responses.get(i));
		}
	}
}
