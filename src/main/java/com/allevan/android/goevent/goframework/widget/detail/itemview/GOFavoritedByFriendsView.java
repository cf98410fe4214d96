/*
 * Shows the friends who favorited an object as a horizontal strip of equal-width cells, each with
 * a rounded profile picture and a name. setObject only stores the item. The adapter is built in
 * onLayout once the view's width is known, because the cell width depends on that width and the
 * friend count. Tapping any cell sends the same metrics event, whichever friend it shows.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.util.RoundedImageTransformation;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.widget.detail.item.GOFavoritedByFriendsItem;
import com.squareup.picasso.Picasso;
import com.ixbetra.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.ArrayList;
import java.util.List;

public class GOFavoritedByFriendsView extends RecyclerView implements ItemView {

	private GOFavoritedByFriendsItem item;
	/**
	 * Stays 0 until the first layout with changed bounds. onCreateViewHolder reads it, which is
	 * why the adapter is only set after that layout.
	 */
	private int cellWidth = 0;
	
	public GOFavoritedByFriendsView(Context context) {
        super(context);
    }

	@Override
	public void prepareItemView() {
		this.setHasFixedSize(true);
		// The horizontal, non-reversed layout manager lays the cells out left to right in a single
		// row.
		this.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		// A ListView-style parent expects AbsListView.LayoutParams. The strip fills the width and
		// takes its fixed height from cell_height_friends_favorites.
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.cell_height_friends_favorites)));
	}

	@Override
	public void setObject(Item object) {
		item = (GOFavoritedByFriendsItem) object;
	}
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // Reads item, so setObject must have run before the first layout with changed bounds.
        if (changed) {
	        // Compute cell width ourselves in order to get a fixed cell width
	        cellWidth = GCViewUtils.computeFixedCellWidthForScrollingView(item.getFriends().size(),
	        		getWidth(), getResources().getDimensionPixelSize(R.dimen.cell_content_large),
	        		getResources().getDimensionPixelSize(R.dimen.cell_spacing), false);
	        // Setting the adapter triggers a new layout, so it is posted to run after the current
	        // pass. Each bounds change creates a new adapter with the freshly computed width.
	        post(new Runnable() {
	        	@Override
	        	public void run() {
	        		setAdapter(new FriendsAdapter(item.getFriends()));  
	        	}
        	});
        }
    }
	
	public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
		
		/**
		 * The empty list is replaced by the constructor's argument, so the adapter shows that list
		 * as given.
		 */
		private List<Friend> friends = new ArrayList<Friend>();

		public class FriendViewHolder extends RecyclerView.ViewHolder {
		    public ImageView profilePictureImageView;
		    public TextView profileNameTextView;

		    public FriendViewHolder(View v) {
		        super(v);
		        profilePictureImageView = (ImageView) v.findViewById(R.id.detail_friend_view_picture);
		        profileNameTextView = (TextView) v.findViewById(R.id.detail_friend_view_name);
		        profileNameTextView.setTextColor(GOColorManager.from(getContext()).getColor("text"));
		        // The listener ignores which friend was tapped and sends the same
		        // favorites/tap_friend_badge event for every cell.
		        v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GOMetricsManager.from(getContext()).sendEvent("favorites", "tap_friend_badge", null, null);
					}
				});
		    }
		    
		    public void setFriend(Friend friend) {
		    	// Picasso loads the picture asynchronously, showing facebook_friend_default until
		    	// it arrives and rounding the result before display.
		    	Picasso.with(getContext())
		    		.load(friend.getPicture())
		    		.placeholder(R.drawable.facebook_friend_default)
		    		.transform(new RoundedImageTransformation())
		    		.into(profilePictureImageView);
	    		profileNameTextView.setText(friend.getName());
		    }
		}

		public FriendsAdapter(List<Friend> friends) {
			this.friends = friends;
		}

		@Override
		public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_friend_view, parent, false);
			// Every cell gets the width computed in onLayout and the full height of the strip.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(cellWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(params);
			FriendViewHolder vh = new FriendViewHolder(v);
			return vh;
		}
		
		@Override
	    public void onBindViewHolder(FriendViewHolder holder, int position) {
			holder.setFriend(friends.get(position));
	    }

		@Override
		public int getItemCount() {
			return friends.size();
		}
	};
}
