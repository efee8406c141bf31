package com.minobex.android.dotnote.activity;

/**
 * 확인 호출을 요청한 콜백
 *
 */
public interface ConfirmCallback {
	/**
	 * Shows a confirmation with the given title and message.
	 */
	void showConfirm(String title, String message);
}
