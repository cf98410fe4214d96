/*
 * Builds two stacked, themed text lines for the right edge of a list cell. The constructor
 * inflates and adds both lines, and each setter shows its line only when the text is non-empty.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.ixbetra.R;

public class GORightAccessoryView extends LinearLayout {

    private TextView line1View;
    private TextView line2View;

	public GORightAccessoryView(Context context) {
		super(context);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root but attachToRoot false gives the line LayoutParams suited to
        // this LinearLayout. It is then added explicitly.
        line1View = (TextView) inflater.inflate(R.layout.right_accessory_line, this, false);
        // The color switches between list_cell_text and list_cell_text_pressed according to the
        // view state.
        line1View.setTextColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text_pressed", "list_cell_text_pressed"));
        addView(line1View);
        line2View = (TextView) inflater.inflate(R.layout.right_accessory_line, this, false);
        line2View.setTextColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text_pressed", "list_cell_text_pressed"));
        addView(line2View);
	}

    public void setLine1(String line1) {
        line1View.setText(line1);
        // Null or empty text makes the line GONE so it takes no space. A lone second line then
        // sits at the top.
        line1View.setVisibility(TextUtils.isEmpty(line1) ? View.GONE : View.VISIBLE);
    }

    public void setLine2(String line2) {
        line2View.setText(line2);
        line2View.setVisibility(TextUtils.isEmpty(line2) ? View.GONE : View.VISIBLE);
    }

}
