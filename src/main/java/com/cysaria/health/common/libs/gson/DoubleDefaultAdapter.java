/*
 * Gson deserializer for Double that turns the empty string, the text "null" or anything it cannot
 * parse into 0.0 instead of failing.
 */
package com.cysaria.health.common.libs.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Double/double 解析: 服务器返回 "" 、"null" 或非数字时取默认值 0.0
 */
public class DoubleDefaultAdapter implements JsonDeserializer<Double> {

    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            String value = json.getAsString();
            if ("".equals(value) || "null".equals(value)) {
                return 0d;
            }
            // A string such as "abc" makes this throw NumberFormatException, and a JSON null or
            // object already throws UnsupportedOperationException at getAsString; the catch maps
            // both to 0.0.
            return json.getAsDouble();
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
            return 0d;
        }
    }
}
