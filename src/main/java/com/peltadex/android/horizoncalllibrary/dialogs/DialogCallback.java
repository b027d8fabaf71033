/*
 * ConfirmCancelDialog.dismiss calls onDismissed after closing; cancel and back never do.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

/**
 * Told when a ConfirmCancelDialog is dismissed through its confirm button.
 */
public abstract class DialogCallback
{
    public abstract void onDismissed();
}
