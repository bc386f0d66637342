/*
 * Chooses how response JSON becomes an object: a parser registered for the class in map wins,
 * otherwise a new DefaultParser is made.
 */
package io.lanvivan.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiParser {
    public abstract <T> T parse(Class<T> t, String json);
    public static Map<Class, ApiParser> map = new HashMap<Class, ApiParser>();

    static public ApiParser getParser(Class clazz){
        if (map.containsKey(clazz)) {
            return map.get(clazz);
        } else {
            return new DefaultParser();
        }
    }

    protected static Gson gson() {
        // Java field names map to snake_case JSON keys, e.g. key "user_name" fills field userName;
        // each call builds a new Gson.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }
}
