/*
 * Screen where the user assigns a colour to each of three stroke types. Tapping a row in the list
 * calls selectColorItem, which records that row as the edit target and attaches a callback to the
 * colour picker. Colours chosen with the picker or the preset grid go through applyPickedColor
 * into colorMap, keyed by stroke type. Nothing is stored until saveColors writes the changed
 * entries to PreferenceStore. The static helpers take the activity as a parameter, so the listener
 * classes can reach its package-private state. onCreate calls initViews once; onResume runs
 * performTask on every resume, and performTask rebuilds both adapters each time.
 */
package com.minobex.android.dotnote.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.minobex.android.R;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.ui.CBtnBarControlView;
import com.minobex.android.dotnote.ui.ColorItemView;
import com.minobex.android.dotnote.ui.ColorPickerView;
import com.minobex.android.dotnote.ui.PanelSide;
import com.minobex.android.dotnote.ui.ScreenMode;
import com.minobex.document.ink.StrokeType;
import com.minobex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 펜 설정 색 선택 관련 처리  
 */
public class PenColorSettingActivity extends BaseActivity {
	/**
	 * Adapter for the stroke-type rows; it is recreated on every performTask.
	 */
	private PenColorTypeAdapter colorAdapter = null;
    /**
     * Pending colours, stored as Integer values keyed by StrokeType. The map stays null until a
     * row is first selected, and saveColors compares and saves only the entries held here.
     */
    HashMap colorMap = null;
	ColorPickerView colorPicker;
	/**
	 * selectedKey and selectedColorView are set together by selectColorItem. While
	 * selectedColorView is null, applyPickedColor changes nothing.
	 */
	StrokeType selectedKey = null;
	ColorItemView selectedColorView = null;
	

	private ColorGridAdapter defaultColorAdapter = null;
    private GridView defaultColorGrid = null;
    private CBtnBarControlView buttonBar =null;
	private LinearLayout colorContainer = null;
	private ListView colorListView;				// 색 적용 리스트.
	Context context;

	// Stores the picked colour for the selected stroke type and shows it on the selected item.
	static void applyPickedColor(PenColorSettingActivity activity, int color) {
		if (activity.selectedColorView != null) {
			if (activity.colorMap.containsKey(activity.selectedKey)) {
				activity.colorMap.remove(activity.selectedKey);
			}
			// The colour is boxed to an Integer here; saveColors casts it back and unboxes it.
			activity.colorMap.put(activity.selectedKey, color);
			activity.selectedColorView.setColor(color);
		}
	}

	// Marks a stroke type row as selected and lets the colour picker edit its colour.
	static void selectColorItem(PenColorSettingActivity activity, PenColorViewHolder holder) {
		// The map is created on the first selection, before selectedColorView is set. A call to
		// applyPickedColor that passes its null check therefore finds a map already in place.
		if (activity.colorMap == null) {
			activity.colorMap = new HashMap<>();
		}
		activity.selectedColorView = holder.colorView;
		activity.selectedKey = holder.penType;
		// Only the newly selected row's background is changed by this method.
		holder.itemLayout.setBackgroundResource(R.drawable.bg_selected_pen_color);
		// A new picker callback is attached on every selection, bound to this activity.
		activity.colorPicker.setListener(new PenColorChangeCallback(activity));
	}

	// Saves the changed colours, deletes the file at AppPaths.cacheDir when anything changed and closes the screen.
	static void saveColors(PenColorSettingActivity activity) {
		// With nothing picked the screen simply closes, without a toast and without touching the
		// settings or the cache.
		if (activity.colorMap != null && activity.colorMap.size() > 0) {
			try {
				activity.beginBusy(true);
				PreferenceStore settings = PreferenceStore.getInstance(activity.getApplicationContext());
				Iterator iterator = activity.colorMap.keySet().iterator();
				boolean changed = false;
				while (iterator.hasNext()) {
					StrokeType type = (StrokeType) iterator.next();
					// Only colours that differ from the stored value are written. For example, a
					// pending AUDIO colour equal to the saved AUDIO colour is skipped and does not
					// set changed.
					if (settings.getPenColor(type) != ((Integer) activity.colorMap.get(type)).intValue()) {
						settings.setPenColor(type, ((Integer) activity.colorMap.get(type)).intValue());
						changed = true;
					}
				}
				// The cache directory is deleted only when at least one stored colour actually
				// changed.
				if (changed) {
					File file = new File(AppPaths.cacheDir);
					if (file.exists()) {
						FileUtils.deleteRecursive(file);
					}
				}
			} finally {
				activity.endBusy();
				activity.showLongToast(activity.getString(R.string.MSG_COLOR_CHANGE_COMPLETE));
				activity.finish();
			}
		} else {
			activity.finish();
		}
	}

