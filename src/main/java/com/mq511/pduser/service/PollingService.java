/*
 * An Android service that keeps one UDP socket open for two jobs. Every start command sends the
 * current user id as a heartbeat datagram to the configured UDP address. Meanwhile a receive
 * thread started in onCreate blocks on the same socket, waiting for server pushes. A push of the
 * form "<number>,<number>" triggers a NetGetUdpData fetch, whose JSON reply is broadcast with the
 * first number as "method_id". onDestroy stops the thread and closes the socket.
 */
package com.mq511.pduser.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConfig;
import com.mq511.pduser.SysConstants;
import com.mq511.pduser.net.NetGetUdpData;
import com.mq511.pduser.tools.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class PollingService extends Service {
	
	public static final String ACTION = "com.mq511.pduser.service.PollingService";

	/**
	 * The socket is shared by the sender and the receiver, so datagrams sent back to the
	 * heartbeat's source port reach the receive loop.
	 */
	public DatagramSocket client = null;
	
	@Override
	public void onCreate() {
		LogUtils.d("pduser", "PollingService onCreate()");
		try {
			client = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// The thread is started after the socket is created because the loop reads client when it
		// calls receive.
		startThreadGetMsg();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d("pduser", "PollingService onStartCommand()");
		if (client == null) {
			try {
				client = new DatagramSocket();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		// The send runs on a new thread because Android does not permit network work on the main
		// thread. Each start command sends one packet.
		new Thread(new Runnable() {
			public void run() {
				try {
					String sendData = String.valueOf(MyApplication.getInstance().getUserId());
					LogUtils.e("pduser", "UID：" + MyApplication.getInstance().getUserId());
					LogUtils.e("pduser", "UDP心跳包：" + sendData);
					byte data[] = sendData.getBytes();
					InetAddress addr = InetAddress.getByName(SysConfig.UDP_IP);
					DatagramPacket packet = new DatagramPacket(data, data.length, addr, SysConfig.UDP_PORT);
					client.send(packet);
					LogUtils.e("pduser", "用户端发送:" + sendData);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e("pduser", "错误:" + e.toString());
				}
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils.d("pduser", "PollingService onStart()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopThreadGetMsg();
		// Closing the socket makes the blocked receive throw, which ends the receive loop.
		// Interrupting the thread alone does not unblock a DatagramSocket receive.
		client.close();
	}
	
	/**
	 * The thread is static, so a newer service instance interrupts the thread left by an earlier
	 * one before starting its own.
	 */
	private static Thread mThreadGetMsg;
	
	public void startThreadGetMsg() {
		LogUtils.e("pduser", "startThreadGetMsg()");
		if (mThreadGetMsg != null) {
			mThreadGetMsg.interrupt();
			mThreadGetMsg = null;
		}
		mThreadGetMsg = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						LogUtils.e("pduser", "开始执行接收服务器端UDP推送消息 -> ");
						// Datagrams longer than the 4000-byte buffer are cut off at that length.
						byte data[] = new byte[4000];
						DatagramPacket packet = new DatagramPacket(data, data.length);
						client.receive(packet);
						String recvStr = new String(packet.getData(), 0, packet.getLength());
						LogUtils.e("pduser", "用户端收到:" + recvStr);
						String [] strs = recvStr.split(",");
						// Only packets with exactly two comma-separated numbers are acted on; any
						// others are skipped.
						if (strs.length == 2 && strs[0].matches("\\d{1,9}") && strs[1].matches("\\d{1,18}")) {
							// The digit-count limits keep the parses in range, since 9 digits
							// always fit in an int and 18 in a long. For example, "12,345" gives
							// pId 12 and msgId 345.
							final int pId = Integer.parseInt(strs[0]);
							final long msgId = Long.parseLong(strs[1]);
							LogUtils.e("pduser", "p_id = " + pId);
							LogUtils.e("pduser", "msg_id = " + msgId);
							new NetGetUdpData(pId, msgId, new NetGetUdpData.Callback() {
								@Override
								public void onSuccess(String aJsonResult) {
									LogUtils.d("pduser", "get_udp_data_json = " + aJsonResult);
									Intent intent = new Intent(SysConstants.BROADCAST_ACTION_GET_UDP_DATA);
									intent.putExtra("method_id", pId);
									intent.putExtra("get_udp_data_json", aJsonResult);
									sendBroadcast(intent);
								}

								@Override
								public void onFail(int aResult, String aMsg) {
									LogUtils.e("pduser", "根据UDP包获取http请求失败");
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mThreadGetMsg.start();
	}

	public void stopThreadGetMsg() {
		LogUtils.e("pduser", "stopThreadGetMsg()");
		if (mThreadGetMsg != null) {
			mThreadGetMsg.interrupt();
			mThreadGetMsg = null;
		}
	}
}
