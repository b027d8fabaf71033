/*
 * RecyclerView adapter over a list of string arrays, one array per row. Index 0 holds a drawable
 * resource id as text, 1 the title and 2 the value. onCreateViewHolder inflates a row into a
 * RowViewHolder2, and onBindViewHolder fills it through bindRow.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltadex.android.horizoncalllibrary.LayoutResources;

import java.util.Collections;
import java.util.List;

public class RowAdapter extends RecyclerView.Adapter {
	
    private List<String[]> items = Collections.emptyList();
    private LayoutInflater inflater;
    
    /**
     * Package-visible so RowViewHolder2 can read it on each click; it is null until
     * setItemClickListener is called.
     */
    ItemClickListener4 itemClickListener;
    
	public RowAdapter(Context context, List<String[]> items2) {
		inflater = LayoutInflater.from(context);
		items = items2;
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public RowViewHolder2 createRow(ViewGroup parent, int viewType) {
        View view = inflater.from(parent.getContext()).inflate(LayoutResources.recyclerview_row, parent, false);
        return new RowViewHolder2(this, view);
    }
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		bindRow((RowViewHolder2) viewHolder, i);
	}
	
	public void setItemClickListener(ItemClickListener4 clickListener) {
        this.itemClickListener = clickListener;
    }
	
	public void bindRow(RowViewHolder2 holder, int position) {
       
		// A null or empty first entry clears the icon background. Otherwise the entry must parse
		// as an int, or Integer.parseInt throws NumberFormatException. The drawable comes from
		// MynerMainActivity's resources, not from the adapter's context.
		if (items.get(position)[0] != null && !items.get(position)[0].isEmpty())
		{
			holder.icon.setBackground(MynerMainActivity.getInstance().getResources().getDrawable(Integer.parseInt(items.get(position)[0])));
		}
		else
			holder.icon.setBackground(null);
		
		// Arrays too short for a title or value leave that view's text untouched, so a recycled
		// holder keeps whatever text it showed before.
		if( items.get(position).length > 1 )
			holder.title.setText(items.get(position)[1]);
		if( items.get(position).length > 2 )
			holder.value.setText(items.get(position)[2]);
	 }
	 
     @Override
     public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
     	
         return createRow(parent, viewType);
     }
 }
