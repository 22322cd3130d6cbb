// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
package com.alibaba.sdk.android.oss.model;

/** Signs a request from its parts. */
public interface TokenGenerator {
    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
