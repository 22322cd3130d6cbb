// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
// Upload copies the local file into the bucket folder and download copies the object out, each on
// a background thread, reporting progress per 64 KB, then success or failure.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.util.OSSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSFile {
    private final OSSBucket bucket;
    private final String objectKey;
    private File uploadFile;

    public OSSFile(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    /**
     * contentType is ignored here, while the SDK's OSSFile keeps it and sends it as the uploaded
     * object's content type.
     */
    public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        uploadFile = file;
    }

    public void uploadInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (uploadFile == null) {
                        throw new FileNotFoundException("no upload file set for " + objectKey);
                    }
                    copy(uploadFile, bucket.objectFile(objectKey), new Progress() {
                        public void onProgress(int done, int total) { callback.onProgress(objectKey, done, total); }
                    });
                    OSSLog.logD("uploaded " + objectKey);
                    callback.onSuccess(objectKey);
                } catch (IOException e) {
                    callback.onFailure(objectKey, new OSSException("upload of " + objectKey + " failed", e));
                }
            }
        }).start();
    }

    public void downloadToInBackground(final String savePath, final GetFileCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File object = bucket.objectFile(objectKey);
                    if (!object.isFile()) {
                        throw new FileNotFoundException("no such object: " + objectKey);
                    }
                    copy(object, new File(savePath), new Progress() {
                        public void onProgress(int done, int total) { callback.onProgress(objectKey, done, total); }
                    });
                    OSSLog.logD("downloaded " + objectKey);
                    callback.onSuccess(objectKey, savePath);
                } catch (IOException e) {
                    callback.onFailure(objectKey, new OSSException("download of " + objectKey + " failed", e));
                }
            }
        }).start();
    }

    private interface Progress {
        void onProgress(int done, int total);
    }

    private static void copy(File from, File to, Progress progress) throws IOException {
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        int total = (int) from.length();
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[64 * 1024];
            int done = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                progress.onProgress(done, total);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
