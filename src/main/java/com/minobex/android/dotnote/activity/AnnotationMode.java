package com.minobex.android.dotnote.activity;

// 필기 모드 상태 데이터
public enum AnnotationMode { 
	/**
	 * None shows no mode icon, Annotate the state icon, AnnotateRecording the audio icon.
	 */
	None, 
	Annotate, 
	AnnotateRecording 
};
