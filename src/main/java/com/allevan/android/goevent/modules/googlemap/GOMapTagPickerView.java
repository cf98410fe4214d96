package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.GCPopupDrawable;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A container view that allows to display a tag.
 */
public class GOMapTagPickerView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The listener that will be notified when the selection has been made.
	 */
	private TagPickerSelectionListener selectionListener;

	/**
	 * The popup that shows the list of tags to choose from when the view is
	 * clicked.
	 */
	private PopupWindow popupWindow;

	/**
	 * The item views displayed in the list.
	 */
	private static class ViewHolder {

		/**
		 * The view that displays the title of the tag.
		 */
		public TextView titleView;

		/**
		 * The view that displays the color of the tag, when a tag is selected.
		 */
		public View colorView;
		
		public ImageView iconView;

	}

	/**
	 * The listener that will be notified when the selection has been made.
	 */
	public interface TagPickerSelectionListener {

		/**
		 * Notifies that the "current" {@link GOTagManager.Tag} has been changed. Its value
		 * can be retrieved via {@link ListTagFormatter#getCurrentTag()}.
		 * 
		 * @param tag
		 *            The selected tag.
		 */
		public void onTagSelected(GOTagManager.Tag tag);

	}

	/**
	 * The view that displays the title of the tag.
	 */
	private TextView titleView;

	/**
	 * The view that displays the color of the tag, when a tag is selected.
	 */
	private View colorView;
	
	private ImageView iconView;
	/**
	 * The {@link GOTagManager.Tag}s to choose from.
	 */
	private ArrayList<GOTagManager.Tag> tags;

	/**
	 * The adapter to display the list of {@link GOTagManager.Tag}s. It is created when
	 * {@link #initTagPicker(ListTagFormatter, TagPickerSelectionListener)} is invoked.
	 */
	private TagAdapter adapter;

	/**
	 * The formatter giving info on this tag picker.
	 */
	private ListTagFormatter formatter;

	/**
	 * Creates a new {@link GOMapTagPickerView} object.
	 * 
	 * @param context
	 *            The context.
	 */
	public GOMapTagPickerView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Creates a new {@link GOMapTagPickerView} object. This constructor is
	 * called when this view is included in a layout
	 * 
	 * @param context
	 *            A context.
	 * @param attrs
	 *            The attributes set (value set in the layout).
	 */
	public GOMapTagPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The layout params are RelativeLayout params, so this view expects a RelativeLayout parent
	 * such as the filter bar.
	 */
	private void initView(Context context) {
		LayoutInflater.from(getContext()).inflate(R.layout.go_maps_tag_picker_button, this);

		// Fixed width, aligned to the left of the parent
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources()
				.getDimensionPixelSize(R.dimen.picker_width),
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		setLayoutParams(layoutParams);

		final int picker_padding = getResources().getDimensionPixelSize(R.dimen.picker_padding);
		setPadding(picker_padding, 0, picker_padding, 0);

		// Default arrow icon
		final ImageView icon = (ImageView) findViewById(R.id.tagpickercontainer_righticon);
		// The arrow uses the same colour key as the title text, so both match.
		icon.setImageDrawable(new AutoColorDrawableAutoPressed(getContext(),
				"filterpicker_button_righticon", "tagpickercontainer_text_selected"));

		colorView = findViewById(R.id.go_filter_picker_color);
		iconView = (ImageView) findViewById(R.id.go_tag_picker_image);
		titleView = (TextView) findViewById(R.id.go_filter_picker_text);
		titleView.setTextColor(GOColorManager.from(getContext()).getColor(
				"tagpickercontainer_text_selected"));

		setOnClickListener(this);

		// This list will be used to choose from the items
		ListView listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		// A transparent cache colour hint stops the list from drawing an opaque background while
		// it scrolls over the tinted popup.
		listView.setBackgroundColor(GOColorManager.from(context).getColor("transparent"));
		listView.setCacheColorHint(GOColorManager.from(context).getColor("transparent"));
		listView.setFadingEdgeLength(0);
		listView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setSelector(GOColorManager.from(getContext()).getStateListColorDrawable(
				"tagpickercontainer_background", "tagpickercontainer_background_pressed",
				"tagpickercontainer_background_opened"));
		// Row taps go to onItemClick(AdapterView, View, int, long), which forwards the position.
		listView.setOnItemClickListener(this);

		// This popup will be displayed when the user clicks on the view
		popupWindow = new PopupWindow(listView);

		// The popup arrow points to the center of this view
		final Drawable backgroundDrawable = new GCPopupDrawable(getContext(),
				GCPopupDrawable.Orientation.Top, getResources().getDimensionPixelSize(
						R.dimen.picker_width) / 2);
		// SRC_ATOP keeps the drawable's alpha, so only the popup shape, including its arrow, takes
		// the opened colour.
		backgroundDrawable.setColorFilter(new PorterDuffColorFilter(GOColorManager.from(
				getContext()).getColor("tagpickercontainer_background_opened"), PorterDuff.Mode.SRC_ATOP));

		popupWindow.setBackgroundDrawable(backgroundDrawable);
		// Outside touches and focus let a tap outside or the back key dismiss the popup. That runs
		// onDismiss and clears the selected state set in onClick.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes what onClick did when opening: clears the selected state and restores the
				// normal background.
				setSelected(false);
				GCViewUtils.setBackground(GOMapTagPickerView.this, GOColorManager
						.from(getContext())
						.getStateListColorDrawable("tagpickercontainer_background",
								"tagpickercontainer_background_pressed",
								"tagpickercontainer_background_opened"));
				GOMapTagPickerView.this.invalidate();
			}
		});

		// Set the background
		final ViewTreeObserver vto = getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed first so the background is applied only once, after the first layout
					// pass.
					getViewTreeObserver().removeGlobalOnLayoutListener(this);

					// Apply the background once the view has been laid out
					GCViewUtils.setBackground(
							GOMapTagPickerView.this,
							GOColorManager.from(getContext()).getStateListColorDrawable(
									"tagpickercontainer_background",
									"tagpickercontainer_background_pressed",
									"tagpickercontainer_background_opened"));
				}
			});
		}
	}

	/**
	 * When the user taps on the view, display or hide the popup window.
	 */
	@Override
	public void onClick(View view) {
		// Toggles the popup. initTagPicker must have run with a non-empty tag list, because
		// adapter is null until then.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(this);

			setSelected(true);

			invalidate();

			// Redraws the rows so the highlight follows the formatter's current tag.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * If the user selects a new tag from the list
	 * 
	 * @param position
	 *            the position in the list.
	 */
	public void onItemClick(int position) {

		// Every tag in the list must be a VenueTag, or the cast throws. A null entry stands for
		// the "all" choice and shows the default text with a colour of 0.
		GOTagManager.Tag tag = tags.get(position);

		GOTagManager.VenueTag currentTag = (GOTagManager.VenueTag) tag;
		final BitmapDrawable tagDrawable = currentTag != null ? GOMarker.getTagDrawable(getContext(),currentTag.id,currentTag.imageSuffix)
				: null;
		// An image, when one exists, takes precedence over the colour swatch. Exactly one of the
		// two stays visible.
		if (tagDrawable != null) {
			iconView.setImageDrawable(tagDrawable);
			iconView.setVisibility(VISIBLE);
			colorView.setVisibility(INVISIBLE);
		} else {
			colorView.setBackgroundColor(currentTag != null ? currentTag.color : 0);
			iconView.setVisibility(INVISIBLE);
			colorView.setVisibility(VISIBLE);
		}

		titleView.setText(currentTag != null ? currentTag.name.toUpperCase() : GOTextManager.from(
				getContext()).getString(GOTextManager.StringKey.filterPicker_allText).toUpperCase());

		popupWindow.dismiss();

		// The current tag is stored before the listener runs, so the listener can read it through
		// getCurrentTag().
		formatter.setCurrentTag(tag);
		selectionListener.onTagSelected(tag);
	}

	/**
	 * If the user selects a new tag from the list
	 * 
	 * @param parent
	 *            the container view.
	 * @param view
	 *            the clicked view.
	 * @param position
	 *            the position in the list.
	 * @param id
	 *            the id of the item.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemClick(position);
	}

	/**
	 * formatter must not be null. With a null or empty tag list this view is hidden and returns
	 * early, leaving adapter unset.
	 */
	public void initTagPicker(ListTagFormatter formatter, TagPickerSelectionListener listener) {
		this.formatter = formatter;

		this.selectionListener = listener;

		tags = formatter.getTagList();

		if (tags == null || tags.size() == 0) {
			this.setVisibility(GONE);
			return;
		}

		// A current tag that is not in the list is reset to null, which shows the "all" state.
		// contains() compares with equals().
		if (!tags.contains(this.formatter.getCurrentTag())) {
			this.formatter.setCurrentTag(null);
		}

		GOTagManager.VenueTag currentTag = (GOTagManager.VenueTag) this.formatter.getCurrentTag();
		final BitmapDrawable tagDrawable = currentTag != null ? GOMarker.getTagDrawable(getContext(),currentTag.id,currentTag.imageSuffix)
				: null;
		if (tagDrawable != null) {
			iconView.setImageDrawable(tagDrawable);
			iconView.setVisibility(VISIBLE);
			colorView.setVisibility(INVISIBLE);
		} else {
			colorView.setBackgroundColor(currentTag != null ? currentTag.color : 0);
			iconView.setVisibility(INVISIBLE);
			colorView.setVisibility(VISIBLE);
		}

		titleView.setText(currentTag != null ? currentTag.name.toUpperCase() : GOTextManager.from(
				getContext()).getString(GOTextManager.StringKey.filterPicker_allText).toUpperCase());

		// Set the adapter
		final ListView listView = (ListView) popupWindow.getContentView();
		// The adapter is built over the same tags list that onItemClick indexes, so row positions
		// and list indices agree.
		adapter = new TagAdapter(getContext(), tags);
		listView.setAdapter(adapter);

		// Width of screen
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(displaymetrics);
		final int padding = getResources().getDimensionPixelSize(R.dimen.picker_padding);
		// The popup is three quarters of the screen width minus padding on both sides. Example:
		// 1080 px wide with 16 px padding gives 810 - 32 = 778 px.
		popupWindow.setWidth((int) Math.round(displaymetrics.widthPixels * 0.75) - padding * 2);

		// If we have too many items, the height is specified

		final int cellHeight = getResources().getDimensionPixelSize(R.dimen.tagpicker_list_height);
		// Example: 48 px rows on a 1920 px tall screen cap the height at 960 px. 20 tags (960 px)
		// wrap their content; 21 tags (1008 px) are capped and scroll.
		final int maxHeight = displaymetrics.heightPixels / 2;
		if (cellHeight * tags.size() > maxHeight) {
			popupWindow.setHeight(maxHeight);
		} else {
			popupWindow.setHeight(ListView.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * The adapter to display the {@link GOTagManager.Tag}s.
	 */
	private class TagAdapter extends ArrayAdapter<GOTagManager.Tag> {

		/**
		 * Creates a new {@link TagAdapter} object.
		 * 
		 * @param context
		 *            The context.
		 * @param namesList
		 *            The list of tags to display.
		 */
		public TagAdapter(Context context, List<GOTagManager.Tag> namesList) {
			// The resource id is 0 because getView inflates its own row layout.
			super(context, 0, namesList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Context context = getContext();
			
			// The ViewHolder is created only when a row is inflated. Recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.go_maps_tag_picker_item, parent, false);

				ViewHolder viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.go_filter_picker_text);
				viewHolder.colorView = convertView.findViewById(R.id.go_filter_picker_color);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.go_tag_picker_image);
			}

			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			GOTagManager.VenueTag currentTag = (GOTagManager.VenueTag) getItem(position);
			final BitmapDrawable tagDrawable = currentTag != null ? GOMarker.getTagDrawable(getContext(),currentTag.id,currentTag.imageSuffix)
					: null;
			// Both branches set both visibilities because a recycled row keeps the state of the
			// tag it showed before.
			if(tagDrawable != null) {
				viewHolder.iconView.setImageDrawable(tagDrawable);
				viewHolder.iconView.setVisibility(VISIBLE);
				viewHolder.colorView.setVisibility(INVISIBLE);
			} else {
				viewHolder.colorView.setBackgroundColor(currentTag != null ? currentTag.color : 0);
				viewHolder.colorView.setVisibility(VISIBLE);
				viewHolder.iconView.setVisibility(INVISIBLE);
			}
			// The null row prefers the formatter's main selector text and falls back to the
			// default "all" text.
			viewHolder.titleView.setText(currentTag != null ? currentTag.name.toUpperCase()
					: formatter.getMainSelectorText(context) == null ? GOTextManager
							.from(getContext()).getString(GOTextManager.StringKey.filterPicker_allText).toUpperCase() : formatter
							.getMainSelectorText(context).toUpperCase());

			
			// Determine the color of the text
			if (formatter.getCurrentTag() == currentTag) {
				// setTextAppearance can replace the text colour, so the explicit colour is set
				// after it.
				viewHolder.titleView.setTextAppearance(context,
						R.style.TextAppearance_FilterPicker_Selected);
				viewHolder.titleView.setTextColor(GOColorManager.from(getContext()).getColor("tagpickercontainer_text_selected"));
			} else {
				viewHolder.titleView.setTextAppearance(context, R.style.TextAppearance_FilterPicker);
				viewHolder.titleView.setTextColor(GOColorManager.from(getContext()).getColor("tagpickercontainer_text"));
			}


			return convertView;
		}
	}

}
