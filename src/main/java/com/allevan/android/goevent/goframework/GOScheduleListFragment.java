package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.FastScrollCompatUtil;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager.Tag;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter.OnTagFormatterListener;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView.GOSortOrderItem;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView.SortOrderChangeListener;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;
import com.ixbetra.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display a list of schedule item. Usually data are coming from a {@link android.widget.ListAdapter}.<br/>
 * Subclass should implement {@link #createListTagFormatterInstance(android.content.Context, OnTagFormatterListener)}.<br/>
 * <p/>
 * Possible sort orders are defined here with the abstract call {@link #getSortOrders(android.content.Context)}
 * Most of the time, you end up with one of this values defined in {@link com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView.GOSortOrderItem}
 * <p/>
 * Finally, the {@link com.allevan.android.goevent.gcframework.widget.StatefulView} of the layout present here,
 * can have two possible texts : that returned by {@link com.allevan.android.goevent.goframework.manager.GOTextManager#getString(int)} when key 50700 is passed (empty state)
 * and {@link com.allevan.android.goevent.goframework.manager.GOTextManager#getString(int)} when key 112 is passed (error state).
 * <p/>
 */
public abstract class GOScheduleListFragment extends GOFragment implements OnItemClickListener, GOFragmentWrapper, SortOrderChangeListener {
    /**
     * Argument keys for tag ids. This class only declares them and never reads them.
     */
    public static final String ARGS_FILTER_TAG_IDS = "com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS";
    public static final String ARGS_EXCLUDE_TAG_IDS = "com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS";
    public static final String ARGS_RESTRICTED_TAG_IDS = "com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS";

    private AbstractScheduleTagFormatter tagFormatter;
    protected TextView filterPickerTextView;
    private GOSortOrderItem selectedSortOrder = null;
    protected Tag selectedTag = null;
    protected Boolean restoredState = false;

    private boolean searchHeaderEnabled;
    private boolean fastScrollEnabled;

    protected List<GOFilterList> filters;
    private GOSortOrderView sortOrderView;
    protected ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps tagFormatter, filters and the selections when the
        // configuration changes, and onCreate is not called again. The bundle is read only when
        // the fragment is rebuilt from scratch.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. The casts rely on the
            // same types having been stored there.
            filters = (List<GOFilterList>) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS");
            selectedSortOrder = (GOSortOrderItem) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER");
            selectedTag = (Tag) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG");
            // Makes tagFormatterInitialized keep the restored filters and their current item
            // instead of rebuilding them from the formatter.
            restoredState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutToInflate(), container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        GOColorManager
                .from(view.getContext())
                .removeDefaultListSeparatorColor(mListView);

        // Inflated without a parent because it is not attached here. initViews sets its layout
        // params and hands it to the menu bar only when there is exactly one filter.
        filterPickerTextView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.menubar_filter_selector, null);
        sortOrderView = (GOSortOrderView) view.findViewById(R.id.sort_view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is captured so the callback can build the filters whenever the formatter
        // reports ready.
        this.init(getContext(), new AbstractScheduleTagFormatter.OnTagFormatterListener() {
            @Override
            public void onTagFormatterInitialized(ListTagFormatter instance) {
                tagFormatterInitialized(instance, view);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS", (Serializable) filters);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER", selectedSortOrder);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG", selectedTag);
    }

    /**
     * There are three paths. An existing formatter is reported to the listener at once. A newly
     * created non-null formatter receives the listener and is left to report itself. A null
     * formatter is reported as null at once, so the subclass still gets its callback.
     */
    protected void init(Context context, OnTagFormatterListener onTagFormatterListener) {
        if (tagFormatter == null) {
            tagFormatter = createListTagFormatterInstance(context, onTagFormatterListener);
            // Reapplies the retained or restored tag before the formatter is used.
            if (selectedTag != null && tagFormatter != null)
                tagFormatter.setCurrentTag(selectedTag);
            if (tagFormatter == null)
                onTagFormatterListener.onTagFormatterInitialized(null);
        } else {
            onTagFormatterListener.onTagFormatterInitialized(tagFormatter);
        }
    }

    /**
     * Builds at most one filter, the tag filter, which is why other methods always use
     * filters.get(0). A null instance or an empty tag list leaves filters empty, and then no
     * picker is shown.
     */
    protected void tagFormatterInitialized(ListTagFormatter instance, View view) {
        // Init TagFilter items
        if (!restoredState) {
            filters = new ArrayList<>();
            List filterList = instance != null ? instance.getTagList() : null;

            if (filterList != null && filterList.size() > 0) {
                GOFilterList favoriteFilter = new GOFilterList(
                        instance.getMainSelectorText(getContext()), //title
                        GOTextManager.from(getContext()).getString(GOTextManager.StringKey.filterPicker_tagTitle), //prompt
                        filterList);
                if (selectedTag != null)
                    favoriteFilter.setCurrentItem(selectedTag);

                filters.add(favoriteFilter);
            }
        }
    }

    /**
     * Init the sort order selector, the optional search header, the adapter, the {@link StatefulView}
     * and the filter picker of the menu bar.
     *
     * @param root the view.
     */
    protected void initViews(View root, AbstractScheduleTagFormatter instance, boolean isFastScroll, ListAdapter adapter, boolean searchHeaderEnabled) {

        // Only adopts the given instance when init has not already created one.
        if (tagFormatter == null)
            tagFormatter = instance;

        // Sort order selector
        GOSortOrderItem[] sortOrders = getSortOrders(getContext());
        this.fastScrollEnabled = isFastScroll;
        this.searchHeaderEnabled = searchHeaderEnabled;

        // The selector is shown only for two or more orders. With exactly one, it stays hidden and
        // that order is applied directly. With none or null, it stays hidden and selectedSortOrder
        // is left unchanged.
        if (sortOrders != null && sortOrders.length > 1) {
            sortOrderView.setVisibility(View.VISIBLE);
            sortOrderView.init(sortOrders);
            sortOrderView.setSortOrderChangeListener(this);
            // Keeps the previous choice when the view is recreated on a retained instance. It
            // defaults to the first order only the first time.
            if (selectedSortOrder == null) {
                selectedSortOrder = sortOrders[0]; // remember the first.
            }

            sortOrderView.setSelectedSortOrder(selectedSortOrder);
        } else {
            sortOrderView.setVisibility(View.GONE);

            if (sortOrders != null && sortOrders.length > 0) {
                // Called on every initViews, so with a single order any onSelectSortOrder override
                // runs each time the view is set up.
                onSelectSortOrder(sortOrders[0]); // trigger for default sort
            }
        }

        // SearchList Header
        if (searchHeaderEnabled) {
            LayoutInflater inflater = (LayoutInflater) root.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The list is passed as parent so the header gets list layout params. attachToRoot is
            // false because addHeaderView attaches it.
            View header = inflater.inflate(
                    R.layout.go_search_list_header,
                    mListView,
                    false
            );
            TextView searchContainerTextView = (TextView) header.findViewById(R.id.search_container_text);
            GCViewUtils.setBackground(searchContainerTextView, GOColorManager
                    .from(root.getContext())
                    .getButtonRoundedBackgroundDrawable(
                            "searchcontainer_background",
                            "searchcontainer_background_pressed",
                            "searchcontainer_background_pressed",
                            "searchcontainer_background_pressed",
                            0
                    ));
            searchContainerTextView.setTextColor(
                    GOColorManager.from(root.getContext()).getColor(
                            "searchcontainer_text"
                    )
            );
            searchContainerTextView.setText(
                    GOTextManager.from(root.getContext()).getString(
                            GOTextManager.StringKey.search_title
                    )
            );
            searchContainerTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    new AutoColorDrawable(root.getContext(), "gd_action_bar_search", "searchcontainer_text", "searchcontainer_text"),
                    null
            );

            // Added before setAdapter below, as older ListView versions require. Being selectable,
            // the header takes position 0, so list positions are offset by one when it is present.
            mListView.addHeaderView(header, null, true);
        }

        // adapter
        if (adapter != null) {
            mListView.setAdapter(adapter);
            // Fast scroll is applied after the adapter is set. The flag is also stored for
            // setItems.
            FastScrollCompatUtil.setFastScrollEnabled(mListView, fastScrollEnabled);
        }

        // StatefulView
        StatefulView statefulView = (StatefulView) root.findViewById(R.id.stateful_view);
        // These are defaults. setItems replaces the empty title depending on
        // isEmptyStateFullscreen.
        statefulView.setEmptyTitle(GOTextManager.from(root.getContext()).getString(GOTextManager.StringKey.empty_coming_soon));
        statefulView.setErrorTitle(GOTextManager.from(root.getContext()).getString(GOTextManager.StringKey.generic_error_title));
        statefulView.setImageResources("design_general_empty");

        // Fill and ensure MenuBar visibility
        if (getMenuBar() != null && filters != null && filters.size() == 1) {
            GOColorManager colorManager = GOColorManager.from(getContext());
            int menuBarTextColor = colorManager.getColor("menubar_global");
            // The same pressed color is used for both the pressed and the second state in the
            // state list below.
            int menuBarTextColorPressed = colorManager.colorAsPressed(menuBarTextColor);

            // getDimension returns pixels, while setTextSize(float) expects sp, so dividing by
            // density turns the value back into dp units. For example, 16dp at density 2 gives
            // 32px, and 32 / 2 sets a size of 16.
            filterPickerTextView.setTextSize(getResources().getDimension(R.dimen.text_reading) / getResources().getDisplayMetrics().density);
            filterPickerTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            filterPickerTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, new AutoColorDrawableAutoPressed(getContext(), "filterpicker_button_righticon", "menubar_global"), null);
            filterPickerTextView.setTextColor(GOColorManager.from(getContext()).getColorStateList(menuBarTextColor, menuBarTextColorPressed, menuBarTextColorPressed));

            // Shows the selected item's text, or the filter title when nothing is selected.
            filterPickerTextView.setText(filters.get(0).getCurrentItem() == null ? filters.get(0).getTitle() : filters.get(0).getCurrentItem().getText());

            filterPickerTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFilterClick(filters.get(0));
                }
            });
            getMenuBar().setCenterView(filterPickerTextView);
            displayDefaultLogoInMenubar = false;
        }
    }


    /**
     * Sends the whole filter to the picker. The picker's returned copy under the same key replaces
     * filters[0] in onTagFilterResult.
     */
    protected void onFilterClick(GOFilterList filter) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST", filter);
        // Inverted on purpose: the picker reads a flag that hides the color view, while the filter
        // stores whether to show item colors.
        bundle.putBoolean("com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW", !filter.getDisplayItemColor());

        Intent intent = FeatureHelper.createModalFragmentActivity(getContext(), GOFilterPickerFragment.class, bundle);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        // onTagFilterResult handles only this request code.
        startActivityForResult(intent, GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR);
    }

    /**
     * Shows the result of a request, with a fullscreen empty state.
     *
     * @param root              The root view.
     * @param items             The list of items retrieved. If null, no data have been retrieved.
     * @param smartIndexFinder  The position of the item to select (to help for the scroll).
     * @see #setItems(android.view.View, Object, ListAdapter, com.allevan.android.goevent.goframework.list.SmartIndexFinder, boolean)
     */
    protected void setItems(View root, Object items, SmartIndexFinder<?> smartIndexFinder) {
        setItems(root, items, null, smartIndexFinder, true);
    }


    /**
     * Shows the result of a request without setting an adapter.
     *
     * @see #setItems(android.view.View, Object, ListAdapter, com.allevan.android.goevent.goframework.list.SmartIndexFinder, boolean)
     */
    protected void setItems(View root, Object items, SmartIndexFinder<?> smartIndexFinder, boolean isEmptyStateFullscreen) {
        setItems(root, items, null, smartIndexFinder, isEmptyStateFullscreen);
    }


    /**
     * Shows the result of a request, with a fullscreen empty state.
     *
     * @param root              The root view.
     * @param items             The list of items retrieved. If null, no data have been retrieved.
     * @param adapter           The adapter to set on the list view of <code>root</code>.
     * @param smartIndexFinder  The position of the item to select (to help for the scroll).
     * @see #setItems(android.view.View, Object, ListAdapter, com.allevan.android.goevent.goframework.list.SmartIndexFinder, boolean)
     */
    protected void setItems(View root, Object items, ListAdapter adapter, SmartIndexFinder<?> smartIndexFinder) {
        setItems(root, items, adapter, smartIndexFinder, true);
    }

    /**
     * Shows the result of a request :
     * <ol>
     * <li>The adapter, if any, is set to the list view
     * <li>The list is shown, or the {@link com.allevan.android.goevent.gcframework.widget.StatefulView} when
     * there are no items or the request failed
     * <li>Selection is set to the list view from {@link SmartIndexFinder#getPreferredPosition()}
     * </ol>
     *
     * @param root                  The root view.
     * @param items                 The list of items retrieved. If null, no data have been retrieved.
     * @param adapter               The adapter to set on the list view of <code>root</code>.
     * @param smartIndexFinder      The position of the item to select (to help for the scroll).
     * @param isEmptyStateFullscreen If empty, choose to view the fullscreen emptystate view or a smaller one
     */
    protected void setItems(View root, Object items, ListAdapter adapter, SmartIndexFinder<?> smartIndexFinder, boolean isEmptyStateFullscreen) {
        // With a null root, nothing is changed, including the adapter.
        if (root != null) {

            ListView listView = (ListView) root.findViewById(android.R.id.list);

            // adapter
            if (adapter != null) {
                listView.setAdapter(adapter);
                FastScrollCompatUtil.setFastScrollEnabled(listView, fastScrollEnabled);
                onAdapterSet();
            }
            StatefulView statefulView = (StatefulView) root.findViewById(R.id.stateful_view);


            if (items != null) {
                // A Cursor counts as empty when moveToFirst fails, which also moves it to its
                // first row. A List counts as empty at size 0. Any other non-null object counts as
                // having items.
                if ((items instanceof Cursor && !((Cursor) items).moveToFirst()) || (items instanceof List && ((List<?>) items).size() == 0)) {
                    statefulView.setState(StatefulView.STATE_EMPTY);
                    statefulView.setVisibility(View.VISIBLE);
                    statefulView.setEmptyTitle(isEmptyStateFullscreen ? GOTextManager.from(root.getContext()).getString(GOTextManager.StringKey.empty_coming_soon) : GOTextManager.from(root.getContext()).getString(GOTextManager.StringKey.empty_filters_no_results));
                    // The fullscreen empty state hides the top bar. The smaller one keeps it
                    // visible so the filter and sort controls stay reachable.
                    root.findViewById(R.id.top_bar_view).setVisibility(isEmptyStateFullscreen ? View.GONE : View.VISIBLE);

                    listView.setVisibility(View.GONE);
                } else {
                    statefulView.setVisibility(View.GONE);
                    root.findViewById(R.id.top_bar_view).setVisibility(View.VISIBLE);

                    // Item clicks are enabled only when there are items to show.
                    listView.setOnItemClickListener(this);
                    listView.setVisibility(View.VISIBLE);
                }

                // Selection is set only when an adapter was passed in this call. A preferred
                // position of -1 or -2, or a null finder, selects row 0 instead.
                if (adapter != null)
                    if (smartIndexFinder != null && smartIndexFinder.getPreferredPosition() != -2 && smartIndexFinder.getPreferredPosition() != -1)
                        listView.setSelection(smartIndexFinder.getPreferredPosition());
                    else if (adapter != null)
                        listView.setSelection(0);

            } else {
                // A null items value means the request failed. It is reported only while attached
                // to an activity, and it is still shown with the empty state, not the error state.
                if (getActivity() != null)
                    GOMetricsManager.from(getActivity()).sendException("Request failed in " + this.toString(), false);

                statefulView.setState(StatefulView.STATE_EMPTY);
                statefulView.setVisibility(View.VISIBLE);

                listView.setVisibility(View.GONE);

                // Uses the no-results text, whereas an empty result in the fragment uses the
                // filtered no-results text.
                statefulView.setEmptyTitle(isEmptyStateFullscreen ? GOTextManager.from(root.getContext()).getString(GOTextManager.StringKey.empty_coming_soon) : GOTextManager.from(root.getContext()).getString(GOTextManager.StringKey.empty_no_results));
                root.findViewById(R.id.top_bar_view).setVisibility(isEmptyStateFullscreen ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Called after an adapter has been set on the list view.
     */
    protected void onAdapterSet() {
    }

    protected abstract AbstractScheduleTagFormatter createListTagFormatterInstance(Context c, OnTagFormatterListener onTagListListener);

    protected int getLayoutToInflate() {
        return R.layout.go_list_with_filter;
    }

    protected AbstractScheduleTagFormatter getTagFormatter() {
        return tagFormatter;
    }

    protected abstract GOSortOrderItem[] getSortOrders(final Context context);

    protected GOSortOrderItem getSelectedSortOrder() {
        return selectedSortOrder;
    }

    @Override
    public void onSelectSortOrder(GOSortOrderItem selected) {
        this.selectedSortOrder = selected;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onTagFilterResult(requestCode, resultCode, data);
    }

    /**
     * Runs whenever the picker's request code comes back with data. filters must already hold the
     * tag filter, which is the case whenever the picker was reachable.
     */
    public void onTagFilterResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR && data != null) {
            filters.set(0, (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST"));
            Tag currentTag = (Tag) filters.get(0).getCurrentItem();

            // The formatter and selectedTag are updated before onSelectTagFilter, so the subclass
            // reloads with the new tag.
            tagFormatter.setCurrentTag(currentTag);
            this.selectedTag = currentTag;

            onSelectTagFilter();

            if (filterPickerTextView != null)
                filterPickerTextView.setText(currentTag != null ? currentTag.getText() : filters.get(0).getTitle());
        }
    }

    protected abstract void onSelectTagFilter();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the center view and other menu bar changes made in initViews.
        if (getActivity() instanceof MenuBarOwner) {
            ((MenuBarOwner) getActivity()).resetMenuBar();
        }
    }
}
