package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class GCBannerBottomFooterHelper {

    /**
     * Creates the final view to add a banner. Remember to set this new view as content view of the
     * activity.
     */
    public static View appendBannerTo(Context context, int layoutContentId, LayoutInflater inflater, int footerLayoutId) {
        // Inflated without a parent, so its root layout params are lost; they are replaced when
        // wrapped.
        View contentView = inflater.inflate(layoutContentId, null, false);
        return appendBannerTo(context, contentView, inflater, footerLayoutId);
    }

    /**
     * Creates the final view to add a banner. Remember to set this new view as content view of the
     * activity.
     */
    public static View appendBannerTo(Context context, View contentView, LayoutInflater inflater, int footerLayoutId) {
        LinearLayout finalWrapper = new LinearLayout(context);
        finalWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        finalWrapper.setOrientation(LinearLayout.VERTICAL);

        // Weight 1 in a vertical layout makes the content shrink to whatever height the footer
        // leaves.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        finalWrapper.addView(contentView);
        // Inflating against the wrapper gives the footer LinearLayout params. It is attached here,
        // below the content.
        finalWrapper.addView(inflater.inflate(footerLayoutId, finalWrapper, false));

        return finalWrapper;
    }

}
