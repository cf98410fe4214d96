/*
 * Popup whose footer holds one inflated button; tapping it opens the timeline for the date closest
 * to now and logs a metrics event. The constructor pads the content area and then builds the
 * footer. showTimeTable and hideTimeTable show or hide the whole footer layout, and refreshFooter
 * reloads the button label from the text manager. All three do nothing until footerText exists.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.timeline.TimelineActivity;
import com.allevan.android.goevent.modules.timeline.TimelineFragment;
import com.ixbetra.R;

import java.util.Date;
import java.util.Locale;

public class WhatsOnPopup extends GCPopup {

    private AutoColorTextView footerText;

    public WhatsOnPopup(Context context) {
        super(context);

        applyContentPadding();
        // The timetableClickListener field initializer has already run by this point, because
        // instance initializers execute before the constructor body, so the button gets a non-null
        // listener.
        setupFooterButton();
    }

    // The footer's "See timetable" button: its field and listener were set up by no one
    private void setupFooterButton() {
        footerText = (AutoColorTextView) LayoutInflater.from(getContext()).inflate(R.layout.whatson_popup_timetable_button, getFooterLayout(), false);
        footerText.setOnClickListener(timetableClickListener);
        addFooterView(footerText);
        refreshFooter();
    }

    private void applyContentPadding()
    {
        // Only the bottom edge gets padding, set to popup_margin; the left, top and right padding
        // are set to zero.
        getContentLayout().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.popup_margin));
    }

    private View.OnClickListener timetableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Bundle args = new Bundle();
            // The same targetDate goes into the timeline arguments and into the metrics path, so
            // the date that is opened and the date that is logged always match.
            Date targetDate = GODateManager.from(getContext()).getClosestDate(new Date());
            args.putSerializable("com.allevan.android.goevent.DATE", targetDate);

            Intent intent = FeatureHelper.createModalFragmentActivity(getContext(), TimelineActivity.class, TimelineFragment.class, args);
            getContext().startActivity(intent);

            // Sent after startActivity, with the label /schedule/timeline/ followed by the SQLite
            // date string of targetDate.
            GOMetricsManager.from(getContext()).sendEvent(
                    "feature_whatson",
                    "timetable_clic",
                    String.format(Locale.US, "/schedule/timeline/%s", GCSQLiteUtils.sqliteDateString(targetDate)),
                    null
            );

        }
    };

    public void showTimeTable()
    {
        if (footerText != null) {
            getFooterLayout().setVisibility(View.VISIBLE);
        }
    }

    public void hideTimeTable()
    {
        if (footerText != null) {
            getFooterLayout().setVisibility(View.GONE);
        }
    }

    public void refreshFooter()
    {
        if (footerText != null) {
            footerText.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.whatsonPopup_button_timetableText));
        }
    }

}
