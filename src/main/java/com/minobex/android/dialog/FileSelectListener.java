package com.minobex.android.dialog;

/**
 * Receives a folder path ending in "/" and a file name.
 */
public interface FileSelectListener {
	//디렉토리에서 파일을 선택하면 디렉토리명과 파일명을 문자열로 전달함
	void onFileSelected(String folder, String file);
}
