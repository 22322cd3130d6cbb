/*
 * Receives the push SDK's broadcasts and branches on the integer "action" extra. A payload message
 * is acknowledged through sendFeedbackMessage and appended to payloadData. It is then parsed as
 * JSON: shop_id is passed to the opened activity, and p_id selects which activity opens. A
 * client-id message hands a non-empty cid to NetSubmit_1053, whose callbacks only log. 10006 is
 * ignored and any other action is logged.
 */
package com.mq511.pduser.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.mq511.pduser.atys.shop.ActivityShopOrder;
import com.mq511.pduser.atys.user.ActivityAppointConsume;
import com.mq511.pduser.net.NetSubmit_1053;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;

import org.json.JSONObject;

/**
 * 个推透传消息处理
 *
 */
public class PushDemoReceiver extends BroadcastReceiver {

  /**
   * 累积收到的透传消息
   */
  public static StringBuilder payloadData = new StringBuilder();

  @Override
  public void onReceive(Context context, Intent intent) {
	Bundle bundle = intent.getExtras();
	Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

	switch (bundle.getInt("action")) {
	case 10001:
	  // 透传消息
	  byte[] payload = bundle.getByteArray("payload");
	  String taskid = bundle.getString("taskid");
	  String messageid = bundle.getString("messageid");
	  LogUtils.e("pduser", "taskid="+taskid+"messageid="+messageid);
	  // Feedback is sent before the payload is checked, so it goes out even when the payload is
	  // null or empty.
	  boolean isSuccess = PushManager.getInstance().sendFeedbackMessage(context,taskid, messageid, 90001);
	  LogUtils.e("pduser", "第三方回执接口调用" + (isSuccess ? "成功" : "失败"));
	  
	  if (payload != null) {
		String data = new String(payload);

		// payloadData is static and grows with each payload; this receiver only appends to it.
		payloadData.append(data);
		payloadData.append("\n");

		LogUtils.e("pduser", "个推：payloadData = " + payloadData);
		
		if (!TextUtils.isEmpty(data)) {
		  Intent intentTemp = new Intent(context.getApplicationContext(), ActivityAppointConsume.class);
		  try {
			 JSONObject json = new JSONObject(data);
			 Bundle ABundle = new Bundle();
			 // shop_id is read as a string and parsed, so {"shop_id":"12","p_id":"9001"} gives 12
			 // and opens ActivityShopOrder; a missing key or a non-numeric id throws into the
			 // catch, and no activity starts.
			 int shopId = Integer.parseInt(json.getString("shop_id"));
			 String pId  = json.getString("p_id");
			 ABundle.putInt("shop_id", shopId);
			 intentTemp.putExtras(ABundle);
			 
			 // 根据p_id决定打开的页面
			 if (pId.equals("9001") || pId.equals("9004")){
				 intentTemp.setClass(context.getApplicationContext(), ActivityShopOrder.class);
			 }else if (pId.equals("9002") || pId.equals("9003") || pId.equals("9005")){
				 intentTemp.setClass(context.getApplicationContext(), ActivityAppointConsume.class);
			 }

			 // NEW_TASK is required to start an activity from the receiver's application context.
			 // Any p_id outside both lists keeps ActivityAppointConsume, set when intentTemp was
			 // built.
			 intentTemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			 context.getApplicationContext().startActivity(intentTemp);
		  } catch (Exception e) {
			 LogUtils.e("pduser", "解析透传消息失败！");
		  }
		}else{
			LogUtils.e("pduser", "透传消息为空！");
		}
	  }

	  break;

	case 10002:
	  // 获取ClientID(CID)并上传到服务器
	  String cId = bundle.getString("clientid");
	  
	  LogUtils.e("pduser", "个推：cid = " + cId);
	  if (!StringUtils.isEmpty(cId)) {
		new NetSubmit_1053(cId, new NetSubmit_1053.Callback() {
		  @Override
		  public void onSuccess(String aJsonResult) {
			LogUtils.e("pduser", "上传个推cid成功");
		  }

		  @Override
		  public void onFail(int aResult, String aMsg) {
			LogUtils.e("pduser", "上传个推cid失败");
		  }
		});
	  }
	  break;

	case 10006:
	  	break;
	  	
	default:
	  LogUtils.e("pduser", "收到的广播", String.valueOf(bundle.getInt("action")));
	  break;
	}
  }
}
