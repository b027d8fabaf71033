/*
 * Wraps one Gson instance that has a Date adapter. Every Date field of a message, such as
 * TypingOrSeen.time, is written and read in the Web Client's date form; other types use Gson's
 * defaults.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Converts Web Client messages to and from JSON, dates in the .NET form the Web Client uses.
 */
public class JsonConverter {
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DotNetDateTimeAdapter()).create();

    public String toJson(Object message) {
        return gson.toJson(message);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
