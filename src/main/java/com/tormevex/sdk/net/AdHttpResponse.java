package com.tormevex.sdk.net;

/**
 * What HttpClient hands to a request's callback.
 */
public class AdHttpResponse {
    /**
     * The code the caller gave the request, so one callback can tell its requests apart.
     */
    public int code;
    /**
     * The parser's result; null on failure.
     */
    public Object data;
    public String body;
    /**
     * Set on failure.
     */
    public ResponseError error;

    public static class ResponseError {
        public int status;
        public String message;

        public ResponseError(int status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    public interface AdHttpCallback {
        void onSuccess(Object response);

        void onFailure(Object response);
    }
}
