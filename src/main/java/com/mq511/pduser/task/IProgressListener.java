/*
 * Single-method callback through which running work reports an integer progress value.
 */
package com.mq511.pduser.task;

/**
 * 通知用异步请求的进度百分比
 */
public interface IProgressListener {
	public void onProgressChanged(final int pProgress);
}
