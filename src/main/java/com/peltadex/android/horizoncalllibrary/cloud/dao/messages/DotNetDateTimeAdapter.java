/*
 * Gson type adapter that turns a JSON string holding epoch milliseconds into a Date and back, and
 * maps JSON null to a null Date in both directions.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Reads and writes dates as text containing epoch milliseconds, "/Date(1234)/".
 */
public class DotNetDateTimeAdapter extends TypeAdapter<Date> {

    @Override
    public Date read(JsonReader in) throws IOException {
        Date result = null;
        
        if (in.peek() == JsonToken.NULL) {
            // The null token must be consumed so the reader moves past it.
            in.nextNull();
        }
        else {
            String dotnetDate = in.nextString();
            // Keeps only digits, so "/Date(1234)/" becomes "1234", and text with no digits becomes
            // empty, which yields null.
            dotnetDate = dotnetDate.replaceAll("[^0-9]", "");
            
            if (dotnetDate == null || dotnetDate.length() == 0) result = null;
            else {
                try {
                    result = new Date(Long.parseLong(dotnetDate));
                }
                catch (NumberFormatException ex) {
                    result = null;
                }
            }
        }
        
        return result;
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        // written in the form read above
        out.value(value == null ? null : "/Date(" + value.getTime() + ")/");
    }

}
