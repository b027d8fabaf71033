/*
 * Step that toggleRecording and onConfirm in GreetingRecordDialog act on; the steps only move
 * forward, never back.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

/**
 * Steps of recording a greeting: before the countdown, while recording, then waiting for the user
 * to keep or discard the recording.
 */
enum GreetingState {
    PreRecord,
    Recording,
    Confirming
}
