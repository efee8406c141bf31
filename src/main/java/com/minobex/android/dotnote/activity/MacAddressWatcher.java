/*
 * Reformats the address field after each edit into colon-separated pairs and keeps the cursor
 * after the typed text. The result is kept in activity.formattedAddress, which also marks the
 * watcher's own setText.
 */
package com.minobex.android.dotnote.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class MacAddressWatcher implements TextWatcher {
		final BluetoothSettingActivity activity;
		MacAddressWatcher(BluetoothSettingActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().equals(activity.formattedAddress)) {
				// Skip the callback caused by our own setText
				return;
			}
			
			String newStr = s.toString().replace(":", "");
			int currentPos = start + count;
			if (1 == count && ':' == s.charAt(start)) {
				currentPos--;
			} else if (1 == before && ':' == activity.formattedAddress.charAt(start)) {
				newStr = newStr.substring(0, newStr.length() - 1);
				currentPos--;
			}
			activity.formattedAddress = "";
			// Example: digits AABBCC become AA:BB:CC:, and the cursor moves past each colon
			// inserted at its position; i < 12 keeps a colon from following the twelfth digit.
			for (int i = 1; i <= newStr.length(); i++) {
				activity.formattedAddress += newStr.charAt(i - 1);
				if (0 == (i % 2) && i < 12) {
					if (activity.formattedAddress.length() == currentPos)  {
						currentPos++;
					}
					activity.formattedAddress += ":";
				}
			}
			
			activity.addressInput.setText(activity.formattedAddress);
			activity.addressInput.setSelection(currentPos);

		}
	}
