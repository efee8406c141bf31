/*
 * Handles a notification tap. It looks up the received page by the id in the extras, writes the
 * matching view mode and ids into session state and asks to start the box viewer. Then it finishes
 * itself on every path.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;
import android.os.Bundle;

import com.minobex.android.dotnote.ViewMode;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.model.PageType;

public class NotificationPassActivitiy extends BaseActivity {

	public static String extraType = "KEY_EXTRA_NOTIFICATION_TYPE";

	public static String extraPageIdx = "KEY_EXTRA_NOTIFICATION_DATA_PAGE_DATA_IDX";

	private static int[] ordinalMap;

	/**
	 * Lazy switch table in which RECEIVED_PAGE maps to case 1; any other mode stays at 0 and
	 * nothing is done for it.
	 */
	private static int[] getOrdinalMap() {
		int[] ret = ordinalMap;

		if (null == ret) {
			ret = new int[ReceivedPageMode.values().length];
			try {
				ret[ReceivedPageMode.RECEIVED_PAGE.ordinal()] = 1;
			} catch (NoSuchFieldError ignored) {
			}
			ordinalMap = ret;
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			ReceivedPageMode receivedMode = (ReceivedPageMode) extras
					.get(extraType);

			switch (getOrdinalMap()[receivedMode.ordinal()]) {
			case 1: {
				int targetPage = extras.getInt(extraPageIdx);
				PageData pageData = sessionManager
						.getPageById(targetPage);
				if (pageData == null) {
					// 받은 페이지 정보가 없음.
					showLongToast("페이지 데이터가 없습니다.");
					finish();
					return;
				}
				// State is reset before the new ids and mode are written. Temporary pages open by
				// pen in TempPages mode, and other pages open by their note file.
				storage.reset();

				if (PageType.Temporary == pageData.type) {
					storage.setPenInfoIdx(pageData.penId);
					storage.setPageDataIdx(pageData.id);
					storage.setViewMode(ViewMode.TempPages);
				} else {
					com.minobex.android.dotnote.model.NoteFile noteFile = sessionManager
							.getNoteFileById(pageData.noteFileId);
					storage.setDocumentDataIdx(noteFile.id);
					storage.setPageDataIdx(pageData.id);
					storage.setViewModeFor(noteFile);
				}

				sendEmptyMessage(MESSAGE_START_MY_BOX_VIEWER_ACTIVITY);
			}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// finish runs on every path, including a missing page, an unmatched mode and an
			// exception such as absent extras.
			finish();
		}
	}
}
