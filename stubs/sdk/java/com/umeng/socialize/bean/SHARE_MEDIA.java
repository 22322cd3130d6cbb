// Stand-in for the Umeng share SDK (com.umeng.socialize): see README.md, "Stand-ins".
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { WEIXIN, WEIXIN_CIRCLE }
