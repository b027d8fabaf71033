/*
 * Lists the numeric codes written as the 4-byte type field at the start of every request body,
 * each also kept as a little-endian byte copy.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public enum MessageType {
    Register(1),
    RegisterRefresh(2),
    PutSms(3),
    Unregister(4),
    CheckIfRegistered(5),
    Route(6),
    /**
     * Not a standalone type: Request ORs this into another code to set the top bit, so a rerouted
     * Admin message is sent as -2147483648 + 10000 = -2147473648.
     */
    ReroutedFlag(Integer.MIN_VALUE),
    ReplyMessageOutOfDate(7),
    PushDataTerminal(8),
    PushAck(9),
    CloseSocket(12),
    KeepOpen(13),
    PutDataMessage(15),
    GetDataMessage(16),
    ReadReceipt(17),
    ReversePing(18),
    CheckUserExt(20),
    AlertEvent(21),
    Surf(22),
    ClientJoinConferencePhone(24),
    ClientJoinConferenceLine(25),
    SecureChat(26),
    GetAdditionalCredit(27),
    SecureChatLine(28),
    Transfer(29),
    TransferLine(30),


    AdminTerminal(60),

    Error(-1),
    WrongSignature(-2),

    Admin(10000),
    None(10001);


    private final int code;
    private final byte[] bytes;

    MessageType(int code) {
        this.code = code;
        bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(code).array();


    }

    public int getCode() {
        return code;
    }
}
