// Stand-in for the Umeng share SDK (com.umeng.socialize): see README.md, "Stand-ins".
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
