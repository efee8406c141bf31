/*
 * Reacts to the record control. Start or resume drives activity.audioRecorder and, while
 * annotating, switches the view mode to AnnotateRecording; pause and stop drop it back to
 * Annotate. Elapsed time goes to the activity as message 132, and the fullscreen callbacks hide or
 * show the record control and title bar together under pageLock.
 */
package com.minobex.android.dotnote.activity;

import android.util.Log;
import android.view.View;

import com.minobex.android.dotnote.ui.RecordEventListener;
import com.minobex.android.dotnote.ui.RecordState;

final class RecordListener implements RecordEventListener{
    final BaseViewerActivity activity;

    RecordListener(BaseViewerActivity activity) {
    	this.activity = activity;
	}

	// 레코드 정지 처리
    @Override
	public final void onStop() {
    	// 녹음 중지
    	try {
			activity.audioRecorder.stop();
			// Any exception from stop or the mode change is swallowed, so the view mode may stay
			// at AnnotateRecording.
			if (activity.isAnnotating()) 
				activity.setViewMode(AnnotationMode.Annotate);
		} catch (Exception e) {}
    }
    
    // 경과 시간 표시 업데이트
    @Override
	public final void onElapsed(long ticks) {
        Log.d(this.getClass().getSimpleName(), "onUpdateRecordTime :" + ticks);
        activity.sendObjectMessage(132, ticks);
    }
    
    // 녹음 시작/재시작 시킴
    @Override
	public final void onStart() {

        try {
        	boolean started;
        	if (activity.recordControl.getState() == RecordState.Pause) {
        		// 현재 상태가 일시정지 상태면 현재 아이디로 붙여 놓음 
        		started = activity.audioRecorder.resume(activity.getCurrentItemId());
        	} else // 아니면 신규 녹음
        		started = activity.audioRecorder.start(activity.createNotebook(), activity.getCurrentItemId());
        	// A false return leaves the view mode unchanged and reports the failure as message
        	// 131.
        	if (!started) {
        		activity.sendEmptyMessage(131);
        		return;
        	}
        	
        	if (activity.isAnnotating())
    			activity.setViewMode(AnnotationMode.AnnotateRecording);
        	
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.toString());
		}
    }
    

    // 녹음 일시 정지 함 
    @Override
	public final void onPause() {
    	// Unlike onStop and onStart, an exception from pause is not caught here.
    	activity.audioRecorder.pause();
    	if (activity.isAnnotating())
			activity.setViewMode(AnnotationMode.Annotate);
    }
    
    // 녹음 컨트롤 숨김
    @Override
	public final void onFullscreenOn() {
		synchronized(activity.pageLock) {
    		activity.recordControl.setFullscreenMode(View.GONE);
    		activity.titleControlView.setVisibility(View.GONE);
		}
    }
    
    // 녹음 컨트롤 표시
    @Override
	public final void onFullscreenOff() {
    	synchronized(activity.pageLock) {
    		activity.recordControl.setFullscreenMode(View.VISIBLE);
    		activity.titleControlView.setVisibility(View.VISIBLE);
    	}
    }
}
