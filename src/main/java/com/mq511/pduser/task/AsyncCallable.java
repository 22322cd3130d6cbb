/*
 * Contract for work that reports its result and any exception through two separate callbacks
 * instead of returning or throwing.
 */
package com.mq511.pduser.task;

public interface AsyncCallable<T> {

	void call(Callback<T> pCallback, Callback<Exception> pExceptionCallback);
	
}
