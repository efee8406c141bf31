/*
 * Singleton that receives pen stream callbacks, turns each into a StreamEvent for its
 * DispatchThread, and also broadcasts most of them as intents with a message id and a long array.
 * Coordinates are rescaled before queueing, a page change is reported ahead of its first
 * coordinate, and connect and disconnect also drive the status notification. The readyToStart
 * flag, shared with DispatchThread, gates launching the streaming viewer: connect, pen activity
 * and listener removal arm it, while a launch or a new listener clears it. The static helpers act
 * only once getOrCreate has built the instance, and release shuts the dispatch thread down.
 */
package com.minobex.android.bluetooth;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;

import com.minobex.android.DOTnoteService;
import com.minobex.android.R;
import com.minobex.android.base.UiHelper;
import com.minobex.android.dotnote.activity.StreamingViewerActivity;
import com.minobex.pen.callback.StreamCallback;
import com.minobex.pen.message.types.ConnectMessage;
import com.minobex.pen.message.types.ConnectionLostMessage;
import com.minobex.util.AppLog;

import java.util.HashMap;

public final class StreamManager extends BluetoothController implements StreamCallback {
	private static StreamManager instance = null;
	private DispatchThread	thread	= null;
	/**
	 * Receiver of dispatched events, read by DispatchThread under its queue lock; while it is
	 * null, events stay queued and the dispatch thread waits.
	 */
	StreamCallback	listener	= null;	
		
	private Boolean	connected	= false;
	/**
	 * Last id from onNewSession; DispatchThread.prepareQueue clears the queue while it is 0 and
	 * copies it into the session events it prepends.
	 */
	long			sessionId	= 0;
	private long	currentPage	= 0;
	/**
	 * True when the next coordinate, pen-up or connect may launch the viewer; startStreamActivity
	 * clears it, and DispatchThread sets it after delivering a type-18 event.
	 */
	boolean	readyToStart	= true;	
	/**
	 * When true, DispatchThread.enqueue discards events while still reporting success.
	 */
	boolean paused = false;

	private boolean debug = false;
	
	private boolean broadcastMode = false;
	private boolean streaming = false;
	private boolean hasAllStreams = false;
	/**
	 * Maps each streaming owner name to its background flag; streaming is true while any entry
	 * exists, and hasAllStreams is true while any flag is true.
	 */
	HashMap streamRequests = new HashMap();
	
	/**
	 * Time of the last launch; onPenUp re-arms readyToStart only after delayMs (1000 ms) has
	 * passed since it.
	 */
	private long 	lastStartTime = 0;
	private final long	delayMs = 1000; 	

	/**
	 * Wires the handler, adapter and service, then calls attach before start so that run never
	 * reads a null manager.
	 */
	private StreamManager(BluetoothAdapter adapter, DOTnoteService service) {
		setHandler(new com.minobex.obex.handler.StreamingHandler(this));
		initAdapter(adapter);
		setService(service);

		thread = new DispatchThread(this);
		thread.attach(this);
		thread.start();	
		if(getNotifier() != null)
		{
			getNotifier().cancelNotification();
		}
	}
	
	/**
	 * Synchronized on the class, like release; creates the instance only when none exists and both
	 * arguments are non-null, otherwise returns the existing instance or null.
	 */
	public static synchronized StreamManager getOrCreate(BluetoothAdapter adapter, DOTnoteService service) {
		if (instance == null && adapter != null && service != null) {
			instance = new StreamManager(adapter, service);
		}
		return instance;
	}

