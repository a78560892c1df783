/*
 * Holds Gson adapters for custom types. JsonCalendar turns a Calendar into a single JSON number of
 * epoch milliseconds and back. It takes effect only once it is registered with a GsonBuilder for
 * Calendar.
 */
package com.prilano.BigBoss.connection;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Calendar;

public class CustomParser {

    /**
     * Writes and reads a Calendar as epoch milliseconds.
     */
    public static class JsonCalendar implements JsonSerializer<Calendar>, JsonDeserializer<Calendar> {
        @Override
        public JsonElement serialize(Calendar src, Type typeOfSrc, JsonSerializationContext context) {
            // Only the instant is written, so the Calendar's time zone and locale are lost. Two
            // Calendars in different zones at the same moment give the same number.
            return new JsonPrimitive(src.getTimeInMillis());
        }

        @Override
        public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // The result uses the device's default zone and locale, whatever the writer used. A
            // non-primitive or non-numeric value makes the get calls throw rather than return a
            // value.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(json.getAsJsonPrimitive().getAsLong());
            return cal;
        }
    }
}
