package com.peltadex.android.horizoncalllibrary.message;

import java.util.HashMap;
import java.util.Map;

/**
 * The MessageType enum, the type codes of the message elements.
 */
public enum MessageType
{

    /**
     * The Text.
     */
    Text((byte) 0x00),
    /**
     * The Voice mail.
     */
    VoiceMail((byte) 0x01),
    /**
     * The Sms.
     */
    Sms((byte) 0x02),
    /**
     * The Jpeg.
     */
    Jpeg((byte) 0x03),
    /**
     * The Png.
     */
    Png((byte) 0x04),
    /**
     * The Mp4.
     */
    Mp4((byte) 0x05),
    /**
     * The From.
     */
    From((byte) 0x06),
    /**
     * The Duration.
     */
    Duration((byte) 0x07),
    /**
     * The FileName
     */
    FileName((byte) 0x08),
    /**
     * The Binary.
     */
    Binary((byte) 0x09),
    /**
     * The Credit refresh.
     */
    CreditRefresh((byte) 0x0A),
    /**
     * The Credit update.
     */
    CreditUpdate((byte) 0x0B),
    /**
     * The Credit transfer.
     */
    CreditTransfer((byte) 0x0C),
    /**
     * Text payload styling.
     */
    Style((byte) 0x0D),
    /**
     * The Group management.
     */
    GroupManagement((byte) 0x0E),
    /**
     * The Byte flag_1.
     */
    ByteFlag_1((byte) 0x0F),
    /**
     * Request acknowledgment
     */
    RequestAck((byte) 0x10),
    /**
     * Receipt
     */
    Receipt((byte) 0x11),
    /**
     * The Carbon copy.
     */
    CarbonCopy((byte) 0x12),
    /**
     * The Gps coords.
     */
    GpsCoords((byte) 0x13),
    /**
     * The Advert.
     */
    Advert((byte) 0x14),
    /**
     * Group Details
     */
    GroupDetails((byte) 0x15),
    /**
     * Meta Data
     */
    MetaData((byte) 0x16),
    /**
     * Typing or Seen
     */
    TypingOrSeen((byte) 0x17),
    /**
     * Recall Message
     */
    RecallMessage((byte) 0x18),
    /**
     * The EmailTo.
     */
    EmailTo((byte) 0x19),
    /**
     * The EmailSubject.
     */
    EmailSubject((byte) 0x1A),
    /**
     * The EmailFrom.
     */
    EmailFrom((byte) 0x1B),
    /**
     * The Meta Data Request.
     */
    MetaDataRequest((byte) 0x1C),
    /**
     * The Caller ID
     */
    CallerId((byte) 0x1D),
    /**
     * The Voice Mail Greeting
     */
    VoiceMailGreeting((byte) 0x1E),

    /**
     * The Progress Media
     */
    ProgressMedia((byte) 0x1F),

    /**
     * The Mp3.
     */
    Mp3((byte) 0x20),

    /**
     * A New Joiner
     */
    NewJoiner((byte) 0x21),

    /**
     * Generic data update
     */
    GenericDataUpdate((byte) 0x22),

    /**
     * Sticker
     */
    Sticker((byte) 0x23),

    /**
     * Screenshot
     */
    Screenshot((byte) 0x24),

    /**
     * Incoming Call
     */
    IncomingCall((byte) 0x25),

    /**
     * Encryption Key
     */
    EncryptionKey((byte) 0x26),

    /**
     * Incoming Conference Call
     */
    IncomingConference((byte) 0x27),

    /**
     * Encrypted
     */
    Encrypted((byte) 0x28),

    /**
     * Time to live.
     */
    TimeToLive((byte) 0x29),

    /**
     * New item
     */
    NewItem((byte) 0x2A),

    /**
     * The Giphy.
     */
    Giphy((byte) 0x2B),

    /**
     * Returned by fromCode for any code that is not listed above.
     */
    Unknown((byte) 0x7F);

    /**
     * Filled once in the static block from values(), so each code must stay unique; a duplicate
     * code would make the later constant replace the earlier one in the map.
     */
    private static final Map<Byte, MessageType> BY_CODE = new HashMap<Byte, MessageType>();

    private final byte code;

    /**
     * Runs after all constants are built, because enum constants are created before the other
     * static initializers of the enum.
     */
    static
    {
        for (MessageType e : MessageType.values())
        {
            BY_CODE.put(e.getCode(), e);
        }
    }

    private MessageType(byte code)
    {
        this.code = code;
    }

    /**
     * Gets the message type from the code system.
     *
     * @param code the code
     * @return the message type
     */
    public static MessageType fromCode(byte code)
    {
        MessageType result = BY_CODE.get(code);
        if (result == null)
        {
            return MessageType.Unknown;
        }
        return result;
    }

    /**
     * Gets the code.
     *
     * @return the code
     */
    public byte getCode()
    {
        return code;
    }

}
