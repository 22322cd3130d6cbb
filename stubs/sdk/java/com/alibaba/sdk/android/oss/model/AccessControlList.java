// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList { PRIVATE, PUBLIC_READ, PUBLIC_READ_WRITE }
