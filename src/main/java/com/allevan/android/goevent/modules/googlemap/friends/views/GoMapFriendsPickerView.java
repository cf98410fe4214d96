/*
 * A right-aligned picker button for the map screen that opens a friends drop-down. The
 * constructors build the button, color it through the color manager, and create a
 * FriendsFinderPopupView wired to a FriendsFinderPopupPresenter inside a PopupWindow half the
 * screen wide. A click toggles the popup; the view is marked selected while the popup shows and
 * unselected by the dismiss listener. Callers attach a listener that is handed to the popup view,
 * call initFriendsPicker to set the title, and call refreshFriendPickerView to have the presenter
 * update the popup.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.GCPopupDrawable;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.presenters.FriendsFinderPopupPresenter;
import com.ixbetra.R;

public class GoMapFriendsPickerView extends LinearLayout implements View.OnClickListener{

    // DATA
    private PopupWindow popupWindow;
    private FriendsFinderPopupPresenter popupPresenter;
    private FriendsFinderPopupView popupView;
    // VIEW
    private TextView pickerText;

    public GoMapFriendsPickerView(Context context) {
        super(context);
        this.setupViews();
    }

    public GoMapFriendsPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupViews();
    }

    /**
     * Hands the listener to the popup view; setupViews runs in both constructors, so popupView is
     * already set by the time this can be called.
     */
    public void setFriendFinderPickerListener(GoMapFriendsPickerViewListener listener) {
        if (this.popupView != null) {
            this.popupView.setListener(listener);
        }
    }

    /**
     * Exposes the popup presenter as a FriendsFinderManager callback so it can be registered with
     * the manager.
     */
    public FriendsFinderManager.FriendFinderManagerListener getFriendFinderManagerListener() {
        return this.popupPresenter != null ? this.popupPresenter : null;
    }

    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.friends_finder_picker_button, this);
        this.setOrientation(HORIZONTAL);
        // Width comes from the picker_width dimension and height fills the parent; these
        // RelativeLayout params and the right-align rule take effect when the parent is a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.picker_width), LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.setLayoutParams(layoutParams);
        this.setPadding(getResources().getDimensionPixelSize(R.dimen.picker_padding),0,getResources().getDimensionPixelSize(R.dimen.picker_padding),0);

        this.pickerText = (TextView) findViewById(R.id.ff_picker_text);
        ImageView rightIconImageView = (ImageView) findViewById(R.id.ff_pickercontainer_righticon);

        rightIconImageView.setImageDrawable(new AutoColorDrawableAutoPressed(getContext(), "filterpicker_button_righticon", "tagpickercontainer_text_selected"));
        this.pickerText.setTextColor(GOColorManager.from(getContext()).getColor("tagpickercontainer_text_selected"));

        Drawable drawable = GOColorManager.from(getContext()).getStateListColorDrawable("tagpickercontainer_background", "tagpickercontainer_background_pressed", "tagpickercontainer_background_opened");
        GCViewUtils.setBackground(this, drawable);

        // POPUP
        this.setOnClickListener(this);
        // Inflated without a parent because it becomes the PopupWindow's content; the presenter is
        // built with the view and the view is then given the presenter, so this order must be
        // kept.
        popupView = (FriendsFinderPopupView) LayoutInflater.from(this.getContext()).inflate(R.layout.friends_finder_popup_layout, null);
        popupPresenter = new FriendsFinderPopupPresenter(popupView);
        popupView.initView(popupPresenter);

        popupWindow = new PopupWindow(popupView);
        popupView.setParentPopup(popupWindow);
        int cornerSize = this.getResources().getDimensionPixelSize(R.dimen.filterbar_padding);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getMetrics(displaymetrics);
        // Half the screen width in pixels, e.g. 540 on a 1080-pixel-wide display; it is set before
        // the background drawable below and onClick read it back.
        popupWindow.setWidth(displaymetrics.widthPixels / 2);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // With a 10-pixel padding dimension and a 540-pixel popup, the last argument is 2 * 10 +
        // 540 / 2 = 290.
        Drawable backgroundDrawable = new GCPopupDrawable(getContext(), GCPopupDrawable.Orientation.Top, cornerSize * 2 + popupWindow.getWidth() / 2);
        backgroundDrawable.setColorFilter(new PorterDuffColorFilter(GOColorManager.from(this.getContext()).getColor("tagpickercontainer_background_opened"), PorterDuff.Mode.SRC_ATOP));
        popupWindow.setBackgroundDrawable(backgroundDrawable);

        // Outside-touchable plus focusable lets a touch outside the popup or the back key dismiss
        // it, which fires the dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the selected state set in onClick, whichever way the popup was closed.
                GoMapFriendsPickerView.this.setSelected(false);
                GoMapFriendsPickerView.this.invalidate();
            }
        });
    }

    /**
     * Upper-cases the localized friend-finder title; until this is called the text is whatever the
     * inflated layout provides.
     */
    public void initFriendsPicker() {
        pickerText.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_drop_down_title).toUpperCase());
    }

    public void refreshFriendPickerView() {
        this.popupPresenter.updatePopupState();
    }

    @Override
    public void onClick(View v) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        else {
            // The corner size is added and then subtracted, so the net x offset is minus (popup
            // width minus button width), lining up the popup's right edge with the button's.
            // Example: popup 540, button 200, corner 10 gives xOffset 350 and an offset of -340.
            int cornerSize = this.getResources().getDimensionPixelSize(R.dimen.filterbar_padding);
            int xOffset = popupWindow.getWidth() - v.getWidth() + cornerSize;
            popupWindow.showAsDropDown(this, -(xOffset - cornerSize), 0);
            this.setSelected(true);
            this.invalidate();
        }
    }

    /**
     * Callbacks supplied through setFriendFinderPickerListener and held by the popup view.
     */
    public interface GoMapFriendsPickerViewListener {
        void onFriendClicked(Friend friend);
        void onSharePositionChanged(Boolean sharePosition);
        void needToHideFriends(Boolean hide);
    }
}
