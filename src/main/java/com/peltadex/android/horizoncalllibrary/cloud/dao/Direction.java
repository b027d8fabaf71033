/*
 * Declaration order follows the stored codes 0 to 4 named in the type's comment, with Unknown last
 * for every other code.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao;

/**
 * Direction of a message sent to the web client. The stored direction codes 0-4 map to In, Out,
 * InSms, OutSms and System in that order; any other code is Unknown.
 */
public enum Direction {
    In,
    Out,
    InSms,
    OutSms,
    System,
    Unknown
}
