/*
 * Title bar with title, annotate and info texts and left and right buttons, all looked up after
 * inflating the layout. Two pairs exclude each other: making the title visible hides the annotate
 * text and the reverse, and making the info text visible hides the right button and the reverse.
 * The cross-calls always pass GONE, which never triggers another call, so the recursion stops
 * after one step. The Context from construction is kept so button labels can be loaded from string
 * resource ids.
 */
package com.minobex.android.dotnote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.android.R;

public class CTitleControlView extends LinearLayout
{
	/**
	 * Saved in initViews so setButtonText can resolve resource ids later.
	 */
	private Context context;

	private TextView titleText;
	private TextView annotateText;
	private TextView infoText;

	private Button leftButton;
	private Button rightButton;

	public CTitleControlView(Context context)
	{
		super(context);
		
		initViews(context);
	}

	public CTitleControlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initViews(context);
	}

	public CTitleControlView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initViews(context);
	}


	private void initViews(Context context)
	{
		this.context = context;
		
		View.inflate(context, R.layout.include_title_window, this);

		this.titleText = (TextView) findViewById(R.id.tb_title);
		this.annotateText = (TextView) findViewById(R.id.tb_title_annotate);
		this.infoText = (TextView) findViewById(R.id.tb_title_info);

		this.leftButton = (Button) findViewById(R.id.btn_title_left);
		this.rightButton = (Button) findViewById(R.id.btn_title_right);
	}


	public final String getTitle()
	{
		return this.titleText.getText().toString();
	}
	
	/**
	 * Only VISIBLE hides the annotate text; passing GONE hides the title without showing the
	 * annotate text.
	 */
	public final void setTitleVisibility(int value)
	{
		this.titleText.setVisibility(value);
		
		if (value == View.VISIBLE)
		{
			setAnnotateVisibility(View.GONE);
		}
	}

	/**
	 * Showing the button here sets its visibility directly, so, unlike setButtonVisibility, it
	 * leaves the info text as it is.
	 */
	public final void setButtonText(PanelSide side, int resId)
	{
		String text = this.context.getString(resId);

		switch (side)
		{
		case Right:
			{
				this.rightButton.setVisibility(View.VISIBLE);
				this.rightButton.setText(text);
			}
			break;
		case Left:
			{
				this.leftButton.setVisibility(View.VISIBLE);
				this.leftButton.setText(text);
			}
			break;
		}
	}
	
	public final void setButtonListener(PanelSide side, View.OnClickListener listener)
	{
		switch (side)
		{
		case Right:
			{
				this.rightButton.setOnClickListener(listener);
			}
			break;
		case Left:
			{
				this.leftButton.setOnClickListener(listener);
			}
			break;
		}
	}

	public final void setTitle(String value)
	{
		this.titleText.setText(value);
	}
	
	public final void setAnnotateVisibility(int value)
	{
		this.annotateText.setVisibility(value);
		
		if (value == View.VISIBLE)
		{
			setTitleVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the Right side is paired with the info text; changing the Left button affects nothing
	 * else.
	 */
	public final void setButtonVisibility(PanelSide side, int visibility)
	{
		switch (side)
		{
		case Right:
			{
				this.rightButton.setVisibility(visibility);

				if (visibility == View.VISIBLE)
					setInfoVisibility(View.GONE);
			}
			break;
		case Left:
			{
				this.leftButton.setVisibility(visibility);
			}
			break;
		}
	}

	public final void setAnnotate(String value)
	{
		this.annotateText.setText(value);
	}

	/**
	 * Example: setInfoVisibility(VISIBLE) calls setButtonVisibility(Right, GONE), which does not
	 * call back because GONE is not VISIBLE.
	 */
	public final void setInfoVisibility(int value)
	{
		this.infoText.setVisibility(value);
		
		if (value == View.VISIBLE)
		{
			setButtonVisibility(PanelSide.Right, View.GONE);
		}
	}
	
	public final void setInfo(String value)
	{
		this.infoText.setText(value);
	}
}
