/*
 * Holds a contact's name and number for the contact history screen, together with a selection
 * flag. The flag starts false and is the only field that can change after construction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class ContactItem
{
  public ContactItem(ContactHistoryActivity activity, String name, String advertId)
  {
    this.activity = activity;
    this.name = name;
    this.number = advertId;
    this.selected = false;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }
  
  public String getNumber()
  {
    return this.number;
  }
  
  public boolean isSelected()
  {
    return this.selected;
  }
  
  private final String name;
  final ContactHistoryActivity activity;
  private final String number;
  private boolean selected;
}
