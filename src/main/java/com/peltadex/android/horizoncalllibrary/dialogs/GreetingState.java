package com.peltadex.android.horizoncalllibrary.dialogs;

/**
 * Stages of a recording dialog: before the countdown, while recording, and after it stopped.
 */
enum GreetingState
{
    PreRecord, Recording, Confirming
}
