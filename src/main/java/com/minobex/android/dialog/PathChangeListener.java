package com.minobex.android.dialog;

/**
 * Called only after the directory loaded successfully.
 */
public interface PathChangeListener {
	//디렉토리의 화면이 변경되면 현재 디렉토리명을 전달함
	void onPathChanged(String path);
}
