/*
 * Assorted helpers: screen width and dp conversion passed on to DensityTool, scaling a bitmap to
 * the screen width, a booking-state label lookup, a null-to-empty conversion, and an MD5 check.
 * The MD5 is taken over the random in MyApplication, the value HttpUtils stores after each
 * successful reply.
 */
package com.mq511.pduser.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;

import java.security.MessageDigest;

public class SysUtils {

    public static int getScreenWidth(Context context) {
        return DensityTool.getScreenWidth(context);
    }

    public static int dip2px(Context context, float dip) {
        return DensityTool.dipTopx(context, dip);
    }

    /** The bitmap scaled to the screen's width, keeping its aspect ratio. */
    public static Bitmap adaptive(Context context, Bitmap bitmap) {
        int width = getScreenWidth(context);
        // The height keeps the aspect ratio: a 400x300 bitmap on a screen 1080 pixels wide becomes
        // 1080x810. Math.max keeps the height at least 1 pixel for very wide, flat images.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The label of a booking's state. */
    public static String getOrderState(String state) {
        // A String switch throws NullPointerException on null, so state must not be null. Codes
        // outside "1" to "6" give the unknown-state label.
        switch (state) {
            case "1": return "等待商家接受";
            case "2": return "商家已接受";
            case "3": return "商家未响应";
            case "4": return "商家已拒绝";
            case "5": return "等待确认消费";
            case "6": return "消费成功";
            default: return "未知状态";
        }
    }

    public static String nullToString(String s) {
        return s == null ? "" : s;
    }

    /** The request's check: the MD5 (hex) of the last random the server sent. */
    public static String md5Random() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(MyApplication.getInstance().getRandom().getBytes(SysConstants.CHARSET));
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so the result is always 32
            // characters long.
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as an unsupported charset or a null random, comes out as an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
