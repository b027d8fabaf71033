/*
 * Writes one command byte (4) on the socket it is given, for CallSignaling.sendBusy, and returns
 * 200 if the byte was written or 6 otherwise.
 */
package com.peltadex.android.horizoncalllibrary.signaling;

import com.peltadex.android.horizoncalllibrary.Session;

import java.util.concurrent.Callable;

class BusyTask implements Callable<Integer>
{
    final CallSignaling owner;
    final TcpConnection socket;

    BusyTask(CallSignaling owner, TcpConnection socket)
    {
        this.owner = owner;
        this.socket = socket;
    }

    @Override
    public Integer call()
    {
        try
        {
            // Send Busy
            if (socket != null)
            {
                socket.writeByte((byte) 4);
                return 200;
            }

        }
        catch (Exception ex)
        {
            Session.logError(CallSignaling.TAG, "SendBusy", ex);
        }
        finally
        {
            // This also runs after return 200, so the socket is closed on every path and cannot be
            // used again.
            if ( socket != null ) socket.close();
        }

        return 6; // Fail
    }
}
