/*
 * Stand-in for the Tencent GDT ad SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.qq.e.ads.banner;

/** Banner size; the stand-in draws every size the same way. */
public enum ADSize {
    BANNER
}
