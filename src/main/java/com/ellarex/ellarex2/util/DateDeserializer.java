/*
 * Gson deserializer that turns API date values into Date: JSON numbers are taken as epoch
 * milliseconds, and strings are parsed in UTC with one of two patterns. Text that fits neither
 * pattern becomes a JsonParseException.
 */
package com.ellarex.ellarex2.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the API's dates: ISO 8601 text in UTC ("2017-03-01T12:00:00Z", milliseconds allowed) or
 * a number of milliseconds.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.getAsJsonPrimitive().isNumber()) {
            return new Date(json.getAsLong());
        }
        String text = json.getAsString();
        // A dot appears only before the fraction, so "2017-03-01T12:00:00.250Z" takes the .SSS
        // pattern; the trailing "Z" is ignored because parse(String) may stop before the end of
        // the text.
        String pattern = text.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new JsonParseException("Not a date: " + text, e);
        }
    }
}
