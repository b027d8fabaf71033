/*
 * Holds the child views and row type of one inflated contact row, so ContactsAdapter can bind data
 * without searching the layout again.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This class represents a single contact in the contacts list.
 *
 */
public class ContactViewHolder5 {
  final TransferUserActivity activity;
  
  public CheckBox checkBox;
  public RelativeLayout rowLayout;
  public TextView nameView;
  public TextView idView;
  public ImageView photoView;
  public ContactRowType3 type;

  public ContactViewHolder5(TransferUserActivity activty) {
    this.activity = activty;
  }
}
