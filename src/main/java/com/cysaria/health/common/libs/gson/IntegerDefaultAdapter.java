/*
 * Gson deserializer for Integer that yields 0 for the empty string, the text "null" or any value
 * it cannot read as an int.
 */
package com.cysaria.health.common.libs.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Integer/int 解析: 服务器返回 "" 、"null" 或非数字时取默认值 0
 */
public class IntegerDefaultAdapter implements JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            String value = json.getAsString();
            if ("".equals(value) || "null".equals(value)) {
                return 0;
            }
            // A numeric 3.7 is truncated to 3, while a quoted "3.7" fails integer parsing and
            // falls through to 0.
            return json.getAsInt();
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
            return 0;
        }
    }
}
