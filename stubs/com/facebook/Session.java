package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the Facebook SDK 3.x Session (Facebook sign-in is not rebuilt here: no login screen, no network).
 * No one is signed in until the code opens a session with openForRead, as the login button does. Then the user is
 * the one that the system properties facebook.user.id and facebook.user.name name, and the session holds the
 * permissions that were asked for; without facebook.user.id the login fails (CLOSED_LOGIN_FAILED).
 * The state changes reach the callbacks later on the main thread, as they would after the login screen.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<>();
	private final List<String> permissions = new ArrayList<>();
	private SessionState state = SessionState.CREATED;
	private JSONObject user;

	private Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(final OpenRequest request) {
		if (request.callback != null) {
			addCallback(request.callback);
		}
		final String id = System.getProperty("facebook.user.id");
		new Handler(Looper.getMainLooper()).post(() -> {
			if (id == null || id.isEmpty()) {
				setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Login failed: no Facebook user (facebook.user.id)"));
				return;
			}
			user = new JSONObject();
			try {
				// the profile as Graph's "me" gives it: the user's id and name, with the device's locale and time zone
				user.put("id", id);
				user.put("name", System.getProperty("facebook.user.name", ""));
				user.put("locale", Locale.getDefault().toString());
				user.put("timezone", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			grant(request.permissions);
			setState(SessionState.OPENED, null);
		});
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	private void requestNewPermissions(final NewPermissionsRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			grant(request.permissions);
			setState(SessionState.OPENED_TOKEN_UPDATED, null);
		});
	}

	private void grant(List<String> asked) {
		for (String permission : asked) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
	}

	public void closeAndClearTokenInformation() {
		if (!state.isClosed()) {
			permissions.clear();
			user = null;
			setState(SessionState.CLOSED, null);
		}
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// no login screen is ever started, so no result is ours
		return false;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<>(permissions));
	}

	public boolean isPermissionGranted(String permission) {
		return permissions.contains(permission);
	}

	public String getAccessToken() {
		return isOpened() ? "token-of-" + user.optString("id") : null;
	}

	/** The signed-in user's profile, or null when the session is not open. */
	JSONObject getUser() {
		return isOpened() ? user : null;
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static final class OpenRequest {
		private StatusCallback callback;
		private List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static final class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
