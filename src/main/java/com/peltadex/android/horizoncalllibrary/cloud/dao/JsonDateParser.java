package com.peltadex.android.horizoncalllibrary.cloud.dao;

import com.google.gson.ab;
import com.google.gson.ac;
import com.google.gson.ad;
import com.google.gson.u;
import com.google.gson.v;
import com.google.gson.w;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Converts Date values to and from strings with millisecond precision and a numeric zone offset.
 */
public class JsonDateParser implements ad<Date>, v {

    private SimpleDateFormat dateFormat;

    public JsonDateParser() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // Output is always formatted in UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    @Override
    public w a(Date src, Type typeOfSrc, ac context) {
        String dateFormatAsString = dateFormat.format(src);
        return new ab(dateFormatAsString);
    }
    
    public Date parseDate(w json, Type typeOfT, u context) {
        // The offset in the text sets the instant, so this formatter's default zone does not shift
        // the result.
        String dateString = json.b();
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date d = null; 
        
        try { 
            d = format.parse(dateString); 
        } 
        catch (ParseException e) {}
        
        return d;
    }

    @Override
    public Object b(w json, Type typeOfT, u context) {
        return parseDate(json, typeOfT, context);
    }
}
