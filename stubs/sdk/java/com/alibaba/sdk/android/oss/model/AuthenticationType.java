// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType { ORIGIN_AKSK, FEDERATION_TOKEN }
