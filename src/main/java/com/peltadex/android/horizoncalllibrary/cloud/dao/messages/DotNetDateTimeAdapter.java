package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

import com.google.gson.ai;
import com.google.gson.c.a_2;
import com.google.gson.c.c_2;
import com.google.gson.c.d_2;

import java.io.IOException;
import java.util.Date;

/**
 * Reads dates sent as text containing epoch milliseconds.
 */
public class DotNetDateTimeAdapter extends ai<Date> {

    @Override
    public Date read(a_2 in) throws IOException {
        Date result = null;
        
        if (in.f() == c_2.NULL) {
            // A JSON null is consumed and yields a null Date.
            in.j();
        }
        else {
            String dotnetDate = in.h();
            // Drops every non-digit, so "/Date(1234)/" becomes 1234 milliseconds.
            dotnetDate = dotnetDate.replaceAll("[^0-9]", "");
            
            if (dotnetDate == null || dotnetDate.length() == 0) result = null;
            else {
                try {
                    result = new Date(Long.parseLong(dotnetDate));
                }
                catch (NumberFormatException ex) {
                    // Digit runs too long for a long give null instead of failing.
                    result = null;
                }
            }
        }
        
        return result;
    }

    @Override
    public void write(d_2 out, Date value) {
        //Writing is not supported; nothing is written
        
    }

}
