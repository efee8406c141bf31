/*
 * Shows up to four bottom-bar buttons and sets their labels and click handlers for each
 * ScreenMode. It also shows or hides the whole bar, with an optional fade-in. All constructors
 * inflate the layout and look up the buttons first, and setMode depends on those fields being
 * filled. Each click listener is built once with a reference to this view and is reused across
 * modes. The same object can therefore sit on different buttons: deleteListener is on the first
 * button in Main and OutDocumentList but on the fourth in InDocumentList.
 */
package com.minobex.android.dotnote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minobex.android.R;

/**
 * Bottom bar of up to four buttons whose labels and click handlers are set by setMode; setMode
 * hides every button first, and each case shows the ones its mode uses.
 */
public class CBtnBarControlView extends LinearLayout
{
	/**
	 * Null until initViews finds the four buttons in the inflated layout; setMode dereferences all
	 * four, so the layout must supply every id.
	 */
	private Button m_FirstButton			= null;
	private Button m_SecondButton			= null;
	private Button m_ThirdButton			= null;
	private Button m_FourthButton			= null;

	/**
	 * Stored by setListener; the shown code of this class never reads it.
	 */
	ActionListener listener;
	/**
	 * Recorded by setMode before the buttons are updated; nothing in this class reads it back.
	 */
	private ScreenMode screenMode;
	
	/**
	 * Each listener is given this view when it is created, at field initialisation, before any
	 * constructor body runs.
	 */
	private View.OnClickListener shareListener				= new BarShareListener(this);
	private View.OnClickListener deleteListener				= new BarDeleteListener(this);
	private View.OnClickListener archiveListener			= new BarArchiveListener(this);
	private View.OnClickListener annotateDoneListener		= new BarAnnotateListener(this);
	
	private View.OnClickListener okListener					= new BarOkListener(this);
	private View.OnClickListener cancelListener				= new BarCancelListener(this);
	
	
	public CBtnBarControlView(Context context)
	{
		super(context);
		initViews(context);
	}
	
	public CBtnBarControlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public CBtnBarControlView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/**
	 * Inflating with this view as root attaches the layout's children here, so the findViewById
	 * calls below search them.
	 */
	private void initViews(Context context)
	{
		View.inflate(context, R.layout.include_button_window, this);
		
		m_FirstButton = (Button)findViewById(R.id.buttom_button_01);
		m_SecondButton = (Button)findViewById(R.id.buttom_button_02);
		m_ThirdButton = (Button)findViewById(R.id.buttom_button_03);
		m_FourthButton = (Button)findViewById(R.id.buttom_button_04);
	}

	public final void setListener(ActionListener value)
	{
		listener = value;
	}
	
	/**
	 * The switch has no default, so a ScreenMode without a case leaves all four buttons hidden; a
	 * null value throws NullPointerException at the switch after screenMode has already been set.
	 */
	public final void setMode(ScreenMode value)
	{
		screenMode = value;
		
		// Hiding every button first stops a button from an earlier, larger mode staying visible:
		// going from InDocumentList to OutDocumentList leaves only the first one showing.
		m_FirstButton.setVisibility(View.GONE);
		m_SecondButton.setVisibility(View.GONE);
		m_ThirdButton.setVisibility(View.GONE);
		m_FourthButton.setVisibility(View.GONE);
		
		switch (value)
		{
		case Main:
			{
				m_FirstButton.setVisibility(View.VISIBLE);
				m_SecondButton.setVisibility(View.VISIBLE);
				
				m_FirstButton.setText(R.string.MSG_BTN_DELETE);
				m_SecondButton.setText(R.string.MSG_BTN_ARCHIVE);
				
				m_FirstButton.setOnClickListener(deleteListener);
				m_SecondButton.setOnClickListener(archiveListener);
			}
			break;
			
		// The only mode that uses all four buttons.
		case InDocumentList:
			{
				m_FirstButton.setVisibility(View.VISIBLE);
				m_SecondButton.setVisibility(View.VISIBLE);
				m_ThirdButton.setVisibility(View.VISIBLE);
				m_FourthButton.setVisibility(View.VISIBLE);
				
				m_FirstButton.setText(R.string.MSG_BTN_SHARE);
				m_SecondButton.setText(R.string.MSG_ANNOTATE);
				m_ThirdButton.setText(R.string.MSG_BTN_ARCHIVE);
				m_FourthButton.setText(R.string.MSG_BTN_DELETE);
				
				m_FirstButton.setOnClickListener(shareListener);
				m_SecondButton.setOnClickListener(annotateDoneListener);
				m_ThirdButton.setOnClickListener(archiveListener);
				m_FourthButton.setOnClickListener(deleteListener);
			}
			break;
		// Only the first button is shown.
		case OutDocumentList:
			{
				m_FirstButton.setVisibility(View.VISIBLE);
				
				m_FirstButton.setText(R.string.MSG_BTN_DELETE);
				m_FirstButton.setOnClickListener(deleteListener);
			}				
			break;
		// Same labels as OkAndCancel; the two modes differ only in the first button's handler,
		// annotateDoneListener here and okListener there.
		case OutDocumentAnnotate:
			{
				m_FirstButton.setVisibility(View.VISIBLE);
				m_SecondButton.setVisibility(View.VISIBLE);
				
				m_FirstButton.setText(R.string.MSG_BTN_DONE);
				m_SecondButton.setText(R.string.MSG_BTN_CANCEL);
				
				m_FirstButton.setOnClickListener(annotateDoneListener);
				m_SecondButton.setOnClickListener(cancelListener);
			}
			break;
			
		case OkAndCancel:
			{
				m_FirstButton.setVisibility(View.VISIBLE);
				m_SecondButton.setVisibility(View.VISIBLE);
					
				m_FirstButton.setText(R.string.MSG_BTN_DONE);
				m_SecondButton.setText(R.string.MSG_BTN_CANCEL);
					
				m_FirstButton.setOnClickListener(okListener);
				m_SecondButton.setOnClickListener(cancelListener);
			}
			break;
		}
	}
	
	/**
	 * Shortcut that never animates; hiding goes through the same path as setShownAnimated(false,
	 * any).
	 */
	public final void setShown(boolean value)
	{
		setShownAnimated(value, false);
	}
	
	/**
	 * The one-second fade from alpha 0 to 1 is used only when both flags are true. Hiding clears
	 * any attached animation before setting GONE, so a fade still pending does not stay on the
	 * hidden bar.
	 */
	public final void setShownAnimated(boolean visible, boolean animated)
	{
		if (visible && animated)
		{
			AlphaAnimation animation = new AlphaAnimation((float)0.0, (float)1.0);
			animation.setDuration(1000);
			
			this.setAnimation(animation);
			this.setVisibility(View.VISIBLE);		
		}
		else if (visible)
		{
			this.setVisibility(View.VISIBLE);
		}
		else
		{
			this.clearAnimation();
			this.setVisibility(View.GONE);			
		}
	}
}
