package com.mq511.pduser.tools;

import android.os.Environment;

import com.mq511.pduser.SysConstants;

import java.io.File;

/** Paths on the external storage. */
public class SDTool {

    private static final SDTool instance = new SDTool();

    public static SDTool getInstance() {
        return instance;
    }

    private String sdRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The full path of the given folder under the storage root, created when missing. */
    public String getSdFullPath(String relDir) {
        String path = sdRoot() + relDir;
        new File(path).mkdirs();
        return path;
    }

    /** The path of an image file in the app's image folder ("" gives the folder with its "/"). */
    public String getImgDir(String name) {
        return getSdFullPath(SysConstants.PATH_IMAGE) + name;
    }

    public boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
