/*
 * Wraps the Facebook SDK session for the app. A lazily created shared instance reuses or opens the
 * active Session, hands it to a caller task once it is open, and passes session and user events on
 * to registered listeners. After a fresh login, a batch of three Graph requests saves profile,
 * music and friends data in a private SharedPreferences file, and whether that file holds the id
 * key is the one test for a known user. disconnect wipes the file, closes the session and notifies
 * every listener. Activities must forward onActivityResult so the SDK can finish login and
 * permission flows.
 */
package com.allevan.android.goevent.goframework.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.allevan.android.goevent.gcframework.view.RoundDrawable;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncService;
import com.ixbetra.R;

import greendroid.image.ImageCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GOFacebook
{
	private static final String TAG = GOFacebook.class.getSimpleName();
	/**
	 * Created on the first call to from and returned by every later call.
	 */
	private static GOFacebook instance;
	/**
	 * Each of these listeners hears about session opens, permission results and, through
	 * disconnect, session closes; registration skips duplicates.
	 */
	private List<FacebookSessionListener> sessionListeners;
	/**
	 * These listeners get onUserConnected with the stored properties or onUserDisconnected when
	 * the stored data is cleared.
	 */
	private List<FacebookUserListener> userListeners;
	/**
	 * Non-null only while the user-info batch is running; fetchUserInfo checks it to avoid a
	 * second batch, registerUserListener checks it to hold back onUserNotConnected, and
	 * onPostExecute sets it back to null.
	 */
	private RequestAsyncTask userInfoTask;
	/**
	 * If set when the user-info batch succeeds, this receiver is attached as an extra to the
	 * FavoritesSyncService intent.
	 */
	private ResultReceiver favoritesSyncReceiver;
	
	/**
	 * Read permissions requested when execute has to open a closed session.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email", "user_likes");

	/**
	 * Keys of the stored Facebook preferences; ID, EMAIL, NAME, GENDER, LOCALE and TIMEZONE are
	 * also the Graph field names read back, the age keys come from the nested age_range object,
	 * and FRIENDS and BANDS hold raw response JSON.
	 */
	public interface Property
	{
		public static final String ID = "id";
		public static final String EMAIL = "email";
		public static final String NAME = "name";
		public static final String AGE_RANGE_MIN = "age_range_min";
		public static final String AGE_RANGE_MAX = "age_range_max";
		public static final String GENDER = "gender";
		public static final String FRIENDS = "friends";
		public static final String BANDS = "bands";
		public static final String LOCALE = "locale";
		public static final String TIMEZONE = "timezone";
	}


	/**
	 * The context is only used on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static GOFacebook from(Context context)
	{
		if (instance == null)
		{
			instance = new GOFacebook(context);
		}
		return instance;
	}


	/**
	 * The context is not kept; only the two listener lists are set up.
	 */
	public GOFacebook(Context context)
	{
		sessionListeners = new ArrayList<FacebookSessionListener>();
		userListeners = new ArrayList<FacebookUserListener>();

	}

	public interface FacebookSessionListener
	{
		public void sessionOpened(Context context, Session session);

		public void sessionClosed(Context context);

		public void permissionsEnsured(Context context);

		public void permissionsDenied(Context context);

	}

	/**
	 * contains uses equals, so registering the same listener twice still gives one callback per
	 * event.
	 */
	public synchronized void synchronizedregisterSessionListener(FacebookSessionListener listener)
	{
		if (!sessionListeners.contains(listener))
		{
			sessionListeners.add(listener);
		}
	}

	public synchronized void unregisterSessionListener(FacebookSessionListener listener)
	{
		if (sessionListeners.contains(listener))
		{
			sessionListeners.remove(listener);
		}
	}

	public interface FacebookUserListener
	{
		public void onUserConnected(Context context, Bundle properties);

		public void onUserDisconnected(Context context);

		public void onUserNotConnected(Context context);
	}

	/**
	 * Registers the listener, then replays the current state to it at once: a known user gives
	 * onUserConnected with the stored properties.
	 */
	public synchronized void registerUserListener(Context context, FacebookUserListener listener)
	{
		if (!userListeners.contains(listener))
		{
			userListeners.add(listener);
		}

		if (!isFacebookUserInfoUnknown(context))
		{
			Bundle properties = getFacebookProperties(context);
			if (properties == null)
			{
				listener.onUserDisconnected(context);
			}
			else
			{
				listener.onUserConnected(context, properties);
			}
		}
		else
		{
			// Unknown user: if a fetch is running, the listener instead waits for
			// notifyUserListeners when the batch ends; otherwise it hears onUserNotConnected now.
			if (userInfoTask == null)
			{
				listener.onUserNotConnected(context);
			}
		}
	}
	
	public void setFacebookFavoritesSyncReceiver(ResultReceiver r)
	{
		favoritesSyncReceiver = r;
	}

	public synchronized void unregisterUserListener(FacebookUserListener listener)
	{
		if (userListeners.contains(listener))
		{
			userListeners.remove(listener);
		}
	}

	/**
	 * A caller's unit of work for execute: it gets the session callbacks and can ask the manager
	 * for more permissions. Its pending flag lets SessionStatusCallback tell a permission update
	 * apart from a fresh login.
	 */
	public static abstract class FacebookSessionTask implements FacebookSessionListener
	{
		/**
		 * Set to true by requestPermissions just before it asks, and cleared by
		 * SessionStatusCallback when the request resolves or the session closes.
		 */
		private boolean pendingPublishReauthorization = false;
		private GOFacebook manager;

		public FacebookSessionTask(GOFacebook manager)
		{
			this.manager = manager;
		}

		public void setPendingPublishReauthorization(boolean value)
		{
			pendingPublishReauthorization = value;
		}

		public boolean getPendingPublishReauthorization()
		{
			return pendingPublishReauthorization;
		}

		/**
		 * True if the session already holds every listed permission; otherwise a request is
		 * started and false is returned, and the outcome arrives later as permissionsEnsured or
		 * permissionsDenied.
		 */
		protected final boolean ensureReadPermissions(Activity activity, Session session, List<String> permissions)
		{
			return manager.ensureReadPermissions(activity, this, session, permissions);
		}

		protected final boolean ensurePublishPermissions(Activity activity, Session session, List<String> permissions)
		{
			return manager.ensurePublishPermissions(activity, this, session, permissions);
		}

	}

	/**
	 * Same as calling with forceSessionOpenIfClosed set to true.
	 */
	public void execute(Activity activity, FacebookSessionTask task)
	{
		this.execute(activity, true, task);
	}

	public void execute(Activity activity, boolean forceSessionOpenIfClosed, FacebookSessionTask task)
	{
		Session session = Session.getActiveSession();
		// When forcing, a missing or closed session is replaced by a new one, made active so that
		// later getActiveSession calls, including disconnect's, find it.
		if (forceSessionOpenIfClosed && (session == null || session.isClosed()))
		{
			session = new Session.Builder(activity)
				.setApplicationId("YOUR_FACEBOOK_APP_ID")
				.build();
			
			Session.setActiveSession(session);
		}

		// A null session can only reach here when not forcing. An already open session runs the
		// task at once.
		if (session == null || session.isOpened())
		{
			if (session == null)
			{
				handleSessionClosed(activity, task);
			}
			else
			{
				handleSessionOpened(activity, task, session);
			}
		}
		else
		{
			// Opening is asynchronous: the result comes back through SessionStatusCallback,
			// usually after onActivityResult is forwarded.
			if (forceSessionOpenIfClosed)
			{
				try
				{
					session.openForRead(new Session.OpenRequest(activity)
						.setCallback(new SessionStatusCallback(activity, task))
						.setPermissions(PERMISSIONS));
				}
				catch (Exception exception)
				{
					// If the login cannot even start, the token is cleared and the task is told
					// the session is closed, which also runs disconnect.
					Log.e(TAG, "Error when opening session:" + exception);
					session.closeAndClearTokenInformation();
					handleSessionClosed(activity, task);
				}
			}
			else
			{
				// Not forcing and the session exists but is not open: treated the same as a
				// logout.
				handleSessionClosedAndDisconnect(activity, task);
			}
		}

	}

	// //////////////////////////////////////
	// / SESSION LISTENER MANAGEMENT ////////
	// //////////////////////////////////////

	private void handleSessionClosed(Context context, FacebookSessionListener task)
	{
		// Only the task is told directly; registered session listeners hear of the close through
		// disconnect, which calls sessionClosed on each of them.
		if (task != null)
		{
			task.sessionClosed(context);
		}
		disconnect(context);
	}

	/**
	 * The task is called first, then every registered listener, all with the same session.
	 */
	private synchronized void handleSessionOpened(Context context, FacebookSessionListener task, Session session)
	{
		if (task != null)
		{
			task.sessionOpened(context, session);
		}
		for (FacebookSessionListener t : sessionListeners)
		{
			t.sessionOpened(context, session);
		}
	}

	/**
	 * Same steps as handleSessionClosed, but holding this object's lock.
	 */
	private synchronized void handleSessionClosedAndDisconnect(Context context, FacebookSessionListener task)
	{
		if (task != null)
		{
			task.sessionClosed(context);
		}
		disconnect(context);
	}

	private synchronized void notifyPermissionsEnsured(Context context, FacebookSessionListener task)
	{
		if (task != null)
		{
			task.permissionsEnsured(context);
		}
		for (FacebookSessionListener t : sessionListeners)
		{
			t.permissionsEnsured(context);
		}
	}

	private synchronized void notifyPermissionsDenied(Context context, FacebookSessionListener task)
	{
		if (task != null)
		{
			task.permissionsDenied(context);
		}
		for (FacebookSessionListener t : sessionListeners)
		{
			t.permissionsDenied(context);
		}
	}

	/**
	 * Reads the stored properties once and sends the same Bundle to every listener; with no stored
	 * user, each listener gets onUserDisconnected.
	 */
	private synchronized void notifyUserListeners(Context context)
	{
		Bundle properties = getFacebookProperties(context);
		if (properties == null)
		{
			for (FacebookUserListener listener : userListeners)
			{
				listener.onUserDisconnected(context);
			}
		}
		else
		{
			for (FacebookUserListener listener : userListeners)
			{
				listener.onUserConnected(context, properties);
			}
		}
	}

	// //////////////////////////////////////
	// / PERMISSIONS MANAGEMENT /////////////
	// //////////////////////////////////////

	protected final boolean ensureReadPermissions(Activity activity, FacebookSessionTask task, Session session, List<String> permissions)
	{
		return requestPermissions(activity, task, session, permissions, false);
	}

	protected final boolean ensurePublishPermissions(Activity activity, FacebookSessionTask task, Session session, List<String> permissions)
	{
		return requestPermissions(activity, task, session, permissions, true);
	}

	/**
	 * Example: asking for user_likes when the session holds only public_profile fails the subset
	 * test, so a callback is attached, the pending flag is set, the request is sent and false is
	 * returned. If all are held, nothing is sent and true is returned.
	 */
	private final boolean requestPermissions(Activity activity, FacebookSessionTask task, Session session, List<String> permissions, boolean publish)
	{
		if (!isSubsetOf(permissions, session.getPermissions()))
		{
			// SessionStatusCallback calls getApplicationContext on what it is given, so a null
			// activity skips adding it; the outcome then reaches the task only through a callback
			// already on the session.
			if (activity != null)
			{
				session.addCallback(new SessionStatusCallback(activity, task));
			}

			Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(activity, permissions);

			try
			{
				// The flag must be set before the request so that the callback which follows
				// treats it as a permission change, not a login.
				task.setPendingPublishReauthorization(true);
				if (publish)
				{
					session.requestNewPublishPermissions(request);
				}
				else
				{
					session.requestNewReadPermissions(request);
				}
			}
			catch (Exception exception)
			{
				Log.e(TAG, "Error when opening session:" + exception);
				session.closeAndClearTokenInformation();
				task.sessionClosed(activity);
			}
			// False means not granted yet, both when a request went out and when sending it
			// failed.
			return false;
		}
		return true;

	}

	/**
	 * Any empty subset returns true; each element only needs to be present once in superset, so
	 * duplicates in subset do not matter.
	 */
	protected boolean isSubsetOf(Collection<String> subset, Collection<String> superset)
	{
		for (String string : subset)
		{
			if (!superset.contains(string))
			{
				return false;
			}
		}
		return true;
	}

	// //////////////////////////////////////
	// / SESSION TASK ///////////////////////
	// //////////////////////////////////////

	private class SessionStatusCallback implements Session.StatusCallback
	{
		/**
		 * Only the application context is kept, and only weakly; if it is gone, call does nothing.
		 */
		private final WeakReference<Context> contextRef;

		/**
		 * Cleared after the first successful login so that later callbacks on the same session are
		 * ignored by the task != null check.
		 */
		private FacebookSessionTask task;

		public SessionStatusCallback(Context context, FacebookSessionTask task)
		{
			contextRef = new WeakReference<Context>(context.getApplicationContext());
			this.task = task;
		}

		/**
		 * Order matters: an open state is examined before the exception, so an open session with
		 * an exception is still handled as open.
		 */
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			Context context = contextRef.get();
			if (context != null && task != null)
			{
				if (state.isOpened())
				{
					// A pending request followed by OPENED_TOKEN_UPDATED means the new permissions
					// were granted.
					if (task.getPendingPublishReauthorization() && state.equals(SessionState.OPENED_TOKEN_UPDATED))
					{
						task.setPendingPublishReauthorization(false);
						session.removeCallback(this);
						notifyPermissionsEnsured(context, task);
					}
					else if (!task.getPendingPublishReauthorization())
					{
						// No request pending: this is a fresh login, so it is logged, everyone is
						// notified, the task is dropped and the user info is fetched.
						GOMetricsManager.from(context).sendEvent("user_fb", "login", null, null);
						
						handleSessionOpened(context, task, session);
						task = null;

						// get the user info
						fetchUserInfo(context);
					}
					else
					{
						// Pending, but the session opened without a token update: the request is
						// treated as refused.
						task.setPendingPublishReauthorization(false);
						session.removeCallback(this);
						notifyPermissionsDenied(context, task);
					}
				}
				else if (exception != null)
				{
					// An error during a permission request keeps the session and reports a
					// refusal; an error during login clears the token and closes.
					if (task.getPendingPublishReauthorization())
					{
						task.setPendingPublishReauthorization(false);
						session.removeCallback(this);
						notifyPermissionsDenied(context, task);
					}
					else
					{
						session.closeAndClearTokenInformation();
						handleSessionClosed(context, task);
					}
				}
				else if (state.isClosed())
				{
					// Closed without an error: the flag is reset and the user is disconnected.
					task.setPendingPublishReauthorization(false);
					handleSessionClosedAndDisconnect(context, task);
				}
			}
		}
	}

	// //////////////////////////////////////
	// / USER PROPERTIES MANAGEMENT /////////
	// //////////////////////////////////////

	public synchronized void disconnect(Context context)
	{
		// Wiping the file makes isFacebookUserInfoUnknown true again; then the session is closed,
		// the account manager is told, a logout event is sent, and every session listener and user
		// listener is notified.
		GOAccountManager accountManager = GOAccountManager.from(context);
		SharedPreferences preferences = context.getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE);
		// commit writes synchronously, so listeners that read the properties afterwards already
		// see them cleared.
		preferences.edit().clear().commit();
		Session session = Session.getActiveSession();
		if (session != null)
		{
			session.closeAndClearTokenInformation();
		}
		accountManager.onFacebookLoggedOff();
		
		GOMetricsManager.from(context).sendEvent("user_fb", "logout", null, null);
		
		for (FacebookSessionListener task : sessionListeners)
		{
			task.sessionClosed(context);
		}
		for (FacebookUserListener listener : userListeners)
		{
			listener.onUserDisconnected(context);
		}

	}

	/**
	 * Copies every stored entry into a Bundle, or returns null for an unknown user.
	 */
	public Bundle getFacebookProperties(Context context)
	{
		if (isFacebookUserInfoUnknown(context))
		{
			return null;
		}
		else
		{
			Bundle bundle = new Bundle();
			SharedPreferences preferences = context.getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE);
			Map<String, ?> allEntries = preferences.getAll();
			for (String key : allEntries.keySet())
			{
				// The cast relies on every value in this file being a string, which holds for all
				// the values this class writes, since it only uses putString.
				bundle.putString(key, (String) allEntries.get(key));
			}
			return bundle;
		}
	}

	/**
	 * Requests the me node with the listed fields; on success each field is saved, and on error
	 * nothing is written. Saving ID is what marks the user as known.
	 */
	private Request buildProfileRequest(final Context context, Session session)
	{
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,locale,timezone,gender,age_range");
		return new Request(session, "me", parameters, HttpMethod.GET, new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				if (response.getError() == null)
				{
					GraphObject graphObject = response.getGraphObject();
					SharedPreferences.Editor editor = context.getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE).edit();
					editor.putString(Property.ID, (String) graphObject.getProperty(Property.ID));
					editor.putString(Property.EMAIL, (String) graphObject.getProperty(Property.EMAIL));
					editor.putString(Property.NAME, (String) graphObject.getProperty(Property.NAME));
					// Example: an age_range of {"min":21} saves age_range_min as "21" and writes
					// no age_range_max key.
					JSONObject age_range = (JSONObject) graphObject.getProperty("age_range");
					if (age_range != null && age_range.has("min"))
					{
						try
						{
							editor.putString(Property.AGE_RANGE_MIN, Integer.toString(age_range.getInt("min")));
						}
						catch (JSONException e)
						{
							// ignore
						}
					}
					if (age_range != null && age_range.has("max"))
					{
						try
						{
							editor.putString(Property.AGE_RANGE_MAX, Integer.toString(age_range.getInt("max")));
						}
						catch (JSONException e)
						{
							// ignore
						}
					}
					editor.putString(Property.GENDER, (String) graphObject.getProperty(Property.GENDER));
					editor.putString(Property.LOCALE, (String) graphObject.getProperty(Property.LOCALE));
					// The timezone may come back as a number, so it is saved as text, for example
					// 2 becomes "2"; a missing value is written as null.
					Object timezone = graphObject.getProperty(Property.TIMEZONE);
					editor.putString(Property.TIMEZONE, timezone != null ? timezone.toString() : null);
					// In SharedPreferences, putString with null removes the key, so a missing
					// field leaves no entry behind.
					editor.commit();
				}
			}
		});
	}

	/**
	 * Asks for up to 1000 friends with only their ids and saves the whole response JSON as text
	 * under FRIENDS, without parsing it.
	 */
	private Request buildFriendsRequest(final Context context, Session session)
	{
		Bundle parameters = new Bundle();
		parameters.putInt("limit", 1000);
		parameters.putString("fields", "id");
		return new Request(session, "/me/friends", parameters, HttpMethod.GET, new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				if (response.getError() == null)
				{
					JSONObject friends = response.getGraphObject().getInnerJSONObject();
					SharedPreferences.Editor editor = context.getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE).edit();
					editor.putString(Property.FRIENDS, friends.toString());
					editor.commit();
				}
			}
		});
	}

	/**
	 * Same pattern as the friends request: up to 1000 music likes with id, name and category,
	 * saved as raw JSON under BANDS.
	 */
	private Request buildMusicRequest(final Context context, Session session)
	{
		Bundle parameters = new Bundle();
		parameters.putInt("limit", 1000);
		parameters.putString("fields", "id,name,category");
		return new Request(session, "/me/music", parameters, HttpMethod.GET, new Request.Callback()
		{

			@Override
			public void onCompleted(Response response)
			{
				if (response.getError() == null)
				{
					JSONObject likes = response.getGraphObject().getInnerJSONObject();
					SharedPreferences.Editor editor = context.getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE).edit();
					editor.putString(Property.BANDS, likes.toString());
					editor.commit();
				}
			}
		});
	}

	/**
	 * Runs only for an unknown user with an open session and no batch in flight. The three
	 * requests run as one asynchronous batch; each callback saves its own data, and onPostExecute
	 * judges success by the first response alone.
	 */
	private void fetchUserInfo(final Context context)
	{
		if (isFacebookUserInfoUnknown(context))
		{
			RequestBatch batch = new RequestBatch();
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened())
			{
				if (userInfoTask == null)
				{
					batch.add(buildProfileRequest(context, session));
					batch.add(buildMusicRequest(context, session));
					batch.add(buildFriendsRequest(context, session));
					// The batch holds three requests at this point, so this check always passes.
					if (batch.size() > 0)
					{
						userInfoTask = new RequestAsyncTask(batch)
						{
							@Override
							protected void onPostExecute(List<Response> result)
							{
								super.onPostExecute(result);
								// Index 0 is the profile response because it was added first;
								// success notifies user listeners and may start a favorites sync,
								// while failure disconnects.
								if (result.size() > 0)
								{
									Response response = result.get(0);
									if (response.getError() == null)
									{
										notifyUserListeners(context);
										
										GOConfigManager configManager = GOConfigManager.from(context);
										if (configManager.getBoolean("feature_fav_sync")) 
										{
											Intent facebookSyncIntent = new Intent(context, FavoritesSyncService.class);
											if (favoritesSyncReceiver != null)
											{
												facebookSyncIntent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", favoritesSyncReceiver);
											}
											context.startService(facebookSyncIntent);
										}
									}
									else
									{
										disconnect(context);
									}
								}
								// Reset even when the result is empty, so a later login can start
								// a new fetch.
								userInfoTask = null;
							}
						};
						userInfoTask.execute();
					}
				}
			}
		}
	}

	/**
	 * A null context counts as a known user. Otherwise the user is known only while the ID key is
	 * stored, so a profile response without an id leaves the user unknown.
	 */
	public boolean isFacebookUserInfoUnknown(Context context)
	{
		if (context == null)
		{
			return false;
		}
		SharedPreferences preferences = context.getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE);
		return !preferences.contains(Property.ID);
	}

	/**
	 * Must be called from the hosting activity's onActivityResult, or the login and permission
	 * flows started by execute never complete.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (Session.getActiveSession() != null)
		{
			Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	// ///////////////////////////////////////////////
	// / ACCOUNT PICTURES AND USER SPECIFIC IMAGES ///
	// ///////////////////////////////////////////////

	public static void loadFacebookUserImage(ImageView imageView)
	{
		// The picture URL is built from the stored id, or an empty string if none is stored, and
		// loaded off the main thread; a null view is ignored.
		if (imageView != null)
		{
			ProfileImageTask task = new ProfileImageTask(imageView);
			SharedPreferences preferences = imageView.getContext().getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE);
			task.execute(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=90&height=90", preferences.getString(Property.ID, "")));
		}
	}

	/**
	 * Holds the view weakly so a pending download does not keep a destroyed screen alive; the
	 * image cache is checked before downloading.
	 */
	private static class ProfileImageTask extends AsyncTask<String, Void, Bitmap>
	{
		private WeakReference<ImageView> imageViewRef;
		private String imageUrl;

		public ProfileImageTask(ImageView imageView)
		{
			imageViewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			return loadBitmap(params);
		}

		/**
		 * Runs on the background thread; if the view has already gone, nothing is fetched and null
		 * is returned.
		 */
		protected Bitmap loadBitmap(String... params)
		{
			ImageView imgView = imageViewRef.get();
			if (imgView != null)
			{
				imageUrl = params[0];
				ImageCache cache = ImageCache.from(imgView.getContext());
				Bitmap bitmap = cache.get(imageUrl);
				if (bitmap == null)
				{
					bitmap = GOImageManager.getBitmapFromURL(imageUrl);
					cache.put(imageUrl, bitmap);
				}
				return bitmap;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			showBitmap(bitmap);
		}

		/**
		 * Runs on the main thread and shows a round image at the configured size; a missing view
		 * or null bitmap leaves the view as it was.
		 */
		protected void showBitmap(Bitmap bitmap)
		{
			ImageView imgView = imageViewRef.get();
			if (imgView != null && bitmap != null)
			{
				int size = imgView.getResources().getDimensionPixelSize(R.dimen.userinfo_image_size);
				imgView.setImageDrawable(new RoundDrawable(bitmap, size));
			}
		}
	}
}
