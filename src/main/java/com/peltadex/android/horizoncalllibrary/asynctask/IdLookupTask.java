/*
 * Looks up record ids in the background for the first of several alias numbers that ClientRouting
 * recognizes, converting each alias to a user ext before querying. It returns null without any
 * lookup when online-status sharing is off, the session is a speaker, or no ids were given. When
 * every lookup fails, it publishes a "Failed" progress value.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.signaling.ClientRouting;

public class IdLookupTask extends SafeAsyncTask<Void, String, long[]>
{
    /** The ids. */
    protected Long[]        ids;
    
    /**
     * Instantiates a new id lookup task.
     *
     * @param ids the ids
     */
    public IdLookupTask(Long ...ids)
    {
        this.ids = ids;
    }
    
    /**
     * Looks up the record ids for the first id that yields a result.
     *
     * @param params the params
     * @return the record ids, or null
     */
    protected long[] lookupIds(Void... params)
    {
        // This local array shadows the field; this.ids is the input list.
        long[] ids = null;
        
        if (!UserSettingsStore.getBoolean(SettingKey.ShareOnlineStatus) || Session.isSpeaker || this.ids == null || this.ids.length == 0)
        {
            return ids;
        }
        
        // Null entries are skipped, and the first non-null answer ends the loop. For {null, 5, 7},
        // alias 5 is queried first, and 7 only if 5 yields null.
        for (int i = 0; i < this.ids.length; i++)
        {
            if(this.ids[i] == null)
            {
                continue;
            }
            Long extId = Session.getUserExtForAlias(this.ids[i]);
            ids = ClientRouting.getRecordIds(new Long[] { extId });
            if(ids != null)
            {
                break;
            }
        }

        if(ids == null)
        {
            publishProgress("Failed");
        }
        
        return ids;
    }

    @Override
    protected long[] doInBackground(Void... params)
    {
        return lookupIds(params);
    }

}