	/**
	 * Records or withdraws one owner's streaming request and recomputes the flags; when the last
	 * request goes away, the launch gate is re-armed and the queue is drained.
	 */
	public static void setStreaming(String owner, boolean start, boolean background) {
		if (instance != null) {			
			StreamManager manager = instance;
			
			if (manager.debug)
				AppLog.logWtfWithClass(manager.getClass(), "IgnoreStartStreamMode : " + Boolean.toString(start));
			
			// owner must be non-null; the name DOTnoteStreamingAll drops every request at once,
			// whatever start is.
			if(owner.equals("DOTnoteStreamingAll"))
				manager.streamRequests.clear();
			else if(start)
				manager.streamRequests.put(owner, background);
			else
				manager.streamRequests.remove(owner);
			
			manager.streaming = (manager.streamRequests.size() == 0)?false:true;
			if(!manager.streaming)
			{
				manager.hasAllStreams = false;
				manager.readyToStart = true;
				
				// Only type-4 and type-18 leftovers are discarded; if another event remains at the
				// head, the viewer is launched to consume it.
				if (!manager.thread.drainQueue()) {
					manager.startStreamActivity();
				}
			}
			else
				manager.hasAllStreams = manager.streamRequests.containsValue(true); 
		}
	}
	
	public static void setBroadcastMode(boolean broadcastMode) {
		if (instance != null) {
			instance.broadcastMode = broadcastMode;
		}
	}	
	
	/**
	 * Drops every event while a background request holds all streams, still returning true;
	 * otherwise the result comes from DispatchThread.enqueue, or is false once finalize has
	 * cleared the thread.
	 */
	private boolean enqueue(StreamEvent event) {
    	if(hasAllStreams == true)
    		return true;
    	
    	if (thread != null) {
    		return thread.enqueue(event);
    	}
    	return false;
	}
	
	/**
	 * Restarts listening only when disconnect(address) reports true.
	 */
	public static void notifyStreamChange(String address) {
		if (instance != null && instance.disconnect(address)) {
			instance.ensureListening();
		}
	}

	/**
	 * Returns the singleton, or null before creation or after release.
	 */
	public static StreamManager getInstance() {
		return instance;
	}
	
	/**
	 * Calls startThread on the instance.
	 */
	public static void startListening () {
		if (instance != null) {
			instance.startThread();
		}
	}

	public static void stopListening() {
		if (instance != null) {
			instance.close();
		}
	}
	
	/**
	 * Runs finalize directly so the dispatch thread is joined now, ignoring any throwable, then
	 * forgets the instance so that getOrCreate can build a fresh one.
	 */
	public static synchronized void release() {
		if (instance != null) {
			try {
				instance.finalize();
			} catch (Throwable t) { }
		}
		instance = null;
	}
	
	public static boolean isStreaming() {
		return (instance != null)?instance.streaming:false;
	}
	
	/**
	 * Launches once per arming: does nothing while any stream request exists or readyToStart is
	 * false; both modes clear readyToStart and stamp lastStartTime.
	 */
	private synchronized void startStreamActivity() {
		if(streaming)
			return;
		
		if (debug) {
			Log.w("com.minobex.android.bluetooth.DOTnoteStreamManager", "StreamManager : StartStreamMode");
		}
		
		if (readyToStart) {
			if(!broadcastMode)
			{
				Intent intent = new Intent(getService(), StreamingViewerActivity.class);
				// Required because the activity is started from the service rather than from an
				// activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("EXTRA_BLUETOOTH_DEVICE_NAME", getConnectionHandler().getRemoteName());
				intent.putExtra("EXTRA_BLUETOOTH_DEVICE_ADDRESS", getConnectionHandler().getRemoteAddress());
				getService().startActivity(intent);
				
				readyToStart = false;
				lastStartTime = System.currentTimeMillis();
			}
			else
			{
				// In broadcast mode the launch is left to whoever receives this action, with the
				// same device extras.
				Intent intent = new Intent("DOTNOTE_ACTION_START_STREAM_ACTIVITY"); 
				intent.putExtra("EXTRA_BLUETOOTH_DEVICE_NAME", getConnectionHandler().getRemoteName());
				intent.putExtra("EXTRA_BLUETOOTH_DEVICE_ADDRESS", getConnectionHandler().getRemoteAddress());
				getService().sendBroadcast(intent);

				readyToStart = false;
				lastStartTime = System.currentTimeMillis();				
			}
		}		
	}
	
	@Override
	public final int onNewPage(long pageID) {
		if (debug) {
			Log.w("com.minobex.android.bluetooth.DOTnoteStreamManager", "StreamManager : onNewPage " + pageID);
		}
		
		enqueue(new PageEvent(this, pageID));
		return 0;
	}

