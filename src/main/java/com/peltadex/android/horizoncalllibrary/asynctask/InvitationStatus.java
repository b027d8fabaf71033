package com.peltadex.android.horizoncalllibrary.asynctask;

/**
 * Codes match the InvitationStatus integer returned in the invite reply.
 */
public enum InvitationStatus {
    Cancelled (0), Pending (1), Accepted (2), Rejected (3);
    
    private final int code;
    
    InvitationStatus(int code) {
        this.code = code;
    }
    
    /**
     * 
     * @return the code
     */
    public int getCode()
    {
        return code;
    }
}
