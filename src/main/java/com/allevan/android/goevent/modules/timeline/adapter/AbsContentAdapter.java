/*
 * Adapts content cells addressed by a compound index into a list of item lists, reusing the base
 * adapter's inflate-then-dress flow. Its only addition is attaching the shared click listener to
 * cells it inflates itself.
 */
package com.allevan.android.goevent.modules.timeline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.modules.timeline.CompoundIndex;
import com.allevan.android.goevent.modules.timeline.ViewDresser;

import java.util.List;

public abstract class AbsContentAdapter extends AbsCalendarAdapter<CompoundIndex, ViewDresser.ContentDresser> {

    protected List<List<Object>> mData;
    private View.OnClickListener clickListener;

    public AbsContentAdapter(Context context, int layoutId, ViewDresser.ContentDresser dresser,
                             List<List<Object>> data, View.OnClickListener clickListener) {
        super(context, layoutId, dresser);
        mData = data;
        this.clickListener = clickListener;
    }

    @Override
    public int getId(CompoundIndex position) {
        // A cell's view id is derived from its compound index, so each distinct position should
        // map to a distinct int.
        return position.toInt();
    }

    @Override
    public View getView(CompoundIndex position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is attached only when the base class inflated a new view for a non-null
        // item; recycled views keep the listener they got when first inflated.
        if (view != null && convertView == null)
            view.setOnClickListener(this.clickListener);
        return view;
    }
}
