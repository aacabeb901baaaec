/*
 * Stand-in for the Pangle (ByteDance open ad) SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.bytedance.sdk.openadsdk;

/** Holds the dislike callback type. */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
