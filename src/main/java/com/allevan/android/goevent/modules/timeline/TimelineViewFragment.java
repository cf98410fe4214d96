/*
 * Builds the timeline screen by inflating a layout that holds a stateful placeholder and a close
 * button, then asking subclasses for the data and three adapters. Only when the data is non-null,
 * non-empty and has as many row headers as continuous fixed content entries does it create the
 * timeline view, attach the column, row and content adapters, and add it to the layout. Otherwise
 * the placeholder shows an empty or error state. The created view is kept in mTimeline and
 * receives the fragment's stop and resume calls when it exists. The nested dressers set header
 * cell text and colors, measure header text, and stripe venue rows.
 */
package com.allevan.android.goevent.modules.timeline;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.timeline.adapter.AbsContentAdapter;
import com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter;
import com.ixbetra.R;

/**
 * Base class for Timeline Views.
 *
 */
public abstract class TimelineViewFragment extends GOFragment {

    public static final String EXTRA_DATE = "com.allevan.android.goevent.DATE";

    protected TimelineView mTimeline;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.timeline_layout, container, false);
        // The timeline is later inserted into this FrameLayout, so the layout resource must define
        // it with id layout.
        FrameLayout layout = (FrameLayout) view.findViewById(R.id.layout);

        StatefulView statefulView = (StatefulView) view.findViewById(R.id.stateful_view);
        // Empty and error titles and the image are set up front because any of the branches below
        // may pick either state.
        statefulView.setEmptyTitle(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.empty_coming_soon));
        statefulView.setErrorTitle(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.generic_error_title));
        statefulView.setImageResources("design_general_empty");

        ImageView closebuttonImageView = (ImageView) view.findViewById(R.id.close);
        closebuttonImageView.setImageDrawable(GOImageManager.from(getActivity()).getDesignAutocoloredDrawable("timeline_close"));
        closebuttonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        // getData is called again on every view creation, and its result decides between the
        // placeholder states and the real timeline.
        TimelineData data = getData();
        if (data == null)
            statefulView.setState(StatefulView.STATE_ERROR);
        else if (data.isEmpty())
            statefulView.setState(StatefulView.STATE_EMPTY);
        else if (!isDataConsistent(data))
            statefulView.setState(StatefulView.STATE_ERROR);
        else {
            // mTimeline is assigned only on this branch, so it stays null whenever a placeholder
            // state is shown.
            mTimeline = createTimelineView();
            mTimeline.setComponents(getColumnAdapter(), getRowAdapter(), getContentAdapter());
            // Index 1 places the timeline after the layout's first child, so FrameLayout draws it
            // above that child and below any later ones.
            layout.addView(mTimeline, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return view;
    }

    private boolean isDataConsistent(TimelineData data) {
        // Each row header must pair with one continuous fixed content entry; for example, 5 row
        // headers and 4 content entries send the screen to the error state.
        return !data.isEmpty() && (data.getRowHeaderCount() == data.getContinuousFixedContentCount());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers views where the data check failed and no timeline was created.
        if (mTimeline != null)
            mTimeline.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTimeline != null)
            mTimeline.onResume();
    }

    /**
     * Creates the timeline view used by this fragment.
     *
     * @return A timeline view instance.
     */
    private TimelineView createTimelineView() {
        return new com.allevan.android.goevent.modules.timeline.ContinuousCalendarView(getActivity());
    }

    protected abstract TimelineData getData();

    /**
     * Child Timeline composite views should implement this method to provide the
     * related {@link com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter}.
     *
     * @return The concrete {@link com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter} implementation used.
     */
    protected abstract HeaderAdapter getColumnAdapter();

    /**
     * Child Timeline composite views should implement this method to provide the
     * related {@link com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter}.
     *
     * @return The concrete {@link com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter} implementation used.
     */
    protected abstract HeaderAdapter getRowAdapter();

    /**
     * Child Timeline composite views should implement this method to provide the
     * related {@link com.allevan.android.goevent.modules.timeline.adapter.AbsContentAdapter}.
     *
     * @return The concrete {@link com.allevan.android.goevent.modules.timeline.adapter.AbsContentAdapter} implementation used.
     */
    protected abstract AbsContentAdapter getContentAdapter();

    /**
     * Dresser for header cells.
     */
    public static class TextViewHeaderDresser implements ViewDresser.HeaderDresser {

        /**
         * Only HeaderContent and DateHeaderContent set text; content of any other type leaves the
         * cell's previous text in place.
         */
        @Override
        public void dressView(Integer position, Object content,
                              View convertView, ViewGroup parent) {

            // The cell may be the TextView itself or a container whose child with id text holds
            // the label.
            TextView textView = (TextView) ((convertView instanceof TextView) ? convertView : convertView
                    .findViewById(R.id.text));

            if (content instanceof HeaderContent)
                textView.setText(((HeaderContent) content).value);
            else if (content instanceof DateHeaderContent)
                textView.setText(((DateHeaderContent) content).value);
        }

        @Override
        public void afterInflateView(View view, Object content) {
            // The inflated header layout is expected to contain a separator view with id view,
            // which gets the timeline color.
            View separator = view.findViewById(R.id.view);
            separator.setBackgroundColor(GOColorManager.from(view.getContext()).getColor("timeline_whatson"));

            TextView textView = (TextView) ((view instanceof TextView) ? view : view
                    .findViewById(R.id.text));
            textView.setTextColor(GOColorManager.from(view.getContext()).getColor("timeline_whatson_text"));
            textView.setBackgroundColor(GOColorManager.from(view.getContext()).getColor("timeline_hour_header_background"));
        }

        @Override
        public float getHeaderTextWidth(View sampleView, Object content) {
            float textWidth = 0;
            // The sample must itself be a TextView, because its own paint measures the text;
            // content of other types measures as 0.
            TextView textView = (TextView) sampleView;
            TextPaint paint = textView.getPaint();

            if (content instanceof HeaderContent)
                textWidth = paint.measureText(((HeaderContent) content).value);
            else if (content instanceof DateHeaderContent)
                textWidth = paint.measureText(((DateHeaderContent) content).value);
            return textWidth;
        }
    }

    public static class VenueRowHeaderDresser extends TextViewHeaderDresser {

        @Override
        public void dressView(Integer position, Object content,
                              View convertView, ViewGroup parent) {
            super.dressView(position, content, convertView, parent);
            // Positions 0, 2, 4 get the even background and 1, 3, 5 the odd one, giving striped
            // venue rows.
            int backgroundColor =
                    position % 2 == 0 ?
                    GOColorManager.from(convertView.getContext()).getColor("timeline_venue_header_background_even") :
                    GOColorManager.from(convertView.getContext()).getColor("timeline_venue_header_background_odd");
            convertView.setBackgroundColor(backgroundColor);
        }

        @Override
        public void afterInflateView(View view, Object content) {
            // This replaces the parent's inflation styling entirely, so no separator or header
            // background is set, and the inflated view must itself be a TextView.
            TextView textView = (TextView) view;
            textView.setTextColor(GOColorManager.from(view.getContext()).getColor("timeline_venue_header_text"));

        }
    }
}
