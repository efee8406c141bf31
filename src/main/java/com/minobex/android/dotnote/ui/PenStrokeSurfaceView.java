/*
 * Renders a notebook page and its pen strokes on a SurfaceView; frames are drawn by a separate
 * DrawThread that takes queued DrawingMode events and calls drawFrame. Touch callbacks update
 * offset and scale and post cheap CacheDrawing frames, which stretch a half-size cache bitmap,
 * followed by ReDrawing frames that have PageDrawer and StrokeRenderer repaint the full-size
 * bitmap. New strokes arrive through a separate overlay queue, which OverlayDrawing frames drain.
 * The surface callbacks own the lifecycle: surfaceChanged creates or rebuilds canvases and starts
 * the thread, and surfaceDestroyed stops it and frees the bitmaps. Drawing state is guarded by
 * lock, and each queue by its own monitor.
 */
package com.minobex.android.dotnote.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.minobex.android.base.BitmapUtils;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.ui.TouchListener;
import com.minobex.document.ink.Stroke;
import com.minobex.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class PenStrokeSurfaceView extends SurfaceView implements SurfaceHolder.Callback, TouchListener
{
	/** 캔버스 생성 유무
	 * (surface 변경이나 stop 한 경우 false 처리됨) */
	boolean canvasReady = false;
	/**
	 * Paints the page image into bitmap and the cache canvas; created lazily in createCanvas and
	 * dropped in stopThread.
	 */
	PageDrawer pageDrawer;
	
	/**
	 * Paints strokes onto the same two canvases; built with the pen colours read from preferences.
	 */
	StrokeRenderer strokeDrawer;
	
	/** mainScreen bitmap, screen(width, height) */
	Bitmap bitmap;
	private Canvas bitmapCanvas;
	
	Bitmap cacheBitmap;
	/** mainScreen bitmap cache, screen((width / 2), (height / 2)) */
	Canvas cacheCanvas;

	int viewWidth, viewHeight; // 단순 view 크기
	
	/**
	 * Filled by the touch and API methods and polled by the draw thread; postDrawingEvent notifies
	 * on this queue's own monitor.
	 */
	Queue<DrawingMode> drawingEvents = new LinkedList<DrawingMode>();
	/**
	 * Stroke batches waiting to be drawn; every post here is paired with an OverlayDrawing event
	 * on drawingEvents.
	 */
	private Queue<StrokeRequest> overlayEvents = new LinkedList<StrokeRequest>();
	
	float scale = 1; // 전체 배율
	float offsetX, offsetY; // 스크롤 바 등을 고려한 이동변위값...
	private Notebook page;
	
	/** 배경 이미지 파일 */
	File backgroundFile;
	/** ReDrawing 시점의 배율 */
	float redrawScale;
	/** ReDrawing 시점의 그리기 영역 */
	RectF redrawRect;
	
	/**
	 * Guards the canvases, bitmaps and drawers between drawFrame and the methods that replace or
	 * free them.
	 */
	Object lock = new Object();
	SurfaceHolder holder;
	Paint paint;
	
	/**
	 * Does nothing unless both sizes are positive. Canvases are handed to the drawers only when at
	 * least one was rebuilt, so a call with unchanged sizes leaves the drawers as they are.
	 */
	private void createCanvas(Notebook page, int canvasWidth, int canvasHeight) {
		AppLog.logErrorFormatWithClass(getClass(), "createCanvas start, w : %d, h : %d", canvasWidth, canvasHeight);
		try {
			if(canvasWidth > 0 && canvasHeight > 0) {
				boolean bCreatedCanvas = false;
				// The screen bitmap is rebuilt when it is missing, or when its width and height
				// both differ from the requested size.
				if(bitmapCanvas == null || bitmapCanvas.getWidth() != canvasWidth && bitmapCanvas.getHeight() != canvasHeight) {
					bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
					bitmapCanvas = new Canvas(bitmap);
					bCreatedCanvas = true;
				}

				final int templatePageWidth = canvasWidth;
				int templatePageHeight = canvasHeight;
				
				if(page != null) {
					// The cache height follows the page ratio pageHeight / pageWidth scaled to the
					// view width, e.g. width 1000, pageHeight 1414, pageWidth 1000 gives 1414.
					templatePageHeight = (int)(page.pageHeight * ((float)templatePageWidth / page.pageWidth));
				} else if((float)canvasWidth > (float)canvasHeight) {
					// Without a page, a landscape view gets a taller canvas to scroll: 1600x900
					// gives 1600 / 900 * 1600 = 2844.
					templatePageHeight = (int)(canvasWidth / (float)canvasHeight * canvasWidth);
				}
				if (cacheCanvas == null || this.canvasWidth != canvasWidth || this.canvasHeight != templatePageHeight) {
					this.canvasWidth = canvasWidth;
					this.canvasHeight = templatePageHeight;
					// The cache is half size in each direction, so 1000x1414 gives 500x707, which
					// CacheDrawing stretches back over the full destination.
					cacheBitmap = Bitmap.createBitmap(this.canvasWidth / 2, this.canvasHeight / 2, AppPaths.bitmapConfig);
					cacheCanvas = new Canvas(cacheBitmap);
					bCreatedCanvas = true;
				}
				if(pageDrawer == null) {
					pageDrawer = new PageDrawer(bitmapConfig);
				}
				
				if(strokeDrawer == null) {
					strokeDrawer = new StrokeRenderer(penColors);
				}
				
				if(bCreatedCanvas) {
					pageDrawer.setCanvases(bitmapCanvas, cacheCanvas);
					strokeDrawer.setCanvases(bitmapCanvas, cacheCanvas);
				}
				
				canvasReady = true; // 캔버스 객체가 생성되는 시점!!
			
				AppLog.logErrorFormatWithClass(getClass(), "createCanvas, bCreatedCanvas : %s", Boolean.toString(bCreatedCanvas));
			}
		} finally {

			AppLog.logErrorWithClass(getClass(), "createCanvas stop");
		}
	}
	
	/** 그리기 스레드에서 호출되어 event 에 따라 canvas 에 그린다. */
	final void drawFrame(Canvas canvas, DrawingMode event, boolean stopped) {
		// The whole frame runs under lock, so surfaceChanged, stopThread and the setters cannot
		// swap or recycle bitmaps while it draws.
		synchronized(lock) {
			try {
				AppLog.logErrorFormatWithClass(getClass(), "onDraw Start -> DrawingEvent : %s",
						event == null ? "is null" : event.name());
				if(canvas == null) {
					return;
				}
				if(!canvasReady) {
					canvas.drawColor(Color.WHITE);
					return;
				}
				float left = offsetX;
				float top = offsetY;
				float width = canvasWidth * scale;
				float height = canvasHeight * scale;
				// On-screen page area, the offset plus the scaled canvas: offset (-50, 0) with a
				// 1000x1414 canvas at scale 2 gives (-50, 0, 1950, 2828).
				RectF dest = new RectF(left, top, width + left, height + top);
				// With no event, a background file takes precedence: it is loaded, drawn into dest
				// over gray, and recycled right away.
				if(event == null) {
					if(backgroundFile != null && backgroundFile.exists()) {
						Bitmap background = BitmapUtils.loadBitmap(backgroundFile);
						if(background == null) {
							canvas.drawColor(Color.WHITE);
							return;
						}
						canvas.drawColor(AppPaths.colorGray);
						canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), dest, paint);
						background.recycle();
						return;
					}
					// With no event and a page drawer present, the surface is left as it was.
					if(pageDrawer != null) {
						return;
					}
					canvas.drawColor(Color.WHITE);
					return;
				}
				switch(event) {
					case CacheDrawing: {
						canvas.drawColor(AppPaths.colorGray);
						Rect src = new Rect(0, 0, cacheCanvas.getWidth(), cacheCanvas.getHeight());
						if(!stopped) {
							// The sharp bitmap only lines up with the view at the scale it was
							// rendered at; at any other scale only the stretched cache is drawn.
							if(redrawScale == scale) {
								// 마지막으로 다시 그린 영역은 원본 bitmap 으로, 나머지는 cache 로 그린다.
								RectF drawn = new RectF(-(redrawRect.left - left), -(redrawRect.top - top),
										viewWidth + -(redrawRect.left - left), viewHeight + -(redrawRect.top - top));
								canvas.save();
								canvas.clipRect(new Rect(0, 0, viewWidth, viewHeight));
								// DIFFERENCE leaves the view area outside the last redrawn
								// rectangle, which is filled from the cache; the redrawn part is
								// then drawn sharp on top.
								canvas.clipRect(drawn, Region.Op.DIFFERENCE);
								canvas.drawBitmap(cacheBitmap, src, dest, paint);
								canvas.restore();
								canvas.save();
								canvas.clipRect(drawn);
								canvas.drawBitmap(bitmap, -(redrawRect.left - left), -(redrawRect.top - top), paint);
								canvas.restore();
								break;
							}
							canvas.drawBitmap(cacheBitmap, src, dest, paint);
						}
						break;
					}
					case ReDrawing:
						// Records where and at what scale this full render was made, so later
						// CacheDrawing frames can place it.
						redrawRect = new RectF(dest);
						redrawScale = scale;
						canvas.drawColor(AppPaths.colorGray);
						if(!stopped) {
							// The page goes first, then the strokes on top, both into bitmap,
							// which is then copied to the surface.
							pageDrawer.redraw(dest);
							if(!stopped) {
								strokeDrawer.redraw(left, top, scale);
								if(!stopped) {
									canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
								}
							}
						}
						break;
					case OverlayDrawing:
						// Drains the queued requests into one list, passing each request's
						// playTime to its listener, so strokes posted close together are drawn in
						// one pass.
						if(hasOverlayEvents()) {
							ArrayList strokes = null;
							while(!stopped) {
								StrokeRequest request = pollOverlayEvent();
								if(request != null) {
									if(strokes == null) {
										strokes = new ArrayList();
									}
									strokes.addAll(request.strokes);
									if(request.listener != null) {
										request.listener.onPositionUpdate(request.playTime);
									}
								}
								if(!hasOverlayEvents()) {
									break;
								}
							}
							if(strokes != null) {
								if(stopped) {
									break;
								}
								strokeDrawer.drawStrokes(left, top, strokes);
								strokes.clear();
							}
						}
						if(!stopped) {
							// The whole bitmap is copied, so the new strokes appear over the last
							// rendered page.
							canvas.drawBitmap(bitmap, 0.0F, 0.0F, BitmapUtils.createFillPaint());
						}
						break;
					default:
						break;
				}
			} finally {
				AppLog.logErrorFormatWithClass(getClass(), "onDraw End -> DrawingEvent : %s",
						event == null ? "is null" : event.name());
			}
		}
	}
	
	private HashMap penColors;
		
	/** display canvas 크기 */
	int canvasWidth, canvasHeight;
	
	/**
	 * notify wakes one thread waiting on this queue's monitor.
	 */
	private void postDrawingEvent(DrawingMode event) {
		synchronized(drawingEvents ) {
			drawingEvents.add(event);
			drawingEvents.notify();
		}
	}
	
	/**
	 * No notify here: the OverlayDrawing event that every caller posts next does the waking.
	 */
	private void postOverlayEvent(StrokeRequest event) {
		synchronized(overlayEvents) {
			overlayEvents.add(event);
		}
	}

	private boolean setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
		return true;
	}
	
	final StrokeRequest pollOverlayEvent() {
		synchronized(overlayEvents) {
			return overlayEvents.poll();
		}
	}
	
	private void clearOverlayEvents() {
		synchronized(overlayEvents) {
			overlayEvents.clear();
		}
	}

	final boolean hasOverlayEvents() {
			return !overlayEvents.isEmpty(); 
	}
	
	
	final DrawingMode pollDrawingEvent() {
		synchronized(drawingEvents) {
			return drawingEvents.poll();
		}
	}
	
	private void clearDrawingEvents() {
		synchronized(drawingEvents) {
			drawingEvents.clear();
		}
	}
	
	LifecycleListener listener;
	private Bitmap.Config bitmapConfig;
	public PenStrokeSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Bitmap config and pen colours are read once here; the drawers created later in
		// createCanvas use them.
		PreferenceStore prefs = PreferenceStore.getInstance(context);
		bitmapConfig = prefs.getImageBitmapConfig();	
	
		holder = getHolder();
		holder.addCallback(this);
		
		paint = BitmapUtils.createFillPaint();
		penColors = prefs.getPenColors();
		resetTransform();
	}

	private void resetTransform() {
		offsetY = offsetX = 0;
		scale = 1;
	}
	
	private DrawThread drawThread;
	/** DrawThread의 state 에 따라서 null, alive 유무, isRunning 유무를 판별하는
	 * 단순한 rule을 이용해서 가변적으로 변하는 스레드의 runnning 유무를 체크한다.
	 */
	private synchronized void startThread() {
		AppLog.logWtfWithClass(getClass(), "createThread start");
		try {
			// A terminated thread cannot be restarted, so a new one replaces it; a live thread is
			// kept, and a thread is started only while it is still in the NEW state.
			if(drawThread == null || Thread.State.TERMINATED == drawThread.getState()) {
				drawThread = new DrawThread(this);
			}
			if(drawThread != null) {
				if(drawThread.getState() == Thread.State.NEW) {
					drawThread.setName(getClass().getSimpleName() + "_" + drawThread.getId());
					drawThread.start();
				}
			}
		} finally {
			AppLog.logWtfWithClass(getClass(), "createThread stop");
		}
	}

	/** 화면을 전체 갱신 시킨다.
	 * Thread가 없는 경우 그리기 실패한다. */
	public final void requestRedraw() {
		// Pending overlay strokes are dropped before the full redraw is queued; strokeDrawer must
		// already exist, so canvases must have been created.
		clearOverlayEvents();
		strokeDrawer.markPendingClear();
		postDrawingEvent(DrawingMode.ReDrawing);
	}
	
	@Override
	public final void onMove(float x, float y) {		
		setOffset(x, y);
		postDrawingEvent(DrawingMode.CacheDrawing);
	}
	
	@Override
	public final void onSingleTap(MotionEvent event) {
	}
	
	@Override
	public final void onTouchUp() {
		
	}
	
	@Override
	public final void onScrollEnd() {
		// Queued frames are stale once the gesture ends: a cache frame shows the new position
		// first, then a full redraw sharpens it.
		clearDrawingEvents();
		postDrawingEvent(DrawingMode.CacheDrawing);
		postDrawingEvent(DrawingMode.ReDrawing);
	}

	@Override
	public final void onLongPress() {
		
	}

	@Override
	public final void onSwipe(float dx, float dy) {
		
	}

	@Override
	public final void onDoubleTap() {
		clearDrawingEvents();
		postDrawingEvent(DrawingMode.CacheDrawing);
		postDrawingEvent(DrawingMode.ReDrawing);
	}

	@Override
	public final void onZoom(float x, float y, float scale) {	
		// The scale is absolute, not a factor applied to the current one.
		this.scale = scale;
		setOffset(x, y);
		postDrawingEvent(DrawingMode.CacheDrawing);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		AppLog.logWtfFormatWithClass(getClass(), "surfaceChanged => format : %d, w : %d, h : %d", format, width, height);

		// The old bitmaps match the old size, so they are freed and drawing is blocked until
		// createCanvas runs again; under the draw lock, so no frame is drawing them.
		synchronized(lock) {
			canvasReady = false;
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmapCanvas = null;
			
			if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
				cacheBitmap.recycle();
			}
			cacheCanvas = null;
		}

		// viewWidth is 0 before the first change, so only later width changes, such as a rotation,
		// reset the view and rebuild canvases here; the first time, canvases come from setPage,
		// which reads the size stored below.
		if (viewWidth > 0 && viewWidth != width) {// on rotate
			resetTransform();
			if (pageDrawer != null) {
				pageDrawer.clearPage();
			}
			if (strokeDrawer != null) {
				strokeDrawer.clear();
			}
			redrawIfRunning();
			createCanvas(page, width, height);
		}
		
		viewWidth = width; viewHeight = height;
		
		// Starts the draw thread or keeps the running one, then tells the listener that drawing
		// can resume.
		startThread();
		if(listener != null) {
			listener.onResume();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		AppLog.logWtfWithClass(getClass(), "surfaceCreated");
	
		// 시작 되면서 좌표 한 번 reset 해줌.
		resetTransform();
		
		// bgColor 초기화
		Canvas canvas = null;
		try {
			// Paints the new surface white directly through the holder, ahead of the first frame
			// from the draw thread.
			canvas = this.holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.WHITE);
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (canvas != null) {
				this.holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		AppLog.logWtfWithClass(getClass(), "surfaceDestroyed");

		stopThread(); // drawthread 스톱 및 자원 릴리즈

		if(listener != null) {
			listener.onStop();
		}
	}
	
	/** 
	 * @param settings the pageSettings to set
	 */
	public final void setPageSettings(DocumentImage settings) {
		synchronized(lock) {
			this.pageSettings = settings;
			// pageDrawer must exist, so this needs a prior createCanvas with a non-zero view size.
			pageDrawer.setPageData(pageSettings);
		}
	}
	
	private DocumentImage pageSettings;

	/** 
	 * 이 메소드는 Create Canvas 를 호출시킨다.
	 * @param page the page to set
	 */
	public final void setPage(Notebook page) {
		synchronized(lock) {
			this.page = page;
			resetTransform();
			// Needs a prior surfaceChanged: createCanvas builds canvases and drawers only from a
			// positive view size, and strokeDrawer is used on the next line.
			createCanvas(this.page, viewWidth, viewHeight);
			strokeDrawer.setPageInfo(page);
		}
	}

	public final void setListener(LifecycleListener listener) {
		this.listener = listener;	
	}

	/** 
	 * @param stroke 펜 그림
	 * */
	public final void addOverlayItem(Stroke stroke) {
		if(stroke != null) {
			// Each stroke goes through the overlay queue, with an OverlayDrawing frame queued to
			// draw it.
			postOverlayEvent(new StrokeRequest(PenStrokeSurfaceView.this, stroke));
			postDrawingEvent(DrawingMode.OverlayDrawing);
		}
	}
	
	/** 이 메소드를 호출하면, redraw() 한다.
	 * @param strokes */
	public final void replaceStrokes(ArrayList<Stroke> strokes) {
		setStrokes(strokes);
		requestRedraw();
	}

	public final void addOverlayStrokes(ArrayList strokes) {
		if(strokes != null) {
			postOverlayEvent(new StrokeRequest(PenStrokeSurfaceView.this, strokes));
			postDrawingEvent(DrawingMode.OverlayDrawing);
		}
	}
	
	public final void addStrokes(ArrayList strokes, PlaybackListener listener, long playTime) {
		if(strokes != null) {
			// listener, when not null, receives playTime once the draw thread takes this request.
			postOverlayEvent(new StrokeRequest(PenStrokeSurfaceView.this, strokes, listener, playTime));
			postDrawingEvent(DrawingMode.OverlayDrawing);
		}
	}
	
	public final void setStrokes(ArrayList<Stroke> strokes) {
		synchronized(lock) {
			strokeDrawer.setStrokes(strokes);
		}
	}

	public final boolean isThreadAlive() { 
		return (drawThread !=null && drawThread.isAlive()); 
	}
	
	/** DrawThread 스레드를 종료시키고, Paint, bitmapCanvas, cacheCanvas, bitmap, cacheBitmap 자원을 회수한다. */
	public final synchronized void stopThread() {
		AppLog.logWtfWithClass(getClass(), "stopThread start");
		
		try {
			if(drawThread != null) {
				// Marks the thread to finish and then waits for it, so no frame is drawing when
				// the resources below are freed.
				drawThread.stopThread(); // 쓰레드 중단 마크
				try {
					if(drawThread.isAlive()) {
						drawThread.join();
					} else {
						drawThread.interrupt();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					drawThread = null;
					AppLog.logWtfWithClass(getClass(), "stopDrawThread completed");
				}
			}
			paint = null;
			if(pageDrawer != null) {
				pageDrawer.release();
			}
			pageDrawer = null;
			
			if(strokeDrawer != null) {
				strokeDrawer.release();
			}
			strokeDrawer = null;
			// Until createCanvas runs again, drawFrame only paints white.
			canvasReady = false;
			
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
			bitmap = null;
			
			if (cacheBitmap != null && !cacheBitmap.isRecycled())
				cacheBitmap.recycle();
			cacheBitmap = null;

			bitmapCanvas = null;
			cacheCanvas = null;
			
		} finally {
			AppLog.logWtfWithClass(getClass(), "stopThread stop");	
		}
	}

	public final void setStrokeVisible(boolean visible) {
		strokeDrawer.setPlayBackground(visible);
		postDrawingEvent(DrawingMode.ReDrawing);
	}
	 
	public final long findStrokeAt(MotionEvent event) {
		android.graphics.Rect local = new android.graphics.Rect();
		// Converts the touch to content coordinates by removing the scroll offset and the view's
		// top on screen: touch y 600, offsetY -200 and view top 100 give 700.
		float x = event.getX() - offsetX;
		float y = 0;
		if(getGlobalVisibleRect(local)) {
			y = event.getY() - offsetY - local.top;
		} else {
			// Without a visible rectangle, the parent's top stands in for the view's top.
			y = event.getY() - offsetY - ((android.view.View)getParent()).getTop();
		}
		return strokeDrawer.findNearestStroke(x, y);
	}
	
	public final void reset() {
		// Clears the queues, the drawer contents and the page, but keeps the drawers and bitmaps,
		// so a new page can be set without a surface change.
		synchronized (lock) {
			AppLog.logErrorWithClass(getClass(), "Reset");
			resetTransform();
			clearOverlayEvents();
			clearDrawingEvents();

			if(pageDrawer != null) {
				pageDrawer.reset();
			}
			
			if(strokeDrawer != null) {
				strokeDrawer.reset();
			}	
			page = null;
			pageSettings = null;
			AppLog.logMemoryUsage(getContext());
		}
	}

	public final void redrawIfRunning() {
		// Nothing is queued while no draw thread object exists.
		if(drawThread != null) {
			postDrawingEvent(DrawingMode.ReDrawing);
		}
	}
	
}
