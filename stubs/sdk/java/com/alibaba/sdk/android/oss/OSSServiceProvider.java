// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
    private static final OSSService SERVICE = new OSSService();

    public static OSSService getService() { return SERVICE; }
}
