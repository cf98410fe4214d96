/*
 * Shows a filter's items as a tappable list and returns the choice to the calling activity.
 * onCreateView reads a GOFilterList and a hide-colour flag from the arguments, builds a
 * RecyclerView backed by a FilterAdapter, and shows the long title as the activity title. Each row
 * shows a colour swatch and text, and the current item gets bold text and a checkmark; a null
 * entry stands for "all". Tapping a row stores it as the list's current item, puts the list in a
 * RESULT_OK Intent under the same key, and finishes the activity.
 */
package com.allevan.android.goevent.goframework.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.widget.recycler.CellDividerItemDecoration;
import com.ixbetra.R;

import java.util.List;

public class GOFilterPickerFragment extends GOFragment {

    public static final int REQUEST_CODE_FILTER_SELECTOR = 99;
    public static final String ARGS_FILTER_LIST = "com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST";
    public static final String ARGS_NO_COLOR_VIEW = "com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW";

    private GOFilterList filterList;
    private boolean noColorView;

    /**
     * @return NO_ANALYTICS to disable the analytics track
     */
    @Override
    public String getMetricsViewName() {
        // Analytics is not needed on Filter picker
        return "NO_ANALYTICS";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry a GOFilterList under ARGS_FILTER_LIST, since it is dereferenced
        // below without a check.
        filterList = (GOFilterList) getArguments().getSerializable(ARGS_FILTER_LIST);
        // Read before the adapter is set, so every ViewHolder sees the flag when it is built; the
        // default shows the swatch.
        noColorView = getArguments().getBoolean(ARGS_NO_COLOR_VIEW, false);

        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new CellDividerItemDecoration(getContext()));


        // specify an adapter
        recyclerView.setAdapter(new FilterAdapter(filterList.getItems()));

        getActivity().setTitle(filterList.getLongTitle());

        ((TextView) getMenuBar().getCenterView()).setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor("menubar_global"));

        displayDefaultLogoInMenubar = false;
        return recyclerView;
    }



    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {

            public View colorView;
            public TextView textView;

            public ViewHolder(final View view) {
                super(view);

                colorView = view.findViewById(R.id.go_filter_picker_color);
                colorView.setVisibility(noColorView ? View.GONE : View.VISIBLE);

                textView = (TextView) view.findViewById(R.id.go_filter_picker_text);
                textView.setTextColor(GOColorManager.from(getContext()).getColorStateList("text"));

                final int cellPadding = getResources().getDimensionPixelSize(R.dimen.cell_padding);

                // With the swatch shown, the text is indented by two cell paddings to clear it;
                // without it, by one.
                if (!noColorView) {
                    textView.setPadding(cellPadding * 2, 0, 0, 0);
                } else {
                    textView.setPadding(cellPadding, 0, 0, 0);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent returnIntent = new Intent();

                        // The adapter position indexes the same list the rows were bound from, so
                        // the tapped row's item, possibly null for "all", becomes the current
                        // item.
                        GOFilterPickerItem filterPickerItem = items.get(getAdapterPosition());

                        filterList.setCurrentItem(filterPickerItem);

                        // The whole list, now carrying the choice, is the result; the caller reads
                        // it back under ARGS_FILTER_LIST.
                        returnIntent.putExtra(ARGS_FILTER_LIST, filterList);
                        getActivity().setResult(Activity.RESULT_OK,returnIntent);
                        getActivity().finish();
                    }
                });
            }

            /**
             * Binds one entry: a null item shows a transparent swatch and the "all" text. The row
             * counts as selected when both the item and the current item are null, or both are set
             * with equal ids. For example, with current id 4, row id 4 gets bold text and a tinted
             * checkmark, while row id 5 gets plain text and no drawable.
             */
            public void setTagItem(GOFilterPickerItem filterPickerItem) {
                ((GradientDrawable) colorView.getBackground()).setColor(filterPickerItem != null ? filterPickerItem.getColor() : Color.TRANSPARENT);
                textView.setText(filterPickerItem != null ? filterPickerItem.getText() : GOTextManager.from(getContext()).getString(GOTextManager.StringKey.filterPicker_allText));

                if ((filterPickerItem == null && filterList.getCurrentItem() == null) ||
                        (filterPickerItem != null && filterList.getCurrentItem() != null && filterList.getCurrentItem().getId() == filterPickerItem.getId())) {
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, GOImageManager.from(getContext()).getImageDrawable("filterpicker_checkmark"), null);
                    // Index 2 is the right-hand drawable set on the line above; it is tinted with
                    // the list cell text colour.
                    textView.getCompoundDrawables()[2].setColorFilter(GOColorManager.from(getContext()).getColor("list_cell_text"), PorterDuff.Mode.SRC_ATOP);
                } else {
                    // Holders are recycled, so the checkmark and bold style left by an earlier
                    // binding must be cleared here.
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    textView.setTypeface(Typeface.DEFAULT);
                }
            }
        }

        private List<? extends GOFilterPickerItem> items;

        public FilterAdapter(List<? extends GOFilterPickerItem> filterItemList) {
            items = filterItemList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.go_filter_picker_item, parent, false);

            // Clickable with a state-list background, so rows show the pressed colour on touch.
            v.setClickable(true);
            GCViewUtils.setBackground(v, GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "list_cell_pressed"));
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos) {
            holder.setTagItem(items.get(pos));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
