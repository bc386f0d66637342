package io.lanvivan.api;

import java.util.Map;

/**
 * Base of every API response. When a call fails, text holds the exception's message.
 */
public class BaseApi {

    /**
     * Headers added to every request; null adds none.
     */
    public static Map<String, String> extraHeaders;

    public String text;
}
