/*
 * A horizontal filter bar for the map that styles itself with its own background and side padding,
 * then receives its pickers from the caller. The caller sets setFriendFinderActivated first,
 * because both initFriendFinderPicker and initTagTagPicker read that flag. initTagTagPicker adds a
 * GOMapTagPickerView and registers this bar as its selection listener. Each tag choice is then
 * passed on to the FilterChangeListener.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.modules.googlemap.friends.views.GoMapFriendsPickerView;
import com.ixbetra.R;

public class GOMapFilterBarView extends RelativeLayout implements GOMapTagPickerView.TagPickerSelectionListener {

    /**
     * Internal variables
     */
    private GOMapTagPickerView tagPickerView;
    private GoMapFriendsPickerView friendsPickerView;
    /**
     * Boxed flag that defaults to false. It must be set before either init method runs for it to
     * have any effect.
     */
    private Boolean friendFinderActivated = false;
    private FilterChangeListener filterChangeListener;

    /**
     * Interfaces
     */
    public interface FilterChangeListener {
        void onSelectTagFilter();
    }

    /**
     * Constructor
     */
    public GOMapFilterBarView(Context context) {
        super(context);
        initView();
    }

    public GOMapFilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Getters
     */
    public GoMapFriendsPickerView getFriendsPickerView() {
        return friendsPickerView;
    }


    public void setFriendFinderActivated(Boolean friendFinderActivated) {
        this.friendFinderActivated = friendFinderActivated;
    }


    public GOMapTagPickerView getTagPickerView() {
        return tagPickerView;
    }

    /**
     *
     * View Initialization
     */

    private void initView() {
        int padding = getResources().getDimensionPixelSize(R.dimen.filterbar_padding);
        setBackgroundResource(R.color.barcontainer_background);
        setPadding(padding, 0, padding, 0);
    }


    /**
     *
     * Listeners
     */

    public void setFilterChangeListener(FilterChangeListener listener){
        this.filterChangeListener = listener;
    }

    /**
     * Valid only after initFriendFinderPicker has run with the flag on, because friendsPickerView
     * is null until then.
     */
    public void setFriendFinderPickerListener(GoMapFriendsPickerView.GoMapFriendsPickerViewListener listener){
        friendsPickerView.setFriendFinderPickerListener(listener);
    }


    /**
     * Picker Initialization
     */

    public void initFriendFinderPicker() {
        if (friendFinderActivated) {
                friendsPickerView = new GoMapFriendsPickerView(getContext());
                friendsPickerView.initFriendsPicker();
                this.addView(friendsPickerView);
            }
    }


    public void initTagTagPicker(ListTagFormatter tagFormatter) {
        if (tagFormatter != null)
        {
            tagPickerView = new GOMapTagPickerView(getContext());
            tagPickerView.initTagPicker(tagFormatter,this);
            this.addView(tagPickerView);
        }

        // Hide the bar if no filters are available
        if (tagFormatter == null || tagPickerView == null || tagPickerView != null && tagPickerView.getVisibility() == View.GONE) {
            if (!friendFinderActivated) {
                this.setVisibility(View.GONE);
            }
        }

    }

    /**
     *
     * Listeners
     */
    @Override
    public void onTagSelected(GOTagManager.Tag tag) {
        // The tag is not forwarded; listeners read it back from the formatter, which the picker
        // updates before calling here. A FilterChangeListener must be set before the first
        // selection.
        this.filterChangeListener.onSelectTagFilter();
    }

}
