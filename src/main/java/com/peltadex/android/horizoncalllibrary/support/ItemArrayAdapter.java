/*
 * Adapter that shows a list of MenuOption entries, each as a title and icon in the given row
 * layout. getView inflates a new row on every call and ignores convertView, then finds the title
 * TextView and icon ImageView by id and fills them from the option at that position.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.util.List;

/**
 * ArrayAdapter subclass with a single textView item with icon.
 */
public class ItemArrayAdapter extends ArrayAdapter<MenuOption>
{
	protected Activity activity;
	protected int layoutResId;
	protected List<MenuOption> items;
	
	public ItemArrayAdapter(Activity activity,int layoutResId, List<MenuOption> items)
	{
		super(activity,layoutResId, items);
		this.activity = activity;
		this.layoutResId = layoutResId;
		this.items = items;
	}
	
	@Override
	public View getView(int position,  View convertView, ViewGroup parent)
	{
		LayoutInflater li = activity.getLayoutInflater();
		
		// Inflated against parent without attaching it, so the parent's layout params apply while
		// the list attaches the view itself.
		View view = li.inflate(layoutResId, parent,false);
		
		// The row layout must contain both ids, or filling them below throws a
		// NullPointerException.
		TextView textViewTitle = (TextView)view.findViewById(ViewIds.textViewTitle);
		ImageView imageViewTitle = (ImageView)view.findViewById(ViewIds.imageViewIcon);
		
		
		MenuOption listItem = items.get(position);
		textViewTitle.setText(listItem.getTitle());
		imageViewTitle.setImageResource(listItem.getIconResId());
		
		return view;
	}
	
}
