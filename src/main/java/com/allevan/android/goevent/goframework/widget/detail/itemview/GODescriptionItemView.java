/*
 * Shows an item's HTML text in a themed cell whose links can be tapped but which is not itself
 * clickable. setObject renders the text through Html.fromHtml. A shared movement method reports
 * each tapped link's URL to metrics, then lets normal link handling run. setPosition ignores the
 * position and only installs a pressed-state background.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.itemview.ItemViewPositionable;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;
import greendroid.widget.itemview.DescriptionItemView;

public class GODescriptionItemView extends DescriptionItemView implements ItemViewPositionable {

	public GODescriptionItemView(Context context) {
        this(context, null);
    }
	
	public GODescriptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public GODescriptionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}
	
	@Override
	public void prepareItemView() {
		// The superclass setup runs first, so the colors and movement method set below replace
		// whatever it configured.
		super.prepareItemView();
		
		setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
		setLinkTextColor(GOColorManager.from(getContext()).getColor("text"));
		setMovementMethod(MetricsLinkMovementMethod.getInstance());
		// These must follow setMovementMethod, because TextView makes itself focusable and
		// clickable when a movement method is set. Resetting them afterwards keeps the view from
		// taking focus or clicks while link taps still go through the movement method.
		setFocusable(false);
		setClickable(false);
		setLongClickable(false);
	}
	
	@Override
	public void setObject(Item object) {
		TextItem textItem = (TextItem) object;
		
		String text = textItem.text;
		// Null or empty text becomes an empty string, so Html.fromHtml always gets a string and
		// the cell shows nothing.
		if (TextUtils.isEmpty(text)) {
			text = "";
		}
		
		setText(Html.fromHtml(text));
	}

	@Override
	public void setPosition(int position) {
		// Every position gets the same background, built from the color names transparent and
		// list_cell_pressed.
		GCViewUtils.setBackground(this, GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "list_cell_pressed", "list_cell_pressed"));
	}
	
	public static class MetricsLinkMovementMethod extends LinkMovementMethod {
	    /**
	     * Created on the first getInstance call and then shared by every description view.
	     */
	    static MetricsLinkMovementMethod sInstance;

	    public static MetricsLinkMovementMethod getInstance() {
	        if (sInstance == null)
	            sInstance = new MetricsLinkMovementMethod();

	        return sInstance;
	    }

	    @Override
	    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

	    	// Only finger-up is examined, so each tap reports a link once rather than on down and
	    	// move as well.
	    	if (event.getAction() == MotionEvent.ACTION_UP) {
	            int x = (int) event.getX();
	            int y = (int) event.getY();

	            // Turns view coordinates into text-layout coordinates by removing padding and
	            // adding scroll. For example, a touch at x=50 with 10 px total left padding and no
	            // scroll lands at x=40 in the layout.
	            x -= widget.getTotalPaddingLeft();
	            y -= widget.getTotalPaddingTop();

	            x += widget.getScrollX();
	            y += widget.getScrollY();

	            Layout layout = widget.getLayout();
	            int line = layout.getLineForVertical(y);
	            int off = layout.getOffsetForHorizontal(line, x);

	            // Finds the spans covering the character offset under the finger; only the first
	            // span's URL is reported, and only if it is non-empty.
	            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
	            if (link.length != 0) {
	                String url = link[0].getURL();
	                if (!TextUtils.isEmpty(url)) {
		                GOMetricsManager.sendMetricsForUrlClicked(widget.getContext(), url);
		            }
	            }
	        }

	    	// Always delegates, so the superclass still handles the link click after the metrics
	    	// call.
	    	return super.onTouchEvent(widget, buffer, event);
	    }
	}
	
}
