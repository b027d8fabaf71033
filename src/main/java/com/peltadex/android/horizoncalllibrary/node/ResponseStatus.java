/*
 * Lists the node status codes, each with a signed byte code, a failure flag and a string resource
 * id for a user-visible message. fromCode turns a received byte into a constant, getMessage loads
 * the text through an Activity, and isFailure tells callers whether the status is an error.
 * Several constants share a byte code, and that affects which one a lookup returns.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;

public enum ResponseStatus {
    /**
     * The codes 3, 4 and 11 each belong to two constants: ReservedLine and WrongPin, Reserved and
     * Busy, and AckTyping and NoRouteLocal.
     */
    VlaMode((byte)0, false, 0), OK((byte)-56, false, 0), OK_ExtraCost((byte)-55, false, 0), Rereoute((byte)1, false, 0), ReservedPhone((byte)2, false, 0), ReservedLine((byte)3, false, 0), WrongPin((byte)3, true, StringResourceIds.Error_Wrong_PIN),
    Reserved((byte)4, false, 0), Busy((byte)4, true, StringResourceIds.Error_Busy), NotReserved((byte)5, false, 0), Cancel((byte)6, false, StringResourceIds.Error_Cancel), No((byte)7, false, 0), Ack((byte)8, false, 0), RetryLater((byte)9, false, 0), AckSeen((byte)10, false, 0), AckTyping((byte)11, false, 0),
    NoRouteLocal((byte)11, false, 0), CloseSocket((byte)12, false, 0), KeepOpen((byte)13, false, 0), ReserveBusy((byte)14, false, StringResourceIds.Error_Busy),

    OutOfCredit((byte)23, true, StringResourceIds.Error_Out_Of_Credit), Error((byte)-1, true, StringResourceIds.Error_Cannot_Connect), InvalidSignature((byte)-2, true, StringResourceIds.Error_Cannot_Connect), WrongVersion((byte)-3, true, StringResourceIds.Error_Wrong_Version), UnknownInstruction(
            (byte)-4, true, StringResourceIds.Error_Wrong_Request), InvalidHeader((byte)-5, true, StringResourceIds.Error_Server_Error), GenericDataTooBig((byte)-6, true, StringResourceIds.Error_Server_Error), DatabaseError((byte)-7, true, StringResourceIds.Error_Server_Error), NoRoute(
            (byte)-8, true, 0), None((byte)-9, true, 0), SocketError((byte)-10, true, StringResourceIds.Error_Network_Error), NoCredit((byte)-11, true, StringResourceIds.Error_Out_Of_Credit), Unknown((byte)-12, true, 0), NotConnected((byte)-13, true, StringResourceIds.Error_No_Connection), NotFound(
            (byte)-14, true, StringResourceIds.Error_Not_Found), IpOutOfRange((byte)-15, true, StringResourceIds.Error_Wrong_IP), NoBillingId((byte)-16, true, StringResourceIds.Error_Wrong_Billing_Id), InvalidBillingId((byte)-17, true, StringResourceIds.Error_Invalid_Billing_Id), NotAvailable(
            (byte)-18, true, StringResourceIds.Error_Not_Available), NoAnswer((byte)-19, true, StringResourceIds.Error_No_Answer),

    InsufficientCreditExpired((byte)-24, true, StringResourceIds.Error_Credit_Expired),

    DailyLimitExceeded((byte)-25, true, StringResourceIds.Error_Daily_Limit_Exceeded),

    AccountInUse((byte)-26, true, StringResourceIds.Error_Account_In_Use);

    private final byte code;
    private boolean failure;
    /**
     * Zero means the status has no message text, and getMessage then returns an empty string.
     */
    private int messageResId;

    private ResponseStatus(byte code, boolean failure, int messageResId)
    {
        this.code = code;
        this.failure = failure;
        this.messageResId = messageResId;
    }

    /**
     * The scan runs in declaration order and returns the first match, so byte 3 gives
     * ReservedLine, 4 gives Reserved and 11 gives AckTyping. WrongPin, Busy and NoRouteLocal are
     * therefore never returned from a byte. A byte with no match, for example 50, falls back to
     * Unknown, whose own code is -12.
     */
    public static ResponseStatus fromCode(byte code)
    {
        for (int i = 0; i < ResponseStatus.values().length; i++)
        {
            if (ResponseStatus.values()[i].getCode() == code) { return ResponseStatus.values()[i]; }
        }
        return Unknown;
    }

    public byte getCode()
    {
        return code;
    }

    public String getMessage(Activity context)
    {
        // Both a missing resource id and a null context give an empty string rather than throwing.
        return messageResId != 0 && context != null ? context.getString(messageResId) : "";
    }

    public boolean isFailure()
    {
        return failure;
    }
}
