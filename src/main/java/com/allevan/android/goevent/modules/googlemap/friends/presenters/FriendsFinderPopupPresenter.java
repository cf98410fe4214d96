/*
 * Keeps the friends-finder popup view in step with FriendsFinderManager. The constructor takes the
 * manager bound to the view's context and registers as its listener. Each manager callback then
 * reads the manager's current state again and pushes it to the view. updatePopupState maps the
 * Facebook status and the location, sharing and active-period flags onto the view, and user
 * actions such as login and position sharing are passed to the manager. A local flag tracks
 * whether friends are shown on the map.
 */
package com.allevan.android.goevent.modules.googlemap.friends.presenters;

import android.app.Activity;

import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderPopupView;

import java.util.List;

public class FriendsFinderPopupPresenter implements FriendsFinderManager.FriendFinderManagerListener {

    private FriendsFinderPopupView popupView;
    private FriendsFinderManager friendsFinderManager;
    /**
     * Starts true and changes only through showHideFriendsOnMap; isFriendVisibleOnMap returns it.
     */
    private Boolean friendVisible;

    public FriendsFinderPopupPresenter(FriendsFinderPopupView view) {
        this.popupView = view;
        this.friendsFinderManager = FriendsFinderManager.from(popupView.getContext());
        this.friendsFinderManager.addListener(this);
        this.friendVisible = true;
    }

    public Boolean isFriendVisibleOnMap() {
        return friendVisible;
    }

    public void updatePopupState() {
        // A null status leaves the view untouched. The status is read a second time for the
        // switch, so the manager is queried twice.
        if (this.friendsFinderManager.getFacebookFriendsFinderStatus() != null) {

            switch (this.friendsFinderManager.getFacebookFriendsFinderStatus()) {
                case OPENED_WITH_FRIENDS_PERMISSION:
                    // Only this status passes true as the third argument. The three statuses below
                    // pass false, with the same other flags.
                    popupView.updatePopupViews(this.friendsFinderManager.isLocationProvidersEnabled(),
                            this.friendsFinderManager.isLocationPermissionGranted(),
                            true,
                            this.friendsFinderManager.isFriendSharingActivated(),
                            this.friendsFinderManager.isFriendFinderInActivePeriod()
                    );
                    break;
                case NOT_YET_CONNECTED:
                case OPENED_WITHOUT_FRIENDS_PERMISSION:
                case USER_DISCONNECTED:
                    popupView.updatePopupViews(this.friendsFinderManager.isLocationProvidersEnabled(),
                            this.friendsFinderManager.isLocationPermissionGranted(),
                            false,
                            this.friendsFinderManager.isFriendSharingActivated(),
                            this.friendsFinderManager.isFriendFinderInActivePeriod()
                    );
                    break;
                default:
                    break;
            }
        }
    }

    public void facebookLogin() {
        // The view's context is cast to Activity, so the view must sit in an Activity for login to
        // start.
        this.friendsFinderManager.loginFacebook((Activity) popupView.getContext());
    }

    public void changePositionSharing(final Boolean state) {
        this.friendsFinderManager.setPositionSharing(state);
    }

    public void updateFriendsList() {
        popupView.updateFriendsList(this.friendsFinderManager.getFriends(), this.friendsFinderManager.isFriendFinderInActivePeriod());
    }

    /* location provider changes */

    @Override
    public void onLocationProviderChanged() {
        this.updatePopupState();
        // After the refresh, the share checkbox is also forced off when providers are disabled or
        // permission is missing. It is never forced on here.
        if (!this.friendsFinderManager.isLocationProvidersEnabledAndPermissionGranted()) {
            popupView.updateSharePositionCheckbox(false);
        }
    }

    /* Facebook permission changes */

    @Override
    public void onFacebookUserFriendPermissionChanged(final FriendsFinderManager.FacebookFriendsFinderStatus status) {
        this.updatePopupState();
        // Any status other than OPENED_WITH_FRIENDS_PERMISSION, null included, unchecks position
        // sharing.
        if (status != FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION) {
            popupView.updateSharePositionCheckbox(false);
        }
    }

    /* friend list updates changes */

    @Override
    public void onFriendsListUpdated(List<Friend> updatedFriendList) {
        // The list passed in is ignored; updateFriendsList reads the current list from the manager
        // instead.
        this.updateFriendsList();
    }

    @Override
    public void onFriendsListUpdateError(final int errorCode) {
        // On failure the view gets a null list, and the error code is not passed on.
        popupView.updateFriendsList(null, this.friendsFinderManager.isFriendFinderInActivePeriod());
    }

    /* handling friends currently visible on the map */

    public void showHideFriendsOnMap() {
        // This unboxes the Boolean, which is never null because the constructor sets it.
        this.friendVisible = !this.friendVisible;

    }
}
