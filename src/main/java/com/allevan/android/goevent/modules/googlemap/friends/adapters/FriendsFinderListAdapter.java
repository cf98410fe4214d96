/*
 * List adapter for the friend finder that always keeps at least one row, inserting a placeholder
 * Friend with no position whenever the held list is empty. The placeholder row is rendered as the
 * caller-supplied empty view. Real friends get an inflated cell with a themed background, name
 * colours and a rounded profile picture loaded by Picasso. The placeholder is appended to the list
 * object passed in, so the constructor and setFriends change the caller's list, while cleanData
 * swaps in a fresh list.
 */
package com.allevan.android.goevent.modules.googlemap.friends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.util.RoundedImageTransformation;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.squareup.picasso.Picasso;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.List;

public class FriendsFinderListAdapter extends BaseAdapter {

	private List<Friend> friends;
	/**
	 * A Friend with no position; isEmpty and getView treat a null-position entry as this
	 * placeholder.
	 */
	private Friend placeholderFriend;
	private Context context;
	private View emptyView;
	
	public FriendsFinderListAdapter(Context context, List<Friend> friends, View emptyView) {
		super();
		this.context = context;
		this.friends = friends;
		placeholderFriend = new Friend();
		this.emptyView = emptyView;
		addPlaceholderIfEmpty();
	}
	
	private void addPlaceholderIfEmpty() {
		if(friends.size() == 0) {
			friends.add(placeholderFriend);
		}
	}
	
	@Override
	public boolean isEmpty() {
		// The placeholder keeps getCount at 1, so emptiness is also detected as a single entry
		// without a position.
		return this.friends.size() == 0 || (this.friends.size() == 1 && this.friends.get(0).getPostion() == null);
	}
	
	public void cleanData() {
		this.friends = new ArrayList<Friend>();
		addPlaceholderIfEmpty();
		notifyDataSetChanged();
	}
	
	public void setFriends(List<Friend> friends) {
		this.friends = friends;
		addPlaceholderIfEmpty();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;

		// A null position marks the placeholder; the same empty view instance is returned each
		// time instead of being inflated.
		if(friends.get(position).getPostion() == null) {
			row = this.emptyView;
		}
		else {
			TextView name;
			ImageView picture;
			
			// A recycled empty view has no ViewHolder tag, so only a recycled friend cell is
			// reused; otherwise a new cell is inflated and tagged.
			if(convertView != null && convertView != this.emptyView) {
				row = convertView;
				ViewHolder holder = (ViewHolder)row.getTag();
				name = holder.name;
				picture = holder.picture;
			}
			else {
				LayoutInflater inflater = LayoutInflater.from(context);
				row = inflater.inflate(R.layout.friends_finder_friend_cell, parent, false);
				GCViewUtils.setBackground(row, GOColorManager.from(context).getStateListColorDrawable("transparent", "tagpickercontainer_background_pressed"));
				
				name = (TextView)row.findViewById(R.id.ff_cell_name);
				name.setTextColor(GOColorManager.from(context).getColorStateList("tagpickercontainer_text", "tagpickercontainer_text_selected", "tagpickercontainer_text_selected"));
				
				picture = (ImageView)row.findViewById(R.id.ff_cell_picture);
				
				row.setTag(new ViewHolder(name, picture));
			}

			name.setText(friends.get(position).getName());
			// The default picture shows while loading, and the rounded transformation is applied
			// to the downloaded image.
			Picasso.with(context).load(friends.get(position).getPicture()).transform(new RoundedImageTransformation()).placeholder(R.drawable.facebook_friend_default).into(picture);
		}
		
		return row;
	}

	private class ViewHolder {
		public TextView name;
		public ImageView picture;
		
		public ViewHolder(TextView name, ImageView picture) {
			this.name = name;
			this.picture = picture;
		}
	}

}
