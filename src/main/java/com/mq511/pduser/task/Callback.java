/*
 * Single-method receiver that hands one value back, as EMobileTask does with task results.
 */
package com.mq511.pduser.task;

public interface Callback<T> {

	public void onCallback(final T pCallbackValue);
}
