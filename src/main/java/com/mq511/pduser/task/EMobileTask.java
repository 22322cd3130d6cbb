/*
 * Runs a Callable on an AsyncTask worker thread and hands its result to a Callback on the UI
 * thread, optionally behind a modal progress dialog. Any exception from the callable is printed
 * and becomes a null result, so callbacks must accept null.
 */
package com.mq511.pduser.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.mq511.pduser.tools.LogUtils;

import java.util.concurrent.Callable;

/**
 * 执行异步任务
 */
public class EMobileTask {
	/**
	 * 异步执行一个任务
	 * 
	 * @param pCallable
	 * @param pCallback
	 */
	public static <T> void doAsync(final Callable<T> pCallable, final Callback<T> pCallback) {
		// A new AsyncTask is created on each call, because an AsyncTask instance can be executed
		// only once.
		new AsyncTask<Void, Void, T>() {
			public T doInBackground(Void... params) {
				T t = null;
				try {
					t = pCallable.call();
				} catch (final Exception e) {
					// The exception is swallowed after printing; t stays null and the callback
					// still runs.
					e.printStackTrace();
				}
				return t;
			};

			protected void onPostExecute(T result) {
				pCallback.onCallback(result);
			};
		}.execute((Void[]) null);
	}

	/**
	 * 重载doAsync，执行期间显示进度对话框
	 * 
	 * @param pContext
	 *            - 上下文
	 * @param pTitle
	 *            - 标题
	 * @param pMessage
	 *            - 信息
	 * @param pCallable
	 *            - 回调带有异常的可调用接口(业务处理、封装请求后服务器返回的对象)
	 * @param pCallback
	 *            - 回调接口,用来通知UI
	 * @param isCancel
	 *            -是否能够手动取消
	 */
	public static <T> void doAsync(final Context pContext, final CharSequence pTitle, final CharSequence pMessage, final Callable<T> pCallable, final Callback<T> pCallback, final Boolean isCancel) {

		new AsyncTask<Void, Void, Object>() {

			private ProgressDialog mDialog;

			@Override
			protected void onPreExecute() {
				LogUtils.e("pduser", "\u5f53\u524d\u4efb\u52a1 - onPreExecute");
				// Shows an indeterminate dialog; isCancel decides whether the user can dismiss it
				// with the back key.
				mDialog = ProgressDialog.show(pContext, pTitle, pMessage, true, isCancel);
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						arg0.dismiss();
						// Calls the inner cancel below, which interrupts the worker; once a task
						// is cancelled, AsyncTask skips onPostExecute, so pCallback is not called.
						cancel();
					}
				});
			}

			@Override
			protected Object doInBackground(Void... params) {
				LogUtils.e("pduser", "\u5f53\u524d\u4efb\u52a1 - doInBackground");
				Object obj = null;
				try {
					obj = pCallable.call();
				} catch (final Exception e) {
					e.printStackTrace();
				}

				return obj;
			}

			@Override
			protected void onPostExecute(Object result) {
				LogUtils.e("pduser", "\u5f53\u524d\u4efb\u52a1 - onPostExecute");
				mDialog.dismiss();// 回调的时候，让进度条消失
				// The unchecked cast holds because the result came from pCallable, or is null.
				pCallback.onCallback((T) result);// 回调结果给用户，可以让用户根据返回结果刷新UI
			}

			final void cancel() {
				LogUtils.e("pduser", "\u53d6\u6d88\u5f53\u524d\u4efb\u52a1");
				cancel(true);
			}
		}.execute((Void[]) null);
	}

}
