/*
 * A detail-list entry carrying the friends who favorited an item. Unlike the layout-inflated
 * items, it builds its view in code as a GOFavoritedByFriendsView, which reads the stored list
 * through getFriends. The list is kept by reference as given.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GOFavoritedByFriendsView;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.List;

public class GOFavoritedByFriendsItem extends Item
{

	private List<Friend> friends;

	public GOFavoritedByFriendsItem(List<Friend> friends)
	{
		this.friends = friends;
	}

	public List<Friend> getFriends()
	{
		return friends;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent)
	{
		return new GOFavoritedByFriendsView(context);
	}
}