	@Override
	public final int onCoord(long time, long pageID, short x, short y, byte pressure) {
		if (debug) {
			Log.i("com.minobex.android.bluetooth.DOTnoteStreamManager", "StreamManager : onCoord " + pageID);
		}
		if(readyToStart)
			startStreamActivity();
		
		// Maps signed pressure -128..127 onto 0..126 by offsetting and then halving: -128 gives
		// (-1)/2 = 0 through integer truncation, 0 gives 63, and 127 gives 127, which the clamp
		// lowers to 126.
		pressure = (byte)((pressure + 127)/2);
		if (pressure < 0) {
			pressure = 0;
		} else if (pressure > 126) {
			pressure = 126;
		}
		
		// Negative coordinates are raised to 0 before the 255 offset below.
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		// Reports the page before its first coordinate; onConnect resets currentPage to 0, so the
		// first sample after connecting raises a page event unless its page id is 0.
		if (currentPage != pageID) {
			onNewPage(pageID);
		}
		
		currentPage = pageID;
		// Coordinates are shifted down by 255, e.g. x = 300 becomes 45 and a clamped 0 becomes
		// -255; the broadcast below reads these shifted values from the event.
		CoordEvent event = new CoordEvent(this, time, pageID, (short)(x-255), (short) (y-255), pressure);
		enqueue(event);
		
		DOTnoteService context 		= getService();
		Intent intent				= new Intent("com.minobex.bluetooth.BroadCastHandler.StreamMessage");
		intent.putExtra("DotNote.MsgId",	3);
		
		long[] data = new long[5];
		data[0] = event.getTime(); // time
		data[1] = event.getPageId(); // pageID
		data[2] = event.getX(); // x
		data[3] = event.getY(); // y
		data[4] = event.getPressure(); // pressure
		intent.putExtra("DotNote.MsgData", data);
		context.sendBroadcast(intent);		
		
		return 0;
	}

	@Override
	public final int onNewSession(short cause, long time, long sessionID) {
		if (debug) {
			Log.w("com.minobex.android.bluetooth.DOTnoteStreamManager", "StreamManager : onNewSession " + sessionID);
		}
		
		sessionId = sessionID;
		SessionEvent	event	= new SessionEvent(this, cause, time, sessionID);
		enqueue(event);
		
		DOTnoteService	context 	= getService();
		Intent 			intent		= new Intent("com.minobex.bluetooth.BroadCastHandler.StreamMessage");
		intent.putExtra("DotNote.MsgId", 	2);
		
		long[]			data		= new long[3];
		data[0]		= event.getCause();	// cause
		data[1]		= event.getTime();	// timestamp
		data[2]		= event.getSessionId();	// sessionId
		intent.putExtra("DotNote.MsgData", data);
		context.sendBroadcast(intent);
				
		return 0;
	}

	public final void setListener(StreamCallback listener) {
		// Removing the listener re-arms the launch, so the next coordinate or pen-up opens the
		// viewer again.
		if (listener == null) {
			AppLog.logWtfWithClass(getClass(), "SetListener : Remove Listener");
			this.listener = null;
			readyToStart = true;
		} else {
			readyToStart = false;
			
			AppLog.logWtfWithClass(getClass(), "SetListener");
			// Trims and prefixes the backlog before the listener is published, so the dispatch
			// thread, which waits while listener is null, cannot deliver the untrimmed queue;
			// wakeUp then releases it.
			thread.prepareQueue();
			this.listener = listener;
			thread.wakeUp();
		}
	}

	public final void clearListener() {
		setListener(null);
	}

	public final void resetStart() {
		readyToStart = true;
	}

	public final boolean isConnected() {
		return connected;
	}

	@Override
	public final void close() {
		if(getNotifier() != null)
		{
			getNotifier().cancelNotification();
		}
		
		// onDisconnect runs before super.close, so an open connection still gets its disconnect
		// event and broadcasts.
		if (connected) {
			onDisconnect();
		}

		super.close();
	}
	
