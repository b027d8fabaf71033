/*
 * Describes a node reply as callers see it: its outcome and status, whether to retry, its text
 * lines, timing and tariff coefficients. setKeepOpen is its only mutator.
 */
package com.peltadex.android.horizoncalllibrary.node;

import java.util.List;

public interface NodeState
{
    public boolean isSuccess();

    public String getMessage();

    public boolean isRetryable();
            
    public List<String> getLines();

    public long getExpiry();

    public long getStartTime();

    public int getErrorCode();

    public VoipCoefficients getPrimaryTariff();

    public VoipCoefficients getSecondaryTariff();

    public int getRetryCount();

    public long getDuration();

    public ResponseStatus getStatus();

    void setKeepOpen(boolean keepOpen);

}
