/*
 * Builds a Gson that reads Calendar values through JsonCalendar and Date values through
 * DateDeserializer. DateDeserializer reads the JSON number as epoch milliseconds and returns that
 * instant moved eight hours later.
 */
package com.prilano.BigBoss.connection;

import com.prilano.BigBoss.connection.CustomParser.JsonCalendar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class GsonUtil {
    public static Gson newInstance(){
        return new GsonBuilder().registerTypeHierarchyAdapter(Calendar.class, new JsonCalendar())
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .setDateFormat(DateFormat.LONG)
                .create();
    }

    public static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            Calendar cal = Calendar.getInstance();
            // The element must be a numeric primitive. For example, 0 becomes the epoch plus 8
            // hours, which is 28,800,000 ms.
            cal.setTimeInMillis(json.getAsJsonPrimitive()
                    .getAsLong());
            // shift returned date time by +8 hours
            cal.add(Calendar.HOUR,8);
            return cal.getTime();
        }
    }
}
