// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
package com.alibaba.sdk.android.oss.model;

/** Connection settings of the real service; the local store makes no connections. */
public class ClientConfiguration {
    public void setConnectTimeout(int millis) { }
    public void setSocketTimeout(int millis) { }
    public void setMaxConnections(int count) { }
}
