/*
 * Stand-in for the Tencent GDT ad SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.qq.e.comm.util;

/** Error handed to onNoAD. */
public class AdError {
    private final String message;

    public AdError(int errorCode, String errorMsg) {
        this.message = errorCode + " " + errorMsg;
    }

    @Override
    public String toString() {
        return message;
    }
}
