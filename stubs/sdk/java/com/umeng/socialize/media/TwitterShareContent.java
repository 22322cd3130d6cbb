// Stand-in for the Umeng share SDK (com.umeng.socialize): see README.md, "Stand-ins".
package com.umeng.socialize.media;

public class TwitterShareContent extends BaseShareContent {
}
