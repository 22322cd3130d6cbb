// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

/** Reports an upload. Called on a background thread. */
public interface SaveCallback {
    void onSuccess(String objectKey);
    void onFailure(String objectKey, OSSException ossException);
    void onProgress(String objectKey, int byteCount, int totalSize);
}
