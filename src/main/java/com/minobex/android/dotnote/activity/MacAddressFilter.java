/*
 * Input filter for the address field that rejects an edit when the resulting text would hold
 * anything but uppercase hex digits and colons.
 */
package com.minobex.android.dotnote.activity;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

final class MacAddressFilter implements InputFilter {
    		final BluetoothSettingActivity activity;
    		MacAddressFilter(BluetoothSettingActivity activity) {
    			this.activity = activity;
    		}
    		
    		@Override
    		public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    			String newVal = new String();
    			newVal += dest.subSequence(0, dstart);
    			newVal += source.subSequence(start, end);
    			newVal += dest.subSequence(dend, dest.length());
    			Pattern pattern = Pattern.compile("^[A-F0-9:]*$");
    			if (!pattern.matcher(newVal)
    					.find()) {
    				// An empty string drops the whole edit, lowercase letters included; null keeps
    				// it as typed, and a fully deleted field still matches the pattern.
    				return "";
    			}

    			return null;
    		}
    		

    	}
