/*
 * Colour picker that draws a hue-by-shade gradient and reports the pixel colour under each touch.
 * The gradient bitmap is built once, on the first onDraw, at the size the view has at that moment,
 * and later draws reuse it. onTouchEvent reads from that same bitmap. Touches before the first
 * draw, or with no listener set, report nothing.
 */
package com.minobex.android.dotnote.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.minobex.util.AppLog;

public class ColorPickerView extends View
{
	private Bitmap bitmap;
	/**
	 * Never assigned in this class, so drawBitmap receives a null paint.
	 */
	private Paint paint;
	private IntListener listener;
	
	public ColorPickerView(Context context)
	{
		super(context);
	}
	
	public ColorPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ColorPickerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public final void setListener(IntListener value)
	{
		listener = value;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (this.bitmap == null)
		{
			Paint rectPaint = new Paint();
			
			rectPaint.setAntiAlias(true);
			
			int width = getWidth();
			int height = getHeight();
			
			int[] colors	= new int[] {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

			float[] positions = new float[] {0, (float)0.17, (float)0.34, (float)0.51, (float)0.68, (float)0.85, 1f};
			
			// hue spectrum from left to right, darkened toward black from top to bottom
			LinearGradient hueGradient = new LinearGradient(0, 0, width - 1, 0, colors, positions, Shader.TileMode.REPEAT);

			// Runs from a colour value of 0 (fully transparent) at the top to opaque black at the
			// bottom. Combined in DARKEN mode, rows further down take on more of the black.
			LinearGradient shadeGradient = new LinearGradient(0, 0, 0, height - 1, 0, 0xFF000000, Shader.TileMode.MIRROR);

			ComposeShader shader = new ComposeShader(hueGradient, shadeGradient, PorterDuff.Mode.DARKEN);

			rectPaint.setShader(shader);
			
			// The view must already have a non-zero width and height here, since
			// Bitmap.createBitmap rejects zero dimensions.
			this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			
			Canvas c = new Canvas(this.bitmap);
			c.drawRect(0, 0, width, height, rectPaint);
			
			rectPaint.setShader(null);
		}
		
		canvas.drawBitmap(this.bitmap, 0, 0, this.paint);
	}
	
	/**
	 * Returns true for every event so the view receives the whole gesture, and each move reports a
	 * new colour. Coordinates are truncated to int, and points outside the bitmap, such as x = -1
	 * or x = width, are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		AppLog.logErrorFormat("onTouchEvent X : %d, Y : %d", x, y);
		
		if ((this.listener != null) && (this.bitmap != null))
		{
			if ((x >= 0) && (y >= 0))
			{
				if ((x < this.bitmap.getWidth()) && (y < this.bitmap.getHeight()))
				{
					int color = 0;
					if (this.bitmap != null)
					{
						color = this.bitmap.getPixel(x,y);
					}
					
					this.listener.onChanged(color);
				}
			}
		}
		
		return true;
	}
}