	@Override
	protected final void finalize() {
		// release() runs this first; the collector's later call must not cancel a newer notice.
		if (thread == null) {
			return;
		}
		if(getNotifier() != null)
		{
			getNotifier().cancelNotification();
		}
		if (thread != null) {
			// Blocks until the dispatch loop has stopped.
			thread.shutdown();
			thread = null;
		}
		super.finalize();
	}

	@Override
	public final int onConnect() {
		if (debug) {
			Log.w("com.minobex.android.bluetooth.DOTnoteStreamManager", "StreamManager : onConnect");
		}
		
		synchronized (connected) {
			connected = true;
		}
		
		currentPage = 0;
		
		DOTnoteService context 	= getService();
		new ConnectMessage(); 
		Intent 	intent 	= new Intent("com.minobex.bluetooth.BroadCastHandler.StreamMessage");
		intent.putExtra("DotNote.MsgId", 17);
		context.sendBroadcast(intent);
		
		// Posts the connected text and then a raw ongoing notification whose tap starts
		// DOTnoteService; the ongoing flag keeps the user from dismissing it.
		if(getNotifier() != null) {
			getNotifier().notifyText(getService().getResources().getString(R.string.NOTI_PEN_CONNECTED), 0);
		}
		if(getNotifier() != null) {
			String message = getService().getResources().getString(R.string.NOTI_PEN_CONNECTED);
			PendingIntent intentLancher = PendingIntent.getService(getService(), 0, new Intent(getService(), DOTnoteService.class), 0);
			Notification noti = new Notification(R.drawable.state_icon_notify, message, System.currentTimeMillis());
			noti.setLatestEventInfo(getService(), getService().getResources().getString(R.string.APP_NAME), message, intentLancher);
			noti.flags |= Notification.FLAG_ONGOING_EVENT;
			getNotifier().notifyRaw(noti);
		}		
		
		// Arms the launch unconditionally, so the viewer opens on connect unless a stream request
		// exists.
		readyToStart = true;
		if(readyToStart)
			startStreamActivity();
		return 0;
	}

	@Override
	public final int onDisconnect() {
		if (debug) {
			Log.w("com.minobex.android.bluetooth.DOTnoteStreamManager", "StreamManager : onDisconnect");
		}
		
		// Returns early when already disconnected, so close and a remote drop do not report twice.
		synchronized (connected) {
			if (!connected) {
				return 0;
			}
			connected = false;
		}
		
		if(getNotifier() != null)
		{
			getNotifier().cancelNotification();
		}
		
		enqueue(new DisconnectEvent(this));

		DOTnoteService	context = getService();
		new ConnectionLostMessage(); 
		Intent 			intent 	= new Intent("com.minobex.bluetooth.BroadCastHandler.StreamMessage");
		// Broadcasts id 16 and then id 18, each without data.
		intent.putExtra("DotNote.MsgId", 16);
		context.sendBroadcast(intent);
		
		context = getService();
		intent 	= new Intent("com.minobex.bluetooth.BroadCastHandler.StreamMessage");
		intent.putExtra("DotNote.MsgId", 18);
		context.sendBroadcast(intent);		
		
		return 0;
	}

	@Override
	public final int onPenUp() {
		if (debug) {
			Log.w("com.minobex.android.bluetooth.DOTnoteStreamManager", "StreamManager : onPenup");
		}
		
		// With no listener set, re-arms once more than 1000 ms have passed since the last launch
		// and the viewer is not running; e.g. a launch at t and a pen-up at t+1500 with no viewer
		// sets readyToStart for the next sample.
		if(readyToStart)
			startStreamActivity();
		else if(listener == null)
		{
			long currentTime = System.currentTimeMillis();
			if((lastStartTime + delayMs < currentTime) && !UiHelper.isActivityRunning(getService(), "com.minobex.android.dotnote.activity.StreamingViewerActivity"))
				readyToStart = true;
		}
		
		enqueue(new PenUpEvent(this));
		
		DOTnoteService	context = getService();
		Intent 			intent 	= new Intent("com.minobex.bluetooth.BroadCastHandler.StreamMessage");
		intent.putExtra("DotNote.MsgId", 4);
		context.sendBroadcast(intent);		
		
		return 0;
	}	
}
