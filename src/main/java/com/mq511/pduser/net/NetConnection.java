/*
 * Sends one JSON request to SysConfig.SERVER_URL and reports the raw text reply through a
 * Callback. The constructor starts an AsyncTask at once. The background step wraps the caller's
 * data with the pack id, token id and a fresh check value, writes it as the request body and reads
 * the whole reply. onPostExecute then calls onSuccess or onFail on the main thread. The response
 * is never parsed here; the NetGet classes do that.
 */
package com.mq511.pduser.net;

import android.os.AsyncTask;

import com.mq511.pduser.SysConfig;
import com.mq511.pduser.SysConstants;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.SysUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetConnection {
	
	/**
	 * Both values are in milliseconds: 3 s to connect and 10 s to read. A timeout throws an
	 * exception that the generic catch handles, so it is reported with the ERROR_SERVER code.
	 */
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 10000;
	
	/**
	 * Exactly one of the two methods runs per request, and only when a non-null callback was
	 * given.
	 */
	public interface Callback {
		void onSuccess(String aJsonResponse);
		void onFail(int aResult, String aMsg);
	}
	
	/**
	 * Start this from the main thread, since AsyncTask delivers onPostExecute to the UI thread.
	 * Every construction sends a new request, with no reuse or retry.
	 */
	public NetConnection(final int aPackId, final int aTokenId, final JSONObject aData, final Callback aCallback) {

		new AsyncTask<Void, Void, String>() {
			// The failure reported once, on the UI thread, when doInBackground returns null.
			private int mFailCode = SysConstants.ERROR_SERVER;
			private String mFailMsg = SysConstants.ERROR_SERVER_MSG;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					// The envelope that the server receives: the caller's JSONObject is nested
					// under KEY_DATA, not merged into the top level.
					JSONObject request_mian = new JSONObject();
					request_mian.put(SysConstants.KEY_PACK_ID, aPackId);// 产品的id
					request_mian.put(SysConstants.KEY_TOKEN_ID, aTokenId);// token id
					// A new value from SysUtils.md5Random() is taken for every request, so two
					// identical calls still send different bodies.
					request_mian.put(SysConstants.KEY_CHECK, SysUtils.md5Random());

					request_mian.put(SysConstants.KEY_DATA, aData); // 参数信息
					LogUtils.d("pduser", "去包:" + request_mian.toString());

					// A malformed SERVER_URL throws here and ends in the generic catch, which
					// keeps the default server error.
					URL pduser_url = new URL(SysConfig.SERVER_URL);
					
					URLConnection urlConnection = pduser_url.openConnection();
					urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
					urlConnection.setReadTimeout(READ_TIMEOUT);
					// For an http URL this turns the request into a POST carrying the body written
					// below.
					urlConnection.setDoOutput(true);
					// The same SysConstants.CHARSET is used to encode the body and to decode the
					// reply.
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(urlConnection.getOutputStream(), SysConstants.CHARSET));

					writer.write(request_mian.toString());
					// The flush has to come before getInputStream; otherwise part of the body
					// could stay in the BufferedWriter when the request is sent.
					writer.flush();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(urlConnection.getInputStream(), SysConstants.CHARSET));
					String line = null;
					StringBuffer response = new StringBuffer();
					// readLine drops line breaks, so a reply of "{\"a\":1,\n\"b\":2}" is joined
					// into one line without the newline. This does not matter for JSON.
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					LogUtils.d("pduser", "回包:" + response);
					// A reply with an empty body gives "", which is not null, so it still goes to
					// onSuccess.
					return response.toString();
				} catch (JSONException e) {
					e.printStackTrace();
					mFailCode = SysConstants.ERROR_JSON;
					mFailMsg = SysConstants.ERROR_JSON_MSG;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// A null result is the only signal of failure; the failure code was chosen by
				// whichever catch ran.
				if (result != null) {
					if (aCallback != null) {
						aCallback.onSuccess(result);
					}
				} else {
					if (aCallback != null) {
						aCallback.onFail(mFailCode, mFailMsg);
					}
				}
				super.onPostExecute(result);
			}
			
		}.execute();

	}
	
}
