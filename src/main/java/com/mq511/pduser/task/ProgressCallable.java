/*
 * Generic task returning T; call gets a progress listener and may throw any exception.
 */
package com.mq511.pduser.task;

/**
 * 带进度监听的可调用接口
 */
public interface ProgressCallable<T> {
	public T call(IProgressListener pProgressListener) throws Exception;
}
