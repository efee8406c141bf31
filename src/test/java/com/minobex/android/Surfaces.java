package com.minobex.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView's surface as the window gives it: ShadowSurfaceView's holder never calls back and
 * locks no canvas, so a view that draws on its own thread would draw nothing. Here the holder
 * locks a canvas over a bitmap of the surface's size, and create() tells the view the surface is
 * there, as the window does once it is laid out.
 */
@Implements(SurfaceView.class)
public class Surfaces extends ShadowSurfaceView {
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	/** The window made the surface with this size: the view's callbacks are told. */
	public void create(int width, int height) {
		// Each create() starts a new blank frame, so anything drawn before is dropped.
		holder.frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			// surfaceChanged follows surfaceCreated, the order the window uses.
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
	}

	/** The last frame the view posted. */
	public Bitmap frame() {
		return holder.frame;
	}

	static class Holder extends FakeSurfaceHolder {
		Bitmap frame;

		@Override
		public Canvas lockCanvas() {
			// No canvas before create(), as with a surface that does not exist yet.
			return frame == null ? null : new Canvas(frame);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public Rect getSurfaceFrame() {
			// Empty before create().
			return frame == null ? new Rect() : new Rect(0, 0, frame.getWidth(), frame.getHeight());
		}
	}
}
