package com.allevan.android.goevent.modules.timeline;

import android.view.View;
import android.view.ViewGroup;

/**
 * Base ViewDresser interface to allow customization of the views presented in
 * the timeline.
 */
public interface ViewDresser<Position> {

    /**
     * This method is called every time the view holders position changes.
     * @param position The position of the item to dress in terms of the adapter provided.
     * @param content The content corresponding to the item to dress.
     * @param convertView The cell itself that received the content.
     * @param parent The cell parent if any.
     */
    public void dressView(Position position, Object content, final View convertView,
                          final ViewGroup parent);

    /**
     * This method is called upon every view inflation so that dressers can alter newly inflated
     * views state such that they match their presentation's choice.
     * @param view The view to alter.
     * @param content The underlying object that motivated the view inflation.
     */
    public void afterInflateView(View view, Object content);

    /**
     * Header positions are plain indexes into the header list.
     */
    public static interface HeaderDresser extends ViewDresser<Integer> {
        /**
         * Returns the width of the header content's text, measured with the paint of the given cell.
         * @param sampleCell The cell whose paint is used to measure the content.
         * @return The measured text width.
         */
        public float getHeaderTextWidth(View sampleCell, Object content);
    }

    /**
     * Content positions are two-level CompoundIndex values, so no extra methods are needed beyond
     * the base contract.
     */
    public interface ContentDresser extends ViewDresser<CompoundIndex> {
        //Nothing to do.
    }
}
