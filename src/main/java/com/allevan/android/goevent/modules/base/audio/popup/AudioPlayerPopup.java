/*
 * A popup whose footer holds one "see full player" button; tapping it opens the full player
 * fragment in a blurred modal activity and logs a metrics event. The constructor builds the footer
 * at once, and refreshFooter re-reads the label text from the text manager.
 */
package com.allevan.android.goevent.modules.base.audio.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.ixbetra.R;

public class AudioPlayerPopup extends GCPopup {

    private AutoColorTextView seeFullPlayerButton;

    public AudioPlayerPopup(Activity activity) {
        super(activity);
        setupFooterButton();
    }

    private void setupFooterButton() {
        // Inflated against the footer layout for its layout params but not attached; addFooterView
        // attaches it below.
        seeFullPlayerButton = (AutoColorTextView) LayoutInflater.from(getContext()).inflate(R.layout.audioplayer_popup_full_button, getFooterLayout(), false);
        AutoColorDrawableAutoPressed search_icon = new AutoColorDrawableAutoPressed(getContext(), "audioplayerpopup_button_seefullplayericon", "button_text");
        seeFullPlayerButton.setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor("button_text"));
        seeFullPlayerButton.setCompoundDrawablesWithIntrinsicBounds(search_icon, null, null, null);
        seeFullPlayerButton.setClickable(true);
        GCViewUtils.setBackground(seeFullPlayerButton, GOImageManager.from(getContext()).getStateListDrawable("transparent", "transparent"));
        seeFullPlayerButton.setOnClickListener(fullPlayerClickListener);
        addFooterView(seeFullPlayerButton);
        // The label is only ever set here, so the constructor and later refreshes share one path.
        refreshFooter();
    }

    /**
     * seeFullPlayerButton is assigned in setupFooterButton, which the constructor runs, so this
     * works on any constructed popup.
     */
    public void refreshFooter() {
        seeFullPlayerButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.audioPlayerPopup_button_seeFullPlayerText));
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * setupFooterButton attaches it.
     */
    private View.OnClickListener fullPlayerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Bundle bundle = new Bundle();
            // The PLAYING flag travels to AudioPlayerFullFragment in its argument bundle, while
            // the blur flag is set on the intent itself.
            bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", true);
            Intent intent = FeatureHelper.createModalFragmentActivity(getContext(), GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, bundle);
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            getContext().startActivity(intent);

            GOMetricsManager.from(getContext()).sendEvent("feature_audioplayer", "full_player_clic", null, null);

        }
    };
}
