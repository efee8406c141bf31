/*
 * Playback control strip with a seek bar, time labels, play, pause and stop buttons, and a
 * fullscreen toggle pair. initViews inflates the layout and gives the seek bar and each button a
 * listener object built with this view. Duration and position are kept as longs, shown through
 * DateTimeUtils.formatClock, and passed to the seek bar as int max and progress. The play and
 * pause buttons are always toggled as a pair, so exactly one of them is visible after any of the
 * show, start or reset calls. startPlayback sets the maximum before resetting progress.
 */
package com.minobex.android.dotnote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.util.DateTimeUtils;

public class CPlayControlView extends LinearLayout
{
	/**
	 * Mirrors which fullscreen button is visible: true while the "on" button shows. It is seeded
	 * from the layout in initViews and changed only by setFullscreenMode.
	 */
	private boolean fullscreen = false;

	private TextView currentTimeText;
	private TextView totalTimeText;
	private Button playButton;
	private Button pauseButton;
	private Button stopButton;
	private Button fullscreenOnButton;
	private Button fullscreenOffButton;
	private View container;
	
	SeekBar seekBar;
	/**
	 * Kept as long, but the seek bar receives an int cast, so a value above Integer.MAX_VALUE
	 * wraps in the bar while this field keeps the exact number.
	 */
	private long duration;
	private long progress;
	
	/**
	 * Only the constructor taking a PlayControlListener sets this; views built from XML attributes
	 * leave it null.
	 */
	PlayControlListener listener;
	
	public CPlayControlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public CPlayControlView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	public CPlayControlView(Context context, PlayControlListener value)
	{
		super(context);
		initViews(context);
		listener = value;
	}

	
	private void initViews(Context context)
	{
		View.inflate(context, R.layout.include_play_window, this);

		this.container = findViewById(R.id.play_area_container);
		this.seekBar = (SeekBar) findViewById(R.id.play_area_seekBar);
		this.currentTimeText = (TextView) findViewById(R.id.play_area_current_time);
		this.totalTimeText = (TextView) findViewById(R.id.play_area_total_time);
		this.playButton = (Button) findViewById(R.id.play_area_btn_play);
		this.pauseButton = (Button) findViewById(R.id.play_area_btn_pause);
		this.stopButton = (Button) findViewById(R.id.play_area_btn_stop);
		this.fullscreenOnButton = (Button) findViewById(R.id.play_area_btn_fullscreen_on);
		this.fullscreenOffButton = (Button) findViewById(R.id.play_area_btn_fullscreen_off);
		// Reads the starting state from the layout's initial visibility, so isFullscreen matches
		// what is drawn before any setFullscreenMode call.
		this.fullscreen = this.fullscreenOnButton.getVisibility() == View.VISIBLE;
		
		this.seekBar.setOnSeekBarChangeListener(new PlayProgressListener(this));

		this.playButton.setOnClickListener(new PlayCommandListener(this));

		this.pauseButton.setOnClickListener(new PlayPauseListener(this));

		this.stopButton.setOnClickListener(new PlayStopListener(this));

		this.fullscreenOnButton.setOnClickListener(new PlayFullscreenOnListener(this));

		this.fullscreenOffButton.setOnClickListener(new PlayFullscreenOffListener(this));
	}
	
	
	public final long getDuration()
	{
		return this.duration;
	}
		
	/**
	 * mode is a View visibility constant. VISIBLE means fullscreen is true and the "on" button
	 * shows. Any other value, such as GONE or INVISIBLE, sets it false and shows the "off" button.
	 * The same value is then applied to the container, so GONE hides the container and clears the
	 * flag.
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

	public final void setDuration(long value)
	{
		duration = value;
		// The maximum is set here before any progress, so a later setPosition is measured against
		// this range.
		seekBar.setMax((int)value);
		
		totalTimeText.setText(DateTimeUtils.formatClock(value));
	}

	public final long getPosition()
	{
		return progress;
	}
	
	/**
	 * The field stores the value as given, even if the seek bar limits the progress it displays to
	 * its maximum.
	 */
	public final void setPosition(long value)
	{
		progress = value;
		
		seekBar.setProgress((int)value);
		currentTimeText.setText(DateTimeUtils.formatClock(value));
	}
	
	public final void showPlayButton()
	{
		this.pauseButton.setVisibility(View.GONE);
		this.playButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Duration first, then position 0, so the bar is rewound inside the new range. Pause is shown
	 * because playback is taken as running.
	 */
	public final void startPlayback(long max)
	{
		setDuration(max);
		setPosition(0);
		
		this.pauseButton.setVisibility(View.VISIBLE);
		this.playButton.setVisibility(View.GONE);
	}
	
	public final void showPauseButton()
	{
		this.pauseButton.setVisibility(View.VISIBLE);
		this.playButton.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps the current duration and rewinds only the position and label to 0, then shows play.
	 */
	public final void resetPlayback()
	{
		setPosition(0);
		
		this.pauseButton.setVisibility(View.GONE);
		this.playButton.setVisibility(View.VISIBLE);
	}

	public final boolean isFullscreen()
	{
		return fullscreen;
	}
}
