/*
 * Adapts a flat list of header objects, using the list position as both item key and view id. It
 * can also build one sample cell dressed with the header whose measured text is widest, which is
 * used for sizing.
 */
package com.allevan.android.goevent.modules.timeline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.modules.timeline.ViewDresser;

import java.util.List;

/**
 * A basic column adapter implementation for views using 1 TextView
 * (id R.id.text) and no other specific behaviors.
 *
 */
public class HeaderAdapter extends AbsCalendarAdapter<Integer, ViewDresser.HeaderDresser> {

    protected List<Object> mHeaders;
    private View.OnClickListener clickListener;

    public HeaderAdapter(Context context, int layoutId, ViewDresser.HeaderDresser dresser,
                         List<Object> headers, View.OnClickListener clickListener) {
        super(context, layoutId, dresser);
        this.mHeaders = headers;
        this.clickListener = clickListener;
    }

    @Override
    public Object getItem(Integer position) {
        return mHeaders.get(position);
    }

    @Override
    public int getId(Integer position) {
        return position;
    }

    public int getCount() {
        return mHeaders.size();
    }

    @Override
    public View getView(Integer position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view != null && convertView == null)
            view.setOnClickListener(this.clickListener);
        return view;
    }

    public View getWidestHeaderCell(ViewGroup parent) {
        View widestCell = getSampleView(parent);
        // position starts at -1 and changes only when a header measures strictly wider than the
        // best so far, so on ties the first widest header wins.
        int position = -1;
        float widest = 0;
        for (int i = 0, end = getCount(); i < end; i++) {
            // Every header is measured with the same undressed sample cell's paint, so widths are
            // comparable.
            float headerWidth = mViewDresser.getHeaderTextWidth(widestCell, getItem(i));
            if (headerWidth > widest) {
                widest = headerWidth;
                position = i;
            }
        }

        // The sample is dressed with the winning header, so its text is the widest one.
        mViewDresser.dressView(position, getItem(position), widestCell, parent);

        return widestCell;
    }
}
