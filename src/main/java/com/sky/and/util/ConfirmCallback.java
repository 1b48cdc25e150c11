/*
 * Receives a ConfirmDialog answer along with the caller's what and param.
 */
package com.sky.and.util;

public interface ConfirmCallback {
	void confirmDialogResult(boolean result, int what, Object param);
}
