/*
 * Converts java.util.Date values to and from JSON strings for Gson, using one pattern with
 * milliseconds and a numeric zone offset. serialize formats through the shared instance formatter
 * fixed to UTC, so its output ends in +0000. deserialize hands off to parseDate, which builds a
 * fresh formatter on each call and yields null when the text does not match.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class JsonDateParser implements JsonSerializer<Date>, JsonDeserializer {

    private SimpleDateFormat dateFormat;

    public JsonDateParser() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        String dateFormatAsString = dateFormat.format(src);
        return new JsonPrimitive(dateFormatAsString);
    }
    
    public Date parseDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String dateString = json.getAsString();
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date d = null; 
        
        try { 
            d = format.parse(dateString); 
        } 
        catch (ParseException e) {}
        
        // Null when the text does not fit the pattern, because the ParseException is swallowed;
        // the offset written in the text fixes the instant, so this formatter's own zone does not
        // change the result.
        return d;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseDate(json, typeOfT, context);
    }
}
