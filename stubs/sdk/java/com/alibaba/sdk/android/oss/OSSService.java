// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
// Objects are kept as files under a local folder, the system property pduser.oss.dir
// (default: java.io.tmpdir/pduser-oss), as <dir>/<bucket>/<objectKey>. Host, ACL, signing,
// clock and connection settings belong to the real service and are accepted and not used.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class OSSService {
    OSSService() { }

    public void setApplicationContext(Context context) { }
    public void setGlobalDefaultHostId(String hostId) { }
    public void setGlobalDefaultACL(AccessControlList acl) { }
    public void setAuthenticationType(AuthenticationType type) { }
    public void setGlobalDefaultTokenGenerator(TokenGenerator generator) { }
    public void setCustomStandardTimeWithEpochSec(long epochSec) { }
    public void setClientConfiguration(ClientConfiguration configuration) { }

    public OSSBucket getOssBucket(String bucketName) {
        File root = new File(System.getProperty("pduser.oss.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "pduser-oss"));
        return new OSSBucket(bucketName, new File(root, bucketName));
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) { return new OSSFile(bucket, objectKey); }

    public OSSData getOssData(OSSBucket bucket, String objectKey) { return new OSSData(bucket, objectKey); }
}
