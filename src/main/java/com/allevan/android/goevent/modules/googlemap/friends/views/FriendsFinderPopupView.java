/*
 * Content of the friends finder popup, shown inside a PopupWindow. It has two modes, picked by
 * updatePopupViews. Until location permission, the location setting and Facebook login are all in
 * place, it shows the missing steps in settingsView. After that it shows a friends list with a
 * hide-friends header and a share-position footer. Clicks go to the presenter and to the optional
 * picker listener. Permission results, checkbox changes, initView and attaching to a window all
 * call presenter.updatePopupState. initView needs the child views already inflated, and
 * setParentPopup must run before any list or header click, since those dismiss popupWindow.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.googlemap.friends.adapters.FriendsFinderListAdapter;
import com.allevan.android.goevent.modules.googlemap.friends.presenters.FriendsFinderPopupPresenter;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.List;

public class FriendsFinderPopupView extends FrameLayout {

    /**
     * Holds the prerequisite steps; updatePopupViews always shows exactly one of it and
     * friendsListView.
     */
    private View settingsView;

    private TextView headerTextView;

    private TextView facebookInstructionTextView;
    private Button facebookButton;
    private TextView facebookExplanationTextView;

    private TextView locationInstructionTextView;
    private TextView locationInstructionLinkView;
    private Button locationButton;

    private ListView friendsListView;
    private TextView emptyTextView;
    private FriendsFinderListAdapter friendsAdapter;

    /**
     * List header that toggles friends on the map; setHeaderVisible adds and removes it as needed.
     */
    private TextView hideFriendsTextView;
    private LinearLayout sharePositionLayout;
    private CheckBox sharePositionCheckBox;

    /**
     * May stay null; every use is guarded.
     */
    private GoMapFriendsPickerView.GoMapFriendsPickerViewListener friendsPickerListener;
    private FriendsFinderPopupPresenter presenter;
    private PopupWindow popupWindow;

    /**
     * Kept in a field so the same instance, and its explanationShown state, is reused on every
     * click of the permission link.
     */
    private PermissionHelper.RequestPermissionListener permissionListener;

    /**
     * Used for XML inflation and only calls super; the view stays unconfigured until initView
     * runs.
     */
    public FriendsFinderPopupView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* -------------------------------------- INIT PART ---------------------------------------- */

    /**
     * Set the friends picker listener
     * @param listener listener
     */
    public void setListener(GoMapFriendsPickerView.GoMapFriendsPickerViewListener listener) {
        friendsPickerListener = listener;
    }

    /**
     * Init views and presenter variable
     * @param presenter presenter
     */
    public void initView(FriendsFinderPopupPresenter presenter) {

        // Stored first, because several listeners set up below call the presenter.
        this.presenter = presenter;

        settingsView = findViewById(R.id.ff_popup_settings);

        headerTextView = (TextView) findViewById(R.id.ff_popup_header_text);
        headerTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_facebook_prerequisite_title));

        locationButton = (Button) findViewById(R.id.ff_popup_location_button);
        GCViewUtils.setBackground(locationButton, GOColorManager.from(getContext()).getButtonBackgroundRoundedRectDrawable(R.dimen.friends_finder_onboard_cta_button_corner_radius));
        locationButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_onboarding_location_cta));
        locationButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        locationButton.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("friend_finder_gps"),
                null,
                null,
                null);
        locationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system location settings screen; the popup state is refreshed through
                // onAttachedToWindow when the view is attached again.
                getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        locationInstructionTextView = (TextView) findViewById(R.id.ff_popup_location_instruction);
        locationInstructionTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_location_prerequisite_title));

        locationInstructionLinkView = (TextView) findViewById(R.id.ff_popup_location_instruction_link);
        // ORs in the underline flag, keeping the flags already set.
        locationInstructionLinkView.setPaintFlags(locationInstructionLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        locationInstructionLinkView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_location_prerequisite_message));
        locationInstructionLinkView.setClickable(true);

        // explanationShown starts null. Only a refusal that follows an earlier refusal with no
        // moreExplanationsNeeded in between sends the user to the app's system settings. For
        // example: first refusal, null so nothing opens and it becomes false; next click refused
        // again, false so settings open. If moreExplanationsNeeded sets it to true, the refusal
        // after that opens nothing.
        permissionListener = new PermissionHelper.RequestPermissionListener() {
            private Boolean explanationShown = null;

            @Override
            public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantedResults) {
                presenter.updatePopupState();
            }

            @Override
            public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults) {
                presenter.updatePopupState();

                Intent intent = new Intent();
                if (explanationShown != null && !explanationShown) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                    intent.setData(uri);
                    getContext().startActivity(intent);
                }
                explanationShown = false;
            }

            @Override
            public void moreExplanationsNeeded(String permission, int requestCode) {
                explanationShown = true;
                // Asks again straight from the activity with the same request code, so the context
                // must be an Activity.
                ActivityCompat.requestPermissions((Activity)getContext(),
                        new String[]{permission},
                        requestCode);
            }
        };

        locationInstructionLinkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outcome comes back through permissionListener, which refreshes the popup
                // state each time.
                PermissionHelper.with((Activity)getContext()).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                                permissionListener);
            }
        });

        facebookInstructionTextView = (TextView) findViewById(R.id.ff_popup_fb_instruction);
        facebookInstructionTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_login_facebook));

        facebookButton = (Button) findViewById(R.id.ff_popup_fb_button);
        GCViewUtils.setBackground(facebookButton, GOColorManager.from(getContext()).getButtonBackgroundDrawable("facebook",
                "facebook_alt",
                "facebook_alt",
                "facebook_alt",
                0,
                R.dimen.friends_finder_onboard_cta_button_corner_radius));
        Drawable facebookDrawable = GOImageManager.from(getContext()).getDesignDrawable("friends_finder_facebook_login_bigbutton");
        facebookButton.setCompoundDrawablesWithIntrinsicBounds(facebookDrawable,
                null,
                null,
                null);
        facebookButton.setTextColor(GOColorManager.from(getContext()).getColorStateList("white"));
        facebookButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_login_facebook));
        facebookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.facebookLogin();
            }
        });

        facebookExplanationTextView = (TextView) findViewById(R.id.ff_popup_fb_explanation);
        facebookExplanationTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_facebook_prerequisite_solution));


        // Adds the view to inform the user that his position is not sharing
        final float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels and rounds to nearest: at density 1.3, 16dp is 20.8 plus 0.5, cast
        // to 21 px, where plain truncation would give 20.
        int dp16 = (int) (16 * scale + 0.5f);
        int dp8 = (int) (8 * scale + 0.5f);

        // Empty text view
        emptyTextView = new TextView(getContext());
        emptyTextView.setPadding(dp16, dp8, dp16, dp8);
        emptyTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_activate_sharing_to_see_friends));
        // Uses AbsListView params because this view is handed to the list adapter.
        emptyTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        emptyTextView.setTypeface(Typeface.DEFAULT_BOLD);
        emptyTextView.setTextColor(GOColorManager.from(getContext()).getColorStateList("tagpickercontainer_text"));

        //Adds the list of friends
        friendsListView = (ListView) findViewById(R.id.ff_popup_friends_list);

        List<Friend> friends = new ArrayList<Friend>();
        // Starts with an empty list; content later arrives through setFriends or is dropped
        // through cleanData.
        friendsAdapter = new FriendsFinderListAdapter(getContext(), friends, emptyTextView);
        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if (friendsPickerListener != null) {
                    // Uses the list's own adapter, not friendsAdapter, because positions count the
                    // header view.
                    Object object = adapterView.getAdapter().getItem(pos);
                    Friend friend = (Friend) object;
                    friendsPickerListener.onFriendClicked(friend);
                }
                popupWindow.dismiss();
            }
        });

        //Adds the checkbox to allow or not the position sharing
        sharePositionLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.friends_finder_share_postion_view, null);
        sharePositionLayout.setBackgroundColor(GOColorManager.from(getContext()).getColor("tagpickercontainer_background_opened"));
        sharePositionLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        sharePositionCheckBox = (CheckBox) sharePositionLayout.findViewById(R.id.ff_popup_share_postion_check);
        // setChecked calls in updatePopupViews and updateSharePositionCheckbox also fire this
        // listener when the value really changes, so they too reach changePositionSharing and
        // updatePopupState.
        sharePositionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (friendsPickerListener != null) {
                    friendsPickerListener.onSharePositionChanged(checked);
                }

                presenter.changePositionSharing(checked);

                presenter.updatePopupState();
            }
        });
        TextView shareLabelTextView = (TextView) sharePositionLayout.findViewById(R.id.ff_popup_share_postion_text);
        shareLabelTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_toggle_share));
        shareLabelTextView.setTextColor(GOColorManager.from(getContext()).getColorStateList("tagpickercontainer_text"));

        //Adds the view to hide the friends
        hideFriendsTextView = new TextView(getContext());
        hideFriendsTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        hideFriendsTextView.setBackgroundColor(GOColorManager.from(getContext()).getColor("tagpickercontainer_background_opened"));
        hideFriendsTextView.setTextColor(GOColorManager.from(getContext()).getColorStateList("tagpickercontainer_text", "tagpickercontainer_text_selected", "tagpickercontainer_text_selected"));
        hideFriendsTextView.setPadding(dp16, dp8, dp16, dp8);
        hideFriendsTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_dismiss_friends));
        hideFriendsTextView.setTypeface(Typeface.DEFAULT_BOLD);
        hideFriendsTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The presenter toggles visibility first; the listener then gets the inverse of the new
        // state, and the label names the action that would undo it.
        hideFriendsTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.showHideFriendsOnMap();

                if (friendsPickerListener != null) {
                    friendsPickerListener.needToHideFriends(!presenter.isFriendVisibleOnMap());
                }

                if (presenter.isFriendVisibleOnMap()) {
                    hideFriendsTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_dismiss_friends));
                } else {
                    hideFriendsTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_show_my_friends));
                }
                popupWindow.dismiss();
            }
        });

        // Header and footer are added before setAdapter, which older list implementations require.
        friendsListView.addHeaderView(hideFriendsTextView);
        friendsListView.addFooterView(sharePositionLayout);
        friendsListView.setAdapter(friendsAdapter);
        // A divider alpha of 0 makes the list's separator lines invisible.
        friendsListView.getDivider().setAlpha(0);

        // Sets the initial mode as soon as everything is wired.
        presenter.updatePopupState();
    }

    /* ----------------------------------- UPDATE UI PART -------------------------------------- */

    /**
     * Set the popup window containing this view
     * @param parentPopup
     */
    public void setParentPopup(PopupWindow parentPopup) {
        this.popupWindow = parentPopup;
    }

    /**
     * Update the popup view visibilities depending on its state
     * @param isLocationEnabled          indicates if the location is enable in settings or not
     * @param isLocationPermissionGranted indicates if the location permission was granted
     * @param hasFacebookAuthorisation   indicates if the user is connected to its Facebook account or not
     * @param isFriendSharingActivated   indicates if the user is sharing or not his location with other smartphones using friends finder
     * @param during
     */
    public void updatePopupViews(Boolean isLocationEnabled, Boolean isLocationPermissionGranted, Boolean hasFacebookAuthorisation,
                                 Boolean isFriendSharingActivated, Boolean during) {

        //Location settings views
        locationButton.setVisibility((isLocationPermissionGranted && !isLocationEnabled)? VISIBLE : GONE);
        // The location button shows only when permission is granted but location is off. The
        // permission link shows while permission is missing. The instruction shows while either
        // one is missing.
        locationInstructionLinkView.setVisibility(isLocationPermissionGranted? GONE : VISIBLE);
        locationInstructionTextView.setVisibility((isLocationEnabled && isLocationPermissionGranted) ? GONE : VISIBLE);
        locationInstructionTextView.setText("1. " + GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_location_prerequisite_title));

        //Facebook connection views
        if (hasFacebookAuthorisation) {
            facebookInstructionTextView.setVisibility(GONE);
            facebookButton.setVisibility(GONE);
            facebookExplanationTextView.setVisibility(GONE);
        } else {
            facebookInstructionTextView.setVisibility(VISIBLE);
            facebookButton.setVisibility(VISIBLE);
            facebookExplanationTextView.setVisibility(VISIBLE);

            //Change the step number depending on if location activated
            if (isLocationEnabled) {
                facebookInstructionTextView.setText("1. " + GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_login_facebook));
            } else {
                facebookInstructionTextView.setText("2. " + GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_login_facebook));
            }
        }

        //List of friends views
        if (hasFacebookAuthorisation && isLocationEnabled && isLocationPermissionGranted) {
            settingsView.setVisibility(GONE);
            friendsListView.setVisibility(VISIBLE);

            // Made visible here; when sharing is on, updateFriendsList decides its final
            // visibility.
            emptyTextView.setVisibility(VISIBLE);

            setHeaderVisible(isFriendSharingActivated);

            sharePositionCheckBox.setChecked(isFriendSharingActivated);

            // With sharing off, the empty text depends on during and the list is cleared, so no
            // stale friends stay listed.
            if (isFriendSharingActivated) {
                presenter.updateFriendsList();
            } else {
                emptyTextView.setText((during)? GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_activate_sharing_to_see_friends) : GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_empty_no_during_festival));
                friendsAdapter.cleanData();
            }
        } else {
            settingsView.setVisibility(VISIBLE);
            friendsListView.setVisibility(GONE);
        }
    }

    /**
     * Update the content of the list of friends
     * @param friends friends found
     * @param during
     */
    public void updateFriendsList(final List<Friend> friends, final Boolean during) {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cases: null list gives the unable-to-load text, a cleared adapter and the empty
                // view. An empty list gives the empty view with text chosen by during. A non-empty
                // list with during false keeps the friends but still shows the no-festival text.
                // Only a non-empty list with during true hides the empty view.
                Boolean needToShowEmptyView = false;

                //init the list with the friends
                if (friends != null) {
                    friendsAdapter.setFriends(friends);

                    if (friendsAdapter.isEmpty()) {
                        if (during) {
                            emptyTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_empty_no_friends_visible));
                        } else {
                            emptyTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_empty_no_during_festival));
                        }

                        needToShowEmptyView = true;
                    } else if (!during) {
                        emptyTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_empty_no_during_festival));

                        needToShowEmptyView = true;
                    }
                } else {
                    emptyTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.empty_unable_to_load));
                    friendsAdapter.cleanData();

                    needToShowEmptyView = true;
                }

                emptyTextView.setVisibility((needToShowEmptyView) ? VISIBLE : GONE);

                // The hide-friends header is shown exactly when the empty view is hidden.
                setHeaderVisible(!needToShowEmptyView);
            }
        });
    }

    /**
     * Hide or display the hide friends view at the top of the list
     * @param isVisible
     */
    private void setHeaderVisible(Boolean isVisible) {
        // The header count checks keep the header from being added twice or removed when absent;
        // they rely on hideFriendsTextView being the list's only header.
        if (!isVisible && friendsListView.getHeaderViewsCount() == 1) {
            friendsListView.removeHeaderView(hideFriendsTextView);
        } else if (isVisible && friendsListView.getHeaderViewsCount() == 0) {
            friendsListView.addHeaderView(hideFriendsTextView);
        }
    }


    /**
     * Update the checkbox share position value
     * @param shared
     */
    public void updateSharePositionCheckbox(Boolean shared) {
        sharePositionCheckBox.setChecked(shared);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Guarded because the view can be attached before initView has set the presenter.
        if (presenter != null) {
            presenter.updatePopupState();
        }
    }
}
