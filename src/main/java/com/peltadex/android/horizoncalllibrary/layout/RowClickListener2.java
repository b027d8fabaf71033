/*
 * Deletes one advert row through its AdvertListAdapter, passing along the pinned flag given at
 * construction (stored as enabled). It then asks the host to refresh the adverts and closes the
 * adapter's menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RowClickListener2 implements View.OnClickListener
{
  RowClickListener2(AdvertListAdapter owner, long rowIndex, boolean isPinned)
  {
    this.owner = owner;
    this.rowId = rowIndex;
    this.enabled = isPinned;
  }
  
  public void onClick(View v)
  {
    this.owner.deleteMessage(this.rowId, this.enabled);
    this.owner.host.refreshAdverts();
    this.owner.menu.close();
  }
  
  final AdvertListAdapter owner;
  final long rowId;
  final boolean enabled;
}
