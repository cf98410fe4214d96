package com.allevan.android.goevent.modules.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.modules.timeline.ViewDresser;

/**
 * Base adapter that will be used both by content and header views.
 *
 */
public abstract class AbsCalendarAdapter<Position, Dresser extends ViewDresser<Position>> {

    protected LayoutInflater mInflater;
    protected int mLayoutId;
    protected Dresser mViewDresser;

    public AbsCalendarAdapter(Context context, int layoutId, Dresser dresser) {
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mViewDresser = dresser;
    }

    /**
     * Get the underlying data object used to dress the content at the given position.
     * @param position Position of the view to dress content for in terms of the adapter provided.
     * @return The underlying data object used.
     */
    public abstract Object getItem(Position position);

    /**
     * The value returned here becomes the cell's view id in getView.
     */
    public abstract int getId(Position position);

    /**
     * Gets a view dressed with the underlying model at the position given.
     * @param position The position of the item in terms of the adapter provided.
     * @param convertView The cell itself, possibly null, in which case to make sure to provide a new one.
     * @param parent The cell parent.
     * @return The dressed up cell at the positon given.
     */
    public View getView(Position position, View convertView,
                        ViewGroup parent) {
        // A null item yields a null view and leaves convertView untouched, so callers must handle
        // null.
        Object item = getItem(position);
        if (item == null)
            return null;

        // afterInflateView runs only for freshly inflated cells; recycled cells skip it. Anything
        // that depends on the position must therefore go in dressView.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, parent, false);
            mViewDresser.afterInflateView(convertView, item);
        }
        mViewDresser.dressView(position, item, convertView, parent);
        // The id is reset on every bind, overriding any id from the layout, so a recycled cell
        // always carries its current position's id.
        convertView.setId(getId(position));
        convertView.invalidate();
        return convertView;
    }

    /**
     * Gives an inflated view based on this adapter layout.
     * Note that the dresser may do undesired operation with the sampleView (such as setting proper
     * height). In such case, it should use the null as content argument so that e.g. setting its
     * expected height using the proper field (set the one used for the header/footer/column/row
     * size based on where it is used).
     * @param parent A parent so that the LayoutParams are preserved (can be useful to give width).
     * @return The inflated view with the appropriate class and layout as a sample.
     */
    public View getSampleView(ViewGroup parent) {
        // The sample is prepared with null content, so afterInflateView implementations must
        // accept a null content argument.
        View row = mInflater.inflate(mLayoutId, parent, false);
        mViewDresser.afterInflateView(row, null);
        return row;
    }

}
