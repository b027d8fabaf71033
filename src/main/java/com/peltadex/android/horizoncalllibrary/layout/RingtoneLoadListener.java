/*
 * SoundPool load callback that plays the pre-ringtone once, at full volume on both channels, at
 * normal rate with no loop, when the loaded sample is that tone. Other samples are ignored, and
 * nothing happens while the shared pool is null; the play result is logged, and 0 means playback
 * failed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.media.SoundPool;

import com.peltadex.android.horizoncalllibrary.Session;

final class RingtoneLoadListener implements SoundPool.OnLoadCompleteListener {

    @Override
    public void onLoadComplete(SoundPool sp, int sampleId, int status) {

        if (CallActivity.soundPool == null) { return;}

        if (sampleId == CallActivity.preRingtoneSoundId) {
            int result = CallActivity.soundPool.play(CallActivity.preRingtoneSoundId,1.0f,1.0f,1,0,1.0f);
            Session.logError (CallActivity.TAG, "Playing pre-ringtone with result: "+result);
        }
    }

}
