/*
 * Starts the rotate animation on the task's synchronize button, posted through runOnUiThread so
 * the view is animated on the UI thread.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

class AnimationRunnable implements Runnable
{
    final ContactsCheckerTask checker;
    AnimationRunnable(final ContactsCheckerTask task)
    {
        this.checker = task;
    }

    @Override
    public void run()
    {
        checker.synchronizeButton.startAnimation(checker.rotateAnimation);
    }

}
