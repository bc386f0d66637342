/*
 * Turns JSON into the requested class with the shared Gson settings and returns null on any
 * failure.
 */
package io.lanvivan.api;

public class DefaultParser extends ApiParser {
    @Override
    public <T> T parse(Class<T> t, String json) {
        try {
            return gson().fromJson(json, t);
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }
}
