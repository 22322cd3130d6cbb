// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

/** Reports a download to a file. Called on a background thread. */
public interface GetFileCallback {
    void onSuccess(String objectKey, String filePath);
    void onFailure(String objectKey, OSSException ossException);
    void onProgress(String objectKey, int byteCount, int totalSize);
}
