// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
package com.alibaba.sdk.android.oss.storage;

import java.io.File;

/** A bucket: its name and the local folder that holds its objects. */
public class OSSBucket {
    private final String bucketName;
    private final File folder;

    public OSSBucket(String bucketName, File folder) {
        this.bucketName = bucketName;
        this.folder = folder;
    }

    public String getBucketName() { return bucketName; }

    File objectFile(String objectKey) { return new File(folder, objectKey); }
}
