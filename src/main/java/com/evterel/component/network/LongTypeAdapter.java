/*
 * Gson adapter for Long that reads empty strings and the text "null" as 0 and otherwise parses the
 * element as a long; values are serialized back as plain JSON numbers.
 */
package com.evterel.component.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Description: 处理Long类传为空getAsLong()异常的问题<p/>
 */

public class LongTypeAdapter implements JsonDeserializer<Long>, JsonSerializer<Long> {

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseLong(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeLong(src, typeOfSrc, context);
    }

    public Long parseLong(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // getAsString throws for elements with no string form, such as objects; that exception
            // is swallowed and parsing falls through to getAsLong. Example: "42" or 42 yields 42.
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {// 定义为long类型,如果后台返回""或者null,则返回0
                return 0L;
            }
        } catch (Exception ignore) {

        }
        try {
            return json.getAsLong();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serializeLong(Long src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
