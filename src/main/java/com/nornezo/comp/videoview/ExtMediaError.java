/*
 * Declares a single integer error code constant, 261, for media errors.
 */
package com.nornezo.comp.videoview;

public class ExtMediaError {
    // 扩展错误码
    public final static int MAGIC_BOX_M16C_261 = 261;
}
