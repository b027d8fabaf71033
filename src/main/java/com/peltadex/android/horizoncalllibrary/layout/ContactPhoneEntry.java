/*
 * Pairs one phone row's type value and number with the transfer activity it was read for.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class ContactPhoneEntry {
  final TransferUserActivity activity;
  private final String label;
  private final String number;

  public ContactPhoneEntry(TransferUserActivity activity, String label, String number) {
    this.activity = activity;
    this.label = label;
    this.number = number;
  }

}
