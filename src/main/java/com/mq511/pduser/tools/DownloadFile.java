/*
 * Fetches a file over HTTP on a worker thread into a fixed path under the SD temp directory and
 * reports progress, completion and failure to a Handler as DOWN_UPDATE, DOWN_OVER and DOWN_FAIL
 * messages. One shared instance exists, and its static handler is replaced on every getInstance
 * call, so messages go to whichever handler was passed last. updateApk deletes the previous file
 * before it starts the download thread.
 */
package com.mq511.pduser.tools;

import android.os.Handler;
import android.os.Message;

import com.mq511.pduser.SysConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 下载文件
 */
public class DownloadFile {

	/**
	 * 保存下载的APK文件路径
	 */
	public final static String APK_SAVE_PATH = SDTool.getInstance().getSdFullPath(SysConstants.PATH_TEMP) + "dragonjolly.apk";
	/**
	 * 通知下载更新
	 */
	public static final int DOWN_UPDATE = 0x01;
	/**
	 * 下载完成
	 */
	public static final int DOWN_OVER = 0x02;
	/**
	 * 下载失败
	 */
	public static final int DOWN_FAIL = 0x03;

	public static final String DOWN_MSG = "\u4e0b\u8f7d\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u6216\u670d\u52a1\u5668!";

	private static Handler mHandler;
	private static DownloadFile instance = null;

	private DownloadFile(Handler handler) {
		mHandler = handler;
	}

	public static DownloadFile getInstance(Handler handler) {
		if (null == instance) {
			instance = new DownloadFile(handler);
		}
		// The handler is overwritten even when the instance already exists.
		mHandler = handler;
		return instance;
	}

	/**
	 * 更新Apk文件
	 * 
	 * @param url
	 */
	public void updateApk(final String url) {
		// 首先删除本地之前下载的文件
		SDTool.getInstance().deleteFile(APK_SAVE_PATH);
		// 开始下载Apk文件
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadFile(url);
			}
		}).start();
	}

	/**
	 * Downloads a file from the given url and saves the content to
	 * APK_SAVE_PATH, reporting progress to the handler.
	 * 
	 * @param url
	 */
	private void downloadFile(String url) {
		InputStream input = null;
		HttpURLConnection urlConnection = null;
		FileOutputStream output = null;
		try {
			URL downloadUrl = new URL(url);
			urlConnection = (HttpURLConnection) downloadUrl.openConnection();
			urlConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			// Connecting and reading each time out after 10 seconds; a timeout is an IOException
			// and ends up as DOWN_FAIL.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.connect();
			// Any status other than 200 sends DOWN_FAIL and returns before a file is opened; the
			// finally block still disconnects.
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				sendEmpMessage(DOWN_FAIL);
				return;
			}

			// 将这个apk下载下来
			int total = urlConnection.getContentLength();// 总大小
			input = urlConnection.getInputStream();
			// Opening the stream creates the file or truncates an existing one.
			output = new FileOutputStream(new File(APK_SAVE_PATH));
			byte data[] = new byte[1024];
			int count;
			int countLen = 0; // 跟随总大小增长的值
			int updateCount = 0;
			int downStep = 1;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
				countLen += count;
				/** 每1%更新一次 */
				if (0 == updateCount || (countLen * 100 / total - downStep) >= updateCount) {
					updateCount = updateCount + downStep;
					LogUtils.d("DownloadFile", "updateCount--->" + updateCount);
					sendUpdateMessage(DOWN_UPDATE, updateCount);
				}

				if (count <= 0) {
					mHandler.sendEmptyMessage(DOWN_OVER);
					break;
				}
			}
			// At normal end of stream DOWN_OVER is sent here, before the finally block closes the
			// file.
			sendEmpMessage(DOWN_OVER);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed URL, an output file that cannot be opened and any other I/O error,
			// timeouts included, all report DOWN_FAIL.
			sendEmpMessage(DOWN_FAIL);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sendEmpMessage(DOWN_FAIL);
		} catch (IOException e) {
			e.printStackTrace();
			sendEmpMessage(DOWN_FAIL);
		} finally {
			// Close resources
			try {
				// The finally block closes resources on every path, including the early return for
				// a bad status.
				if (urlConnection != null)
					urlConnection.disconnect();
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
				sendEmpMessage(DOWN_FAIL);
			}
		}
	}

	/**
	 * 发送下载消息
	 * 
	 * @param what
	 */
	private void sendEmpMessage(int what) {
		// obtainMessage takes a pooled Message addressed to the current static handler.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	/**
	 * arg1 carries the percentage, which the service reads for both its bar and its title.
	 */
	private void sendUpdateMessage(int what, int arg1) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		mHandler.sendMessage(msg);
	}

	/**
	 * Divides y by z as doubles and formats with "##%", which multiplies by 100 and rounds to a
	 * whole percent: y = 1 and z = 4 give 0.25 and "25%".
	 */
	public String myPercent(int y, int z) {
		String baifenbi = "";// 接受百分比的值
		double baiy = y * 1.0;
		double baiz = z * 1.0;
		double fenbi = baiy / baiz;
		DecimalFormat df1 = new DecimalFormat("##%"); // 百分比格式
		baifenbi = df1.format(fenbi);

		return baifenbi;
	}

}
