/*
 * Empty subclass that reuses the Umeng WeChat callback activity unchanged.
 */
package com.mq511.pduser.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
