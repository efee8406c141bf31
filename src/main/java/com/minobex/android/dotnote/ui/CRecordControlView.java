/*
 * Recording control strip with start, pause and stop buttons, a state label, an elapsed-time label
 * and a fullscreen toggle pair, each button wired to a listener object built with this view.
 * setState drives everything else. Start shows pause, paints the red info bar and schedules an
 * ElapsedTimerTask on a java.util.Timer. Pause cancels the timer but keeps the elapsed value. Any
 * other state cancels the timer, paints the gray bar and resets elapsed time to 0. The Timer runs
 * its task on its own background thread, not the UI thread.
 */
package com.minobex.android.dotnote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.util.DateTimeUtils;

import java.util.Timer;

public class CRecordControlView extends LinearLayout
{
	
	private FrameLayout m_recordInfoBar	= null;
	private Button m_recordStartButton 	= null;
	private Button m_recordPauseButton 	= null;
	private Button m_recordStopButton 	= null;
	
	private TextView m_txtRecordState 	= null;
	private TextView m_txtRecordTime 	= null;
	
	private boolean fullscreen = false;
	private Button fullscreenOnButton;
	private Button fullscreenOffButton;
	private View container;

	/**
	 * Null until the first setState, so getState returns null before then.
	 */
	RecordState state;
	RecordEventListener listener;

	/**
	 * Written only through setElapsedTime. timer is null whenever no tick task is scheduled, and
	 * setState and stopTimer depend on that.
	 */
	long elapsedMillis;
	Timer timer;

	
	public CRecordControlView(Context context)
	{
		super(context);
		initViews(context);
	}

	public CRecordControlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}
	
	public CRecordControlView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	private void initViews(Context context)
	{
		View.inflate(context, R.layout.include_record_window, this);
		
		this.container	= findViewById(R.id.record_area_container);

		this.m_recordStartButton = (Button)findViewById(R.id.btn_record_start);

		this.m_recordPauseButton = (Button)findViewById(R.id.btn_record_pause);
		this.m_recordStopButton = (Button)findViewById(R.id.btn_record_stop);
		
		this.m_txtRecordState = (TextView)findViewById(R.id.txt_record_state);
		this.m_txtRecordTime = (TextView)findViewById(R.id.txt_record_time);
		this.m_recordInfoBar = (FrameLayout)findViewById(R.id.record_bg_frame);
		
		this.fullscreenOnButton = (Button) findViewById(R.id.record_area_btn_fullscreen_on);
		this.fullscreenOffButton = (Button) findViewById(R.id.record_area_btn_fullscreen_off);
		// Takes the starting fullscreen state from the layout's initial visibility, as the play
		// view does.
		this.fullscreen = this.fullscreenOnButton.getVisibility() == View.VISIBLE;
		
		
		this.m_recordStartButton.setOnClickListener(new RecordStartListener(this));
		this.m_recordPauseButton.setOnClickListener(new RecordPauseListener(this));
		this.m_recordStopButton.setOnClickListener(new RecordStopListener(this));

		this.fullscreenOnButton.setOnClickListener(new RecordFullscreenOnListener(this));

		this.fullscreenOffButton.setOnClickListener(new RecordFullscreenOffListener(this));
	}

	public final RecordState getState()
	{
		return this.state;
	}
	
	/**
	 * VISIBLE sets fullscreen and shows the "on" button; any other visibility clears it and shows
	 * "off". The container then takes the same visibility value.
	 */
	public final void setFullscreenMode(int mode)
	{
		switch (mode)
		{
		case View.VISIBLE:
			{
				this.fullscreen = true;
					
				this.fullscreenOnButton.setVisibility(View.VISIBLE);
				this.fullscreenOffButton.setVisibility(View.GONE);
			}
			break;
		default:
			{
				this.fullscreen = false;
					
				this.fullscreenOnButton.setVisibility(View.GONE);
				this.fullscreenOffButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		
		this.container.setVisibility(mode);
	}

	/**
	 * Also called with 0 by setState's default branch, which is how stopping clears the displayed
	 * time.
	 */
	public final void setElapsedTime(long value)
	{
		this.elapsedMillis = value;
		this.m_txtRecordTime.setText(DateTimeUtils.formatClock(value));
	}

	public final void setListener(RecordEventListener value)
	{
		this.listener = value;
	}
	
	/**
	 * A null value throws NullPointerException at the switch before state changes.
	 */
	public final void setState(RecordState value)
	{
		switch (value)
		{
		case Start:
			{
				this.m_txtRecordState.setText(R.string.MSG_STREAMING_RECORD);
					
				this.m_recordStartButton.setVisibility(View.GONE);
				this.m_recordPauseButton.setVisibility(View.VISIBLE);
					
				this.m_recordInfoBar.setBackgroundResource(R.drawable.record_info_bar_red_h25);					

				// A running Timer is kept, so calling Start twice without a pause schedules no
				// second task.
				if (this.timer == null)
				{
					this.timer = new Timer();
					
					// tick the elapsed time once per second
					this.timer.schedule(new ElapsedTimerTask(this), 1000, 1000);
				}
			}
			break;
		case Pause:
			{
				// The timer is cancelled but elapsedMillis is kept, so a later Start resumes
				// showing from the paused value, with the first new tick one second after
				// resuming.
				stopTimer();
					
				this.m_txtRecordState.setText(R.string.MSG_STREAMING_RECORD_IS_PAUSED);

				this.m_recordStartButton.setVisibility(View.VISIBLE);
				this.m_recordPauseButton.setVisibility(View.GONE);
					
				this.m_recordInfoBar.setBackgroundResource(R.drawable.record_info_bar_red_h25);
			}
			break;

		// Covers every RecordState other than Start and Pause: cancels ticking, switches to the
		// gray background and zeroes the time.
		default:
				stopTimer();
					
				this.m_txtRecordState.setText(R.string.MSG_STREAMING_RECORD_STANDBY);
					
				this.m_recordStartButton.setVisibility(View.VISIBLE);
				this.m_recordPauseButton.setVisibility(View.GONE);
					
				this.m_recordInfoBar.setBackgroundResource(R.drawable.record_info_bar_gray_h25);
					
				setElapsedTime(0);
			break;
		}
		
		// Assigned after the switch, so anything called during the switch that reads getState
		// still sees the previous state.
		this.state = value;
	}
	
	
	/**
	 * A cancelled java.util.Timer cannot schedule again, so the field is cleared and the next
	 * Start builds a fresh Timer. The call is harmless when no timer exists.
	 */
	public final void stopTimer()
	{
		if (this.timer != null)
		{
			this.timer.cancel();
			this.timer = null;
		}
	}
	
	public final boolean isFullscreen()
	{
		return this.fullscreen;
	}
}
