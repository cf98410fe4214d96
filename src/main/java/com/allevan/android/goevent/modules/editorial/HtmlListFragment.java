/*
 * Builds a sectioned list of text-page links from one configuration string, shows an empty state
 * when nothing parses, and opens the chosen entry. onCreateView parses the string into ListEntry
 * rows through addEntries. ItemAdapter draws section headers by comparing each row with the one
 * before it. onItemClick routes by item id to settings, the About page or a generic HtmlFragment.
 * Rows must be grouped by header in the source string, because a header appears only where it
 * changes.
 */
package com.allevan.android.goevent.modules.editorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.modules.base.settings.SettingsListActivity;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HtmlListFragment extends GOFragment implements AdapterView.OnItemClickListener {

    public static final String ARGS_LIST_ID = "com.allevan.android.goevent.extra.LIST_ID";
	
	private ItemAdapter adapter;

	/**
	 * Row with an optional section header, a display title and the numeric text id used for
	 * routing. The header is null when the source item had no '|'.
	 */
	private class ListEntry
	{

		private String header;
		private String title;
		private int itemId;

        public ListEntry(String header, String title, int itemId)
        {
            this.header = header;
            this.title = title;
            this.itemId = itemId;
        }
		
		public String getHeader()
        {
            return header;
        }

		public String getTitle()
		{
			return title;
		}

		public int getItemId()
		{
			return itemId;
		}
	}
	
	private static class ItemAdapter extends ArrayAdapter<ListEntry>
	{
		
		public ItemAdapter(Context context, List<ListEntry> entries)
		{
			super(context, 0, entries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			Context context = getContext();
			GOListViewCell listViewCell;

			// Cells are recycled, so the divider and header are set below for every position, not
			// only when a cell is created.
			if (convertView == null) {

				listViewCell = new GOListViewCell(context);
                listViewCell.setSize(GOListViewCell.CellSize.ExtraSmall);
                listViewCell.setDividerVisible(true);

			} else
				listViewCell = (GOListViewCell) convertView;

			
			ListEntry entry = getItem(position);

            boolean isFirstItemOfSection = false;
            if (position == 0)
                isFirstItemOfSection = true;
            else {
                ListEntry previousEntry = this.getItem(position - 1);
                // A null header never starts a section except at position 0. For example, headers
                // A, A, B mark rows 0 and 2 as section starts.
                if (entry.getHeader() != null && !entry.getHeader().equals(previousEntry.getHeader()))
                    isFirstItemOfSection = true;
            }

            // Section starts show the header and hide the divider; other rows clear the header so
            // a recycled cell does not keep a stale one.
            listViewCell.setDividerVisible( !isFirstItemOfSection );
            listViewCell.setHeader( isFirstItemOfSection ? entry.getHeader() : null );
            listViewCell.setTitle(entry.getTitle());


			return listViewCell;
		}

		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// listId is 1-based; a missing argument gives -1, which leaves the list empty.
		int listId = getArguments().getInt(ARGS_LIST_ID, -1);
		View root = inflater.inflate(R.layout.go_list_with_state, container, false);
		
		ArrayList<ListEntry> entries = new ArrayList<ListEntry>();
		
		if (listId != -1) {
			String sectionsText = GOTextManager.from(getContext()).getString(GOTextManager.StringKey.sensible_html_lists, 0, getContext());
			// Traced with listId 1 and text "x,Help|12-13$14:...": the section is
			// "x,Help|12-13$14" and its second comma part is "Help|12-13$14". That splits into
			// "Help|12-13" (header Help, ids 12 and 13) and "14" (no header, id 14). The part
			// before the first comma is ignored.
			String[] sections = sectionsText.split(":");
			// A listId beyond the number of sections, or a section with no comma, adds no entries.
			if (sections.length > listId-1)  
			{
				String[] items = sections[listId-1].split(",");
				if (items.length > 1)
				{
					String[] itemList = items[1].split("\\$"); 
					if (itemList.length > 0)
					{
						for (String item : itemList)
						{
                            String[] split = item.split("\\|");
                            if (split.length > 1) {
                                addEntries(split[1].split("-"), split[0], entries);
                            }
                            else
                                addEntries(split[0].split("-"), null, entries);


						}						
					}					
				}				
			}
		}
		
		adapter = new ItemAdapter(getActivity(), entries);
		ListView listView = root.findViewById(android.R.id.list);

        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);


        // With no usable entries, the list is hidden and the stateful view shows its empty state
        // instead.
        if (entries.size() == 0)
        {
            listView.setVisibility(View.GONE);

            StatefulView stateView = root.findViewById(R.id.stateful_view);
            stateView.setEmptyTitle(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.empty_coming_soon));
            stateView.setEmptyImageResource("design_general_empty");
            stateView.setState(StatefulView.STATE_EMPTY);
            stateView.setVisibility(View.VISIBLE);
        }

		return root;
	}
	
	private void addEntries(String[] ids, String header, ArrayList<ListEntry> entries)
	{
		GOTextManager textManager = GOTextManager.from(getContext());
		if (ids.length > 0)
		{
			for (String idAsString : ids)
			{
				int id;
				try 
				{
					// Ids that fail to parse as integers are skipped without a row.
					id = Integer.parseInt(idAsString);
				}
				// Catching any Number parsing error
				catch(Exception e)
				{
					continue;
				}
					
				String text;

				// Ids 165 and ADVANCED_FEATURE_ABOUT take their labels from fixed string keys; any
				// other id looks up its own text with argument 5.
				switch(id) {
					case 165:
						text = textManager.getString(GOTextManager.StringKey.generic_settings);
						break;
					case AboutFragment.ADVANCED_FEATURE_ABOUT:
						text = textManager.getString(GOTextManager.StringKey.generic_about);
						break;
					default:
						text = textManager.getString(id, 5, getContext());
				}
				
				// An id whose text resolves to empty gets no row, so a listed id can disappear
				// from the list without any error.
				if (!TextUtils.isEmpty(text)) 
					entries.add(new ListEntry(header, text, id));
			}
		}		
	}
	
	@Override
    public String getMetricsViewName()  {
		// Reports /schedule/htmllist/ followed by the list id, or by -1 when the argument is
		// absent.
		if (getArguments() == null)
			return "NO_ANALYTICS";
		else 
			return String.format(Locale.US, "/schedule/htmllist/%s", getArguments().getInt(ARGS_LIST_ID, -1));
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
		Intent intent = null;
        Class<? extends GOFragment> targetFragmentClass = null;
		ListEntry item = adapter.getItem(position);
		
		if (item != null) 
		{
            Bundle args = new Bundle();
			
			// Routing mirrors addEntries. Id 165 opens SettingsListActivity with the modal extra,
			// ADVANCED_FEATURE_ABOUT opens AboutFragment with the empty bundle, and any other id
			// opens HtmlFragment with the id stored under ARGS_ID.
			switch(item.getItemId()) {
				case 165:
                    intent = new Intent(getContext(), SettingsListActivity.class);
                    intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
                    break;
				case AboutFragment.ADVANCED_FEATURE_ABOUT:
					targetFragmentClass = AboutFragment.class;
					break;
				default:
                    args.putInt(HtmlFragment.ARGS_ID, item.getItemId());
					targetFragmentClass = HtmlFragment.class;
			}
			
			// The switch sets exactly one of intent and targetFragmentClass, so this chooses
			// between activity and fragment navigation.
			if (intent != null)
				startActivity(intent);
			else
                startFragment(this, targetFragmentClass, args);
		}
		
	}

}
