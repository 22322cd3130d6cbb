package com.mq511.pduser.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.FileOutputStream;

public class ImageTools {

    /** Decode options for the app's pictures: RGB_565. */
    public static BitmapFactory.Options getBitmapOption() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /** Frees the bitmap the view shows. */
    public static void recycleImage(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Writes a copy of the image at src to dst (named dstName), scaled so that its longer side is at
     * most size pixels. Returns whether the copy was written.
     */
    public static boolean saveBigImgToSmall(String src, String dst, String dstName, int size) {
        Bitmap big = BitmapFactory.decodeFile(src, getBitmapOption());
        if (big == null) {
            return false;
        }
        float scale = Math.min(1f, (float) size / Math.max(big.getWidth(), big.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(big, Math.max(1, Math.round(big.getWidth() * scale)),
                Math.max(1, Math.round(big.getHeight() * scale)), true);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            return small.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogUtils.e("pduser", "saveBigImgToSmall " + dstName + ": " + e);
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
