/*
 * View holder for one row; it caches the icon, title and value views and reports clicks through
 * the adapter's listener.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ViewIds;

public class RowViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
	
   public TextView title;
   public TextView value;
   public ImageView icon;
   
   final RowAdapter adapter;
   
   public RowViewHolder2(RowAdapter rowAdapter, View itemView) {
       super(itemView);
       
       adapter = rowAdapter;
       icon = (ImageView) itemView.findViewById(ViewIds.imageViewRowIcon);
       title = (TextView) itemView.findViewById(ViewIds.textViewRowTitle);
       value = (TextView) itemView.findViewById(ViewIds.textViewRowValue);
       // The holder itself is the row's click listener, so each tap reaches onClick below.
       itemView.setOnClickListener(this);
   }

   @Override
   public void onClick(View v) {
       // Taps made before a listener is set are dropped. getAdapterPosition can return NO_POSITION
       // (-1) while the adapter is updating.
       if (adapter.itemClickListener != null) {
           adapter.itemClickListener.onItemClick(v, getAdapterPosition());
       }
   }
}
