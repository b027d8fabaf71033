/*
 * Callback that RowViewHolder2 clicks invoke with the tapped view and its adapter position.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

public interface ItemClickListener4 {
    public void onItemClick(View view, int position);
}
