package com.minobex.android.dotnote.activity;

import android.view.MotionEvent;
import android.view.View;

import com.minobex.android.dotnote.ui.PlayState;
import com.minobex.android.ui.TouchListener;

/**
 * Routes touch gestures to the stroke view, the playback state and the on-screen controls.
 */
final class GestureListener implements TouchListener {
	final BaseViewerActivity activity;
	
	GestureListener(BaseViewerActivity activity) {
		this.activity = activity;
	}
	
    // 필기뷰 이동 처리
    @Override
	public final void onMove(float x, float y) {
    	// Any drag while playing pauses playback before the view moves.
    	if (null != activity.playbackController) {
    		PlayState state = activity.playbackController.getState();
    		if (PlayState.Play == state)
    			activity.pausePlayback(false);
    	}
    	activity.strokeView.onMove(x, y);
    }
    
    // 필기뷰 확대/축소 처리
    @Override
	public final void onZoom(float x, float y, float scale) {
    	// Zooming while playing pauses playback in the same way as a drag.
    	if (null != activity.playbackController) {
    		PlayState state = activity.playbackController.getState();
    		if (PlayState.Play == state)
    			activity.pausePlayback(false);
    	}
    	// Scale is a factor, so 1.5 shows as "150%"; the cast truncates, so 0.999 shows as "99%".
    	activity.strokeView.onZoom(x, y, scale);
    	
    	// 배율 표시 처리
    	activity.showPageIndicator(String.format("%d%%", (int) (scale*100)));
    }
    
    // 탭 처리 (싱글 탭)
    @Override
	public final void onSingleTap(MotionEvent event) {
    	// 필기 모드인 경우 녹음 컨트롤 표시/숨김
    	if (activity.isAnnotating()) {
    		
    		// In annotation mode a tap only toggles the record controls and never seeks or touches
    		// the play controls.
    		if (activity.recordControl.isFullscreen()) {
    			// 녹음 컨트롤 숨김 후 모드에 따른 아이콘 표시
    			activity.recordListener.onFullscreenOn();
    			// With the controls hidden, at most one mode icon is shown, chosen by the current
    			// view mode.
    			switch (activity.viewMode) {
	    			case None:
	    				activity.annotateStateIcon.setVisibility(View.GONE);
	    				activity.annotateAudioIcon.setVisibility(View.GONE);
	    				break;
	    			case Annotate:
	    				activity.annotateStateIcon.setVisibility(View.VISIBLE);
	    				activity.annotateAudioIcon.setVisibility(View.GONE);
	    				break;
	    			case AnnotateRecording:
	    				activity.annotateStateIcon.setVisibility(View.GONE);
	    				activity.annotateAudioIcon.setVisibility(View.VISIBLE);
	    				break;
    			}
    		} else {
    			// 녹음 컨트롤 표시
    			activity.recordListener.onFullscreenOff();
    			// Both mode icons stay hidden while the record controls are visible.
    			activity.annotateStateIcon.setVisibility(View.GONE);
    			activity.annotateAudioIcon.setVisibility(View.GONE);
    		}
    		return;
    	}
    	
    	// -1 means no stroke lies under the tap, so the tap toggles the play controls instead of
    	// seeking.
    	long ticks = activity.strokeView.findStrokeAt(event);
    	if (-1 != ticks) {
    		// 필기 위치의 시간으로 이동
    		activity.showAt(ticks);
    		
    	} else if (activity.playControl.isFullscreen()) 
    		// 재생 컨트롤 숨김
    		activity.playControlListener.onFullscreenOn();	
    	 else 
    		// 재생 컨트롤 표시
    		activity.playControlListener.onFullscreenOff();
    }
    
    // 빠른 스크롤(Fling) - (fast swipe)
    @Override
	public final void onSwipe(float dx, float dy) {
    	// Only mostly horizontal flings count as a page-flip gesture; vertical ones are ignored.
    	if (Math.abs(dx) > Math.abs(dy)) {
    		// 좌우로 빠른 이동 처리
    		activity.postToUi(new ShowFlipContainerTask(this));
    		// Posted after the label task so the flip container is shown before its icons are
    		// faded.
    		activity.postToUi(new FlipIndicatorTask(this, dx));
    	}
    }
    
    ///////////////////////////////////////////////////////////////
    // 이벤트 핸들러
    ///////////////////////////////////////////////////////////////
    // 더블 탭
    @Override
	public final void onDoubleTap() {
    	activity.strokeView.onDoubleTap();
    	if (null != activity.playbackController) {
    		// Only a system pause is undone here; a pause made by the user stays paused.
    		if (PlayState.PauseBySystem == activity.playbackController.getState()) {
    			activity.playbackController.resume();
    			activity.sendEmptyMessage(84);
    		}
    	}
    }
    
    // Long Press 처리
    @Override
	public final void onLongPress() {
    	
    	activity.strokeView.onLongPress();
    }
    
    // 터치가 끝났을 때
    @Override 
    public final void onTouchUp() {
    	// 플링 동작으로 이전 및 다음페이지 이동시 해당 처리
    	if (0 != activity.flipState)
    		activity.onKeyDown(activity.flipState, null);
    	// Cleared after every touch so a flip is acted on at most once.
    	activity.flipState = 0;
    }
    
    // 스크롤 종료
    @Override
	public final void onScrollEnd() {
    	// View 갱신
    	activity.strokeView.onScrollEnd();
    	// Draw vertical scroll bar
    	activity.showScrollbar();
    	
    	if (null != activity.playbackController) {
    		PlayState state = activity.playbackController.getState();
    		// As with a double tap, only a system pause resumes when scrolling ends.
    		if (PlayState.PauseBySystem == state) {
    			activity.playbackController.resume();
    			activity.sendEmptyMessage(84);
    		}
    	}
    	
    }
}
