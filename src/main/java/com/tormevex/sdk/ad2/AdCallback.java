package com.tormevex.sdk.ad2;

/**
 * The parser for requests whose callback wants the response body itself.
 */
public class AdCallback extends BaseParser<String> {
    @Override
    public Object parse(Object json) {
        return json == null ? null : json.toString();
    }
}
