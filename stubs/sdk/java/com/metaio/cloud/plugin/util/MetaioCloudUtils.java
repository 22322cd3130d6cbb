// Stand-in for the Metaio cloud plugin (com.metaio.cloud.plugin.util.MetaioCloudUtils): see README.md, "Stand-ins".
package com.metaio.cloud.plugin.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MetaioCloudUtils {
    /** Compresses the bitmap into dir/filename (creating dir); recycles it after when asked. */
    public static boolean writeToFile(Bitmap bitmap, Bitmap.CompressFormat format, int quality,
                                      String dir, String filename, boolean recycle) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        boolean ok;
        try {
            FileOutputStream out = new FileOutputStream(new File(folder, filename));
            try {
                ok = bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            ok = false;
        }
        if (recycle) {
            bitmap.recycle();
        }
        return ok;
    }
}
