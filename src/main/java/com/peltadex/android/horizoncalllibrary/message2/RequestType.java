/*
 * Lists the admin operations, each with a numeric code string that AdminRequest sends as its first
 * parameter and a value string. Two lookup maps are built once when the enum loads.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import java.util.HashMap;
import java.util.Map;

/**
 * Used so it can be easily determined what type of admin information is being requested.
 */
public enum RequestType {
    /**
     * Used to enable or disable voicemail
     */
    ToggleVoicemailBoxEnabled("111", "0"),
    /**
     * Used to send the error log to the server.
     */
    ReportError("112", "0"),
    /**
     * Used to send the Usage Statistics to the server.
     */
    RecordStatistics("113", "0"),
    /**
     * Looks up a user ext
     */
    UserExtLookup("114", "0"),
    /**
     * Member-get-member request
     */
    MemberGetMember("115", "0"),
    /**
     * Verifies the terminal's PIN
     */
    VerifyPin("116", "0"),
    /**
     * Submits the document ID
     */
    SubmitDocumentId("117", "0"),
    /**
     * Send a string request for the credit refresh information
     */
    CreditRefresh("118", "0"),
    /**
     * Send a string request for the local agents list
     */
    GetLocalAgents("119", "0"),
    /**
     * Send a string request for an ethereum rate
     */
    GetEthereumRate("120", "0"),
    /**
     * Send a string request for creating an ethereum contract
     */
    CreateEthereumContract("121", "0"),
    /**
     * Send Myner statistics to admin
     */
    SubmitMynerStatistics("122", "0"),
    /**
     * Send a string request for a Myner payout
     */
    RequestMynerPayout("123", "0"),
    /**
     * Send a string request for Myner statistics
     */
    RequestMynerStatistics("124", "0"),
    /**
     * Send a string request for running a Myner command
     */
    CommandMyner("125", "0"),
    /**
     * User wants to send a SimLink request
     */
    RequestSimLink("126", "0"),
    /**
     * User wants to activate a SimLink
     */
    ActivateSimLink("127", "0"),
    /**
     * Used for unknown AdminCode
     */
    Unknown("", "");


    private static final String logTag = RequestType.class.getName();
    /**
     * Holds every code once; Unknown is stored under the empty string.
     */
    private static final Map<String, RequestType> codeMap = new HashMap<String, RequestType>();
    /**
     * Every constant except Unknown has the value "0", so later puts overwrite earlier ones. This
     * map ends with only two entries: "0" to ActivateSimLink and the empty string to Unknown.
     */
    private static final Map<String, RequestType> valueMap = new HashMap<String, RequestType>();

    static {
        // Runs after all constants exist, since enum constants are created before the static
        // block. values() returns them in declaration order, which decides which duplicate wins.
        for (RequestType code : RequestType.values()) {
            codeMap.put(code.getCode(), code);
        }
        for (RequestType code : RequestType.values()) {
            valueMap.put(code.getValue(), code);
        }
    }

    private final String code;
    private final String value;

    RequestType(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * The string representation of the request type.
     */
    public String getCode() {
        // The code is sent as text bytes, so "114" becomes three bytes, not a number.
        return code;
    }

    public String getValue() {
        return value;
    }
}