	@Override
	protected final void initViews() {
		super.initViews();
		
		setTitleRes(R.string.PREFERENCE_CATEGORY_07);
		titleControlView.setButtonText(PanelSide.Left,R.string.MSG_BTN_PRE);
		titleControlView.setButtonListener(PanelSide.Left, new PenColorCloseListener(this));
        
		buttonBar = (CBtnBarControlView)findViewById(R.id.VIEW_BUTTON_AREA);
        buttonBar.setMode(ScreenMode.OkAndCancel);
        // OK and cancel taps on the bottom bar are handled by BtnBarControlListener.
        buttonBar.setListener(new BtnBarControlListener(this));

        colorPicker = (ColorPickerView)findViewById(R.id.CV_PEN_COLOR_PICKER);
        colorContainer = (LinearLayout)findViewById(R.id.LL_PEN_COLOR_CONTAINER);
        colorContainer.setVisibility(View.VISIBLE);

        colorListView =  (ListView)findViewById(R.id.LV_PEN_COLOR);
		colorListView.setItemsCanFocus(false);
        defaultColorGrid =(GridView)findViewById(R.id.GV_PEN_DEFAULT_COLOR);
        // Taps on a preset swatch are handled by PenColorSelectListener.
        defaultColorGrid.setOnItemClickListener(new PenColorSelectListener(this));
	}
	
	@Override
	protected final void performTask() 
	{
		super.performTask();
		
		// The rows appear in this order: default, audio, annotate.
		ArrayList<StrokeType> keys = new ArrayList<StrokeType>();
		keys.add(StrokeType.DEFAULT);
		keys.add(StrokeType.AUDIO);
		keys.add(StrokeType.ANNOTATE);
		
		Context ctx = getApplicationContext();
		colorAdapter = new PenColorTypeAdapter(this, ctx, keys);
		colorListView.setAdapter(colorAdapter);

        // Nine preset colours, one grid cell each.
        ArrayList<Integer> colorSet = new ArrayList<Integer>();
        colorSet.add(Color.parseColor("#2a2a2a"));
        colorSet.add(Color.parseColor("#ff0000"));
        colorSet.add(Color.parseColor("#fe8707"));
        colorSet.add(Color.parseColor("#fed101"));
        colorSet.add(Color.parseColor("#83fe00"));
        colorSet.add(Color.parseColor("#0376f8"));
        colorSet.add(Color.parseColor("#06e9ff"));
        colorSet.add(Color.parseColor("#a729be"));
        colorSet.add(Color.parseColor("#ff00a2"));
        // cell size for nine swatches across the screen
        int colorSize = (getScreenWidth()/9)-20;
        // performTask runs on every resume, so this guard keeps the negative top padding from
        // being applied more than once.
        if(!paddingApplied)
        {
            // With a grid 180 px high and 100 px swatches, the result is (180-100)/4 = 20, so the
            // top padding becomes -20. If the grid has not been laid out yet, its height is 0,
            // which gives -25 and a top padding of +25.
            int customPadding = (defaultColorGrid.getHeight() - colorSize)/4;
            int pl  = defaultColorGrid.getPaddingLeft();
            int  pr =  defaultColorGrid.getPaddingRight();
            defaultColorGrid.setPadding(pl,-customPadding,pr,0);
            paddingApplied = true;
        }
        defaultColorAdapter = new ColorGridAdapter(this,colorSize,colorSet);
        defaultColorGrid.setVerticalScrollBarEnabled(false); // vertical scroll bar disable
        defaultColorGrid.setAdapter(defaultColorAdapter);
     }
	/**
	 * Declared after performTask but used by it; it is set once the padding has been adjusted.
	 */
	private boolean paddingApplied = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pen_color_setting);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If building the lists fails, the message is shown as a toast and the screen closes.
		try{
			performTask();
		}catch(Exception e){
			e.printStackTrace();
			showLongToast(e.getMessage());
			finish();
		}
	}

}
