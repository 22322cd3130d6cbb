// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;

/** An object handled as data; only deletion is used. */
public class OSSData {
    private final OSSBucket bucket;
    private final String objectKey;

    public OSSData(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    /** Deletes the object on a background thread; a missing object is a failure. */
    public void deleteInBackground(final DeleteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = bucket.objectFile(objectKey);
                if (file.isFile() && file.delete()) {
                    callback.onSuccess(objectKey);
                } else {
                    callback.onFailure(objectKey, new OSSException("no such object: " + objectKey, null));
                }
            }
        }).start();
    }
}
