/*
 * Paints a solid colour swatch in place of the image content, with an optional fixed 4-pixel
 * border. With the border on, onDraw fills the whole bounds with the border colour and then fills
 * the inset rectangle with the main colour. Otherwise it floods the canvas with the colour and
 * logs it. Both colours start as 0, which is fully transparent, until set; each setter invalidates
 * the view so it is redrawn.
 */
package com.minobex.android.dotnote.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.minobex.util.AppLog;

public class ColorItemView extends ImageView
{
	private int color;
	private int borderWidth;
	private int borderColor;
	
	public ColorItemView(Context context)
	{
		super(context);
	}
	
	public ColorItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ColorItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
		
	/**
	 * There is no call that turns the border off again; borderWidth only ever goes from 0 to 4.
	 */
	public final void enableBorder()
	{
		this.borderWidth = 4;
	}

	public final void setColor(int value)
	{
		this.color = value;
		
		invalidate();
	}
	
	public final void setBorderColor(int value)
	{
		this.borderColor = value;
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Example: a 40×40 view draws the border over 0..40 and the colour over 4..36, leaving a
		// 4-pixel frame. onDraw never calls super, so any image set on the view is not drawn.
		if (this.borderWidth > 0)
		{
			Rect bounds = new Rect(0, 0, getWidth(), getHeight());
			Rect inner = new Rect(this.borderWidth, this.borderWidth, getWidth() - this.borderWidth, getHeight() - this.borderWidth);
			Paint paint = new Paint();
			
			paint.setColor(this.borderColor);
			canvas.drawRect(bounds, paint);
			
			paint.setColor(this.color);
			canvas.drawRect(inner, paint);
		}
		else
		{
			// Logs the colour through the error log on every draw of a borderless swatch.
			AppLog.logErrorFormat("m_nColor : %d", this.color);
			canvas.drawColor(this.color);
		}
	}
}
