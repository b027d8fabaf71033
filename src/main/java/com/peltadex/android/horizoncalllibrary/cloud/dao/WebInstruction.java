/*
 * Fixed set of three instruction constants, in declaration order.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao;

public enum WebInstruction {
    Initialise,
    GetConversation,
    NewMessage
}
