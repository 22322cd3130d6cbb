// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

/** Reports a deletion. Called on a background thread. */
public interface DeleteCallback {
    void onSuccess(String objectKey);
    void onFailure(String objectKey, OSSException ossException);
}
