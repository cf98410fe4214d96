/*
 * Modal screen that previews a link (title, caption, description, picture) and posts it, with a
 * typed message, to the user's Facebook feed. createFacebookSharingIntent packs the share fields
 * under "ARGS". onCreateView reads them back, fills the preview and opens the Facebook session to
 * load the profile picture. Pressing share adds the message to the same bundle and POSTs it to
 * me/feed once publish permission is in place. A progress dialog shows until the callback toasts
 * the outcome and, on success, closes the activity. The fragment is retained, so shareTask and
 * profileTask outlive view recreation.
 */
package com.allevan.android.goevent.goframework.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.facebook.FacebookGraphApiNode.GraphApi;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOViewUtils;
import com.ixbetra.R;

import greendroid.widget.AsyncImageView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShareFragment extends GOFragment {

	/**
	 * Permission the share needs to post for the user; it is requested both on load and before
	 * publishing.
	 */
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * Recreated in every onCreateView and cleared in onDestroyView, so it is null while no view
	 * exists.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Non-null while a feed post is in flight; its callback clears it. It is used to re-show or
	 * cancel the progress dialog.
	 */
	private RequestAsyncTask shareTask;
	/**
	 * Non-null while the profile request runs, which prevents a second request if the view is
	 * rebuilt meanwhile.
	 */
	private RequestAsyncTask profileTask;

	/**
	 * Each field is stored under its Graph API feed parameter name only when non-empty, so the
	 * POST later sends only the fields that were given.
	 */
	public static final Intent createFacebookSharingIntent(Context context, CharSequence title, CharSequence subtitle, String description, String attachedUrl, String imageUrl) {

		Class<FacebookShareFragment> fragmentClass = FacebookShareFragment.class;

		Bundle argsForFragment = new Bundle();
		Bundle argsForFacebook = new Bundle();

		Intent intent = FeatureHelper.createModalFragmentActivity(context, fragmentClass, argsForFragment);

		// Get the link that will be shared
		if (!TextUtils.isEmpty(title)) {
			argsForFacebook.putString(GraphApi.Feed.ME_FEED_NAME, title.toString());
		}

		if (!TextUtils.isEmpty(description)) {
			argsForFacebook.putString(GraphApi.Feed.ME_FEED_DESCRIPTION, description.toString());
		}

		if (!TextUtils.isEmpty(subtitle)) {
			// The subtitle may hold HTML; it is reduced to plain text so the caption shows no
			// markup.
			argsForFacebook.putString(GraphApi.Feed.ME_FEED_CAPTION, Html.fromHtml(subtitle.toString()).toString());
		}

		if (!TextUtils.isEmpty(attachedUrl)) {
			argsForFacebook.putString(GraphApi.Feed.ME_FEED_LINK, attachedUrl);
		}

		// The URL is trimmed only for the check: a whitespace-only URL is skipped, but a valid one
		// is stored as given.
		if (imageUrl != null && !TextUtils.isEmpty(imageUrl.trim())) {
			argsForFacebook.putString(GraphApi.Feed.ME_FEED_PICTURE_HREF, imageUrl);
		}

		// Must match the "ARGS" key read back in onCreateView.
		argsForFragment.putBundle("ARGS", argsForFacebook);

		return intent;
	}

	/**
	 * Retaining the instance keeps shareTask and profileTask across rotation, so onCreateView can
	 * re-show the dialog for a post still running.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep this fragment across configuration changes
		setRetainInstance(true);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.facebook_share, container, false);
		// This bundle is also the parameter set for the feed POST, so anything put into it reaches
		// Facebook.
		final Bundle args = getArguments().getBundle("ARGS");

		// Helper managing the Facebook session
		final GOFacebook facebook = GOFacebook.from(getActivity());

		// Set link facebook data on the view
		String name = args.getString(GraphApi.Feed.ME_FEED_NAME);
		String caption = args.getString(GraphApi.Feed.ME_FEED_CAPTION);
		String description = args.getString(GraphApi.Feed.ME_FEED_DESCRIPTION);
		String picture = args.getString(GraphApi.Feed.ME_FEED_PICTURE_HREF);

		TextView facebookTitle = (TextView) view.findViewById(R.id.facebook_title);
		// Each preview view is shown and filled only when its field is non-empty.
		if (!TextUtils.isEmpty(name)) {
			facebookTitle.setVisibility(View.VISIBLE);
			facebookTitle.setText(name);
		}

		TextView facebookCaption = (TextView) view.findViewById(R.id.facebook_caption);
		if (!TextUtils.isEmpty(caption)) {
			facebookCaption.setVisibility(View.VISIBLE);
			facebookCaption.setText(caption);
		}

		TextView facebookDescription = (TextView) view.findViewById(R.id.facebook_description);
		if (!TextUtils.isEmpty(description)) {
			facebookDescription.setVisibility(View.VISIBLE);
			facebookDescription.setText(description);
		}

		final AsyncImageView facebookImage = (AsyncImageView) view.findViewById(R.id.facebook_image);
		if (!TextUtils.isEmpty(picture)) {
			facebookImage.setVisibility(View.VISIBLE);
			facebookImage.setUrl(picture);
		}

		GOViewUtils.dressEditText((EditText)view.findViewById(R.id.facebook_message_value));

		final GOTextManager textManager = GOTextManager.from(getContext());

		// Dress share button
		final Button share = (Button) view.findViewById(R.id.facebook_share);
		share.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
		GCViewUtils.setBackground(share, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
		share.setText(textManager.getString(GOTextManager.StringKey.generic_ok));

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is read at click time and added to args, so the POST carries it
				// along with the preview fields.
				args.putString(GraphApi.Feed.ME_FEED_MESSAGE, ((EditText) getView().findViewById(R.id.facebook_message_value)).getText().toString());

				// get access to facebook information
				facebook.execute(getActivity(), new GOFacebook.FacebookSessionTask(facebook) {

					@Override
					public void sessionClosed(Context context) {
						showErrorToast(context);
					}

					@Override
					public void permissionsEnsured(Context context) {
						Session session = Session.getActiveSession();
						if (session != null && session.isOpened()) {
							publishFeed(session, context);
						}
					}

					@Override
					public void permissionsDenied(Context context) {
						showErrorToast(context);
					}

						// Closed sessions and denied permissions both end in the same service
						// error toast.
						private void showErrorToast(Context context) {
                            GCToastUtils.showShortToast(context,
                                    GOTextManager.from(context).getUSString(GOTextManager.StringKey.empty_service_error_format,
                                            GOTextManager.from(context).getString(GOTextManager.StringKey.generic_facebook)), "ERROR_DEFAULT");
                    }

					@Override
					public void sessionOpened(Context context, Session session) {
						if (session != null) {
							// publish only once the publish permissions are granted
							boolean canShare = ensurePublishPermissions(FacebookShareFragment.this.getActivity(), session, PUBLISH_PERMISSIONS);
							if (canShare) {
								publishFeed(session, context);
							}
						}
					}

					// POSTs the whole args bundle to me/feed and shows the progress dialog until
					// the callback runs.
					private void publishFeed(Session session, final Context context) {
						Request.Callback callback = new Request.Callback() {

							@Override
							public void onCompleted(Response response) {
								// Cleared first so a rebuilt view does not re-show the dialog for
								// a finished post.
								shareTask = null;
								// Null when the view was destroyed before the response arrived.
								if (progressDialog != null) {
									progressDialog.dismiss();
								}

								FacebookRequestError error = response.getError();
								// Failures are mapped by category to a message through
								// FacebookErrorUtils, and the activity is left open.
								if (error != null) {
                                    GCToastUtils.showShortToast(context,
                                            FacebookErrorUtils.getErrorMessage(context, error.getCategory()), "ERROR_DEFAULT");
								} else {
									// Request succeeded without error -> read the id
									JSONObject json = response.getGraphObject().getInnerJSONObject();
									try {
										json.getString("id");
									} catch (JSONException je) {
										Log.i("FacebookShareFragment", "JSON error " + je.getMessage());
									}

									// everything went fine, notify the user with a
									// toast and close the activity
                                    GCToastUtils.showShortToast(context, GOTextManager.from(context).getString(GOTextManager.StringKey.share_success), "DEFAULT_BACKGROUND");

									// The fragment may already be detached when the response
									// arrives, leaving no activity to finish.
									Activity parentActivity = FacebookShareFragment.this.getActivity();
									if (parentActivity != null) {
										parentActivity.finish();
									}
								}
							}
						};

						Request request = new Request(session, "me/feed", args, HttpMethod.POST, callback);

						shareTask = new RequestAsyncTask(request);
						progressDialog.show();
						shareTask.execute();
					}
				});

			}
		});


		// Get the user information
		facebook.execute(getActivity(), true, new GOFacebook.FacebookSessionTask(facebook) {

			@Override
			public void sessionClosed(Context context) {
			}

			@Override
			public void permissionsEnsured(Context currentActivity) {}

			@Override
			public void permissionsDenied(Context currentActivity) {}

			@Override
			public void sessionOpened(Context context, final Session session) {
				final ProfilePictureView profileView = (ProfilePictureView) view.findViewById(R.id.facebook_profile);

				// Skips the request when one is already running or the picture already has an id.
				if (profileTask == null && profileView.getProfileId() == null) {
					// Get the user's data
					Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
							// The view may be gone by the time the response arrives, so the id is
							// only set while the view exists.
							if (response.getError() == null && FacebookShareFragment.this.getView() != null) {
								profileView.setProfileId(user.getId());
							}
							// Clean facebook Task when we got the response
							profileTask = null;
						}
					});

					profileTask = new RequestAsyncTask(request);
					profileTask.execute();
				}

				// The result is ignored here; publishing checks permission again on click.
				ensurePublishPermissions(FacebookShareFragment.this.getActivity(), session, PUBLISH_PERMISSIONS);

                GCToastUtils.showShortToast(context, GOTextManager.from(context).getString(GOTextManager.StringKey.checkins_facebook_connected), "DEFAULT_BACKGROUND");
			}
		});

		// Dress cancel button
		final Button cancel = (Button) view.findViewById(R.id.facebook_cancel);
		cancel.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
		GCViewUtils.setBackground(cancel, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
		cancel.setText(textManager.getString(GOTextManager.StringKey.generic_cancel));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// The dialog belongs to the current activity, so it is rebuilt with each view.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.generic_sending));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog also cancels an in-flight post.
				if (shareTask != null) {
					shareTask.cancel(true);
				}
				dialog.dismiss();
			}
		});

		// In the case we're still posting, show the progressDialog
		if (shareTask != null && !shareTask.isCancelled()) {
			progressDialog.show();
		}

		return view;
	}

	@Override
    public void onDestroyView() {
		super.onDestroyView();
		// Dismissed here because the dialog is bound to the activity of the old view, and a dialog
		// still showing would leak its window when that activity goes away.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GOFacebook.from(getActivity()).onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	@Override
    public String getMetricsViewName() {
		return "/social/facebook/share";
	}
}
