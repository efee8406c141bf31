package com.minobex.android.dotnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minobex.android.dao.BaseDao;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.model.NoteFile;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.model.PageType;
import com.minobex.util.AppLog;
import com.minobex.util.DateTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Wrap all DB operation for table "page_data" 
 *
 */
public final class PageDb  extends BaseDao {
	/**
	 * Order must match readPage, which reads by position.
	 */
	public static final String[] columns = new String[] {
		"Idx", "Pen_Info_Idx", "Document_Data_Idx",
		"Page_Guid",
		"Page_Address", "Page_Address64", "File_Path",
		"State", 
		"Create_Date", "Modify_Date",
	};
	
	public PageDb(Context context) {
		super(context);
	}

	public PageData findPageByIdx(int id) {
		return queryPage(id, 0, 0, 0, null);
	}
	
	/**
	 * Query the specified page by the pen id, the id of note and the address of first page
	 * @param pen_id id of specified pen
	 * @param doc_id id of specified note
	 * @param address the address of first page
	 * @param state the state of the page
	 * @return the matching page entity
	 */
	public PageData findPageByPenAndDocument(int pen_id, int doc_id, long address, PageType state) {
		return queryPage(0, pen_id, doc_id, address, state);
	}
	
	/**
	 * Query the specified page by the pen id and the address of first page
	 * @param pen_id id of specified pen
	 * @param address the address of first page 
	 * @param state the state of the page
	 * @return the matching page entity
	 */
	public PageData findPageByPen(int pen_id, long address, PageType state) {
		return queryPage(0, pen_id, 0, address, state);
	}
	
	public ArrayList<PageData> listPagesByDocument(int doc_id) {
		return queryPages(0, doc_id, 0, 0, null, null);
	}
	
	public ArrayList<PageData> listPagesByDocument(int doc_id, PageType state, String orderBy) {
		return queryPages(0, doc_id, 0, 0, state, orderBy);
	}
	
	public int countPagesByDocument(int doc_id) {
		int result = 0;
		// doc_id is concatenated into the SQL as an int, not bound as an argument.
		Cursor cursor = db.rawQuery("SELECT COUNT(0) FROM page_data WHERE Document_Data_Idx=" + doc_id, null);
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getInt(0);
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Query the pages in specified pen by page address range
	 * @param pen_id id of pen
	 * @param start_addr start address
	 * @param end_addr end address
	 * @param pageType requested page type
	 * @return the list of matching pages
	 */
	public ArrayList<PageData> listPagesByPenInRange(int pen_id, long start_addr, long end_addr, PageType pageType) {
		return queryPages(pen_id, 0, start_addr, end_addr, pageType, null);
	}
	
	/**
	 * Moves the page into the given note; the page's state follows the note's kind.
	 * @param id ID of page
	 * @param note the note the page is moved into
	 * @return true iff exactly one row was updated
	 */
	public boolean moveToDocument(int id, NoteFile note) {
		return updatePage(id, null, note, null);
	}
	
	public boolean updateState(int id, PageType state) {
		return updatePage(id, null, null, state);
	}
	
	public boolean updatePage(int id, String filePath, NoteFile noteFile) {
		return updatePage(id, filePath, noteFile, null);
	}
	
	/**
	 * A null state is derived from noteFile: with no note the page becomes Temporary, otherwise
	 * it follows noteFile.kind. A kind outside the four cases leaves the state unchanged.
	 * Modify_Date is always refreshed.
	 */
	public boolean updatePage(int id, String filePath, NoteFile noteFile, PageType state) {
		// Passing both noteFile and state as null means a moved-out page is marked Temporary.
		if (null == state && null == noteFile) {
			state = PageType.Temporary;
		} else if (null == state && null != noteFile) {
			switch (noteFile.kind) {
			case Normal:
				state = PageType.Normal;
				break;
			case Backup:
				state = PageType.Backup;
				break;
			case Annotate:
				state = PageType.Annotate;
				break;
			case AnnotateBackup:
				state = PageType.AnnotateBackup;
				break;
			default:
				break;
			}
		}
		
		ContentValues values = new ContentValues();
		if (null != noteFile) {
			values.put("Document_Data_Idx", noteFile.id);
		}
		if (!TextUtils.isEmpty(filePath)) {
			values.put("File_Path", filePath);
		}
		if (null != state) {
			// The state is stored as a string of its code here but as an Integer in insertPage;
			// SQLite type affinity decides how it compares.
			values.put("State", Integer.toString(state.toCode()));
		}
		values.put("Modify_Date", DateTimeUtils.formatNow());
		int affect = db.update("page_data", values, "Idx=?", new String[] {
				Integer.toString(id),
		});
		return 1 == affect;
	}
	
	/**
	 * Query entity list of the pages stored for the given pen.
	 * @param penIdx id of pen device
	 * @param state state of the pages, or null if not necessary.  
	 * @return the pages' entity list.
	 */
	public ArrayList<PageData> listPagesByPen(int penIdx, PageType state) {
		return queryPages(penIdx, 0, 0, 0, state, null);
	}
	
	public ArrayList<PageData> listPagesByPen(int penIdx, PageType state, String sortOrder) {
		return queryPages(penIdx, 0, 0, 0, state, sortOrder);
	}
	
	/**
	 * Count temporary pages in the given pen id.
	 * @param pen_id id of pen device
	 * @return count of temporary pages
	 */
	public int countTemporaryPages(int pen_id) {
		int result = 0;
		Cursor cursor = db.rawQuery("SELECT COUNT(0) FROM page_data WHERE "
				+ "Pen_Info_Idx=" + pen_id
				+ " AND State=?", new String[] {
						Integer.toString(PageType.Temporary.toCode()),
				});
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getInt(0);
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Insert page to the database
	 * @param p an instance of PageData; its state is set from the note's kind
	 * @param noteFile the note of the page, or null for a temporary page
	 * @return ID of new page, or ZERO if an exception occurred
	 */
	public long insertPage(PageData p, NoteFile noteFile) {
		// Returns 0 if an exception is thrown, or -1 if the insert fails without throwing.
		long rowId = 0;
		try {
			ContentValues initialValues = new ContentValues();

			initialValues.put("Pen_Info_Idx", p.penId);

			if (null != noteFile) {
				initialValues.put("Document_Data_Idx", noteFile.id);
				// As in updatePage, the state follows the note's kind; another kind leaves the state
				// on p unchanged, and a null state then throws and the insert returns 0.
				switch (noteFile.kind) {
				case Normal:
					p.type = PageType.Normal;
					break;
				case Backup:
					p.type = PageType.Backup;
					break;
				case Annotate:
					p.type = PageType.Annotate;
					break;
				case AnnotateBackup:
					p.type = PageType.AnnotateBackup;
					break;
				default:
					break;
				}
			} else {
				p.type = PageType.Temporary;
			}
			// p.type is overwritten before this, so the caller's value is ignored whenever noteFile
			// is null or has one of the listed kinds.
			initialValues.put("State", Integer.valueOf(p.type.toCode()));
			initialValues.put("Page_Guid", p.uuid);
			initialValues.put("Page_Address", p.pageAddress);
			initialValues.put("Page_Address64", p.pageAddress64);
			initialValues.put("File_Path", p.filePath);
			initialValues.put("Create_Date", DateTimeUtils.formatNow());
			rowId = db.insert("page_data", null, initialValues);
		} catch(Exception e) {
			AppLog.logException(e);
		}

		return rowId;
	}
	
	/**
	 * An id of 0 or less deletes nothing and returns false. Otherwise returns true whenever no
	 * exception is thrown, even if nothing was deleted.
	 */
	public boolean deleteByIdx(int id) {
		if (id <= 0)
			return false;
		ArrayList<String> criArr = new ArrayList<String>();
		ArrayList<String> argvList = new ArrayList<String>();
		if (id > 0) {
			criArr.add("Idx=?");
			argvList.add(Integer.toString(id));
		}
		String[] argv = argvList.toArray(new String[argvList.size()]);
		try {
			db.delete("page_data", TextUtils.join(" AND ", criArr), argv);
			return true;
		} catch (Exception e) {
			return false; 
		}
	}
	
	/**
	 * Only positive values filter. With no page id, no document and no state, Backup pages are
	 * excluded.
	 */
	public PageData queryPage(int page_id, int pen_id, int doc_id,
			long start_addr, PageType state) {
		ArrayList<String> criArr = new ArrayList<String>();
		ArrayList<String> argvList = new ArrayList<String>();
		if (page_id > 0) {
			criArr.add("Idx=?");
			argvList.add(Integer.toString(page_id));
		}
		if (pen_id > 0) {
			criArr.add("Pen_Info_Idx=?");
			argvList.add(Integer.toString(pen_id));
		}
		if (doc_id > 0) {
			criArr.add("Document_Data_Idx=?");
			argvList.add(Integer.toString(doc_id));
		}
		if (start_addr > 0) {
			criArr.add("Page_Address64=?");
			argvList.add(Long.toString(start_addr));
		}
		if (null != state) {
			criArr.add("State=?");
			argvList.add(Integer.toString(state.toCode()));
		} else if (0 >= page_id && doc_id == 0 && null == state) {
			criArr.add("State<>?");
			argvList.add(Integer.toString(PageType.Backup.toCode()));
		}
		String[] argv = argvList.toArray(new String[argvList.size()]);
		return (PageData) queryOne("page_data", columns, TextUtils.join(" AND ", criArr), argv);
	}

	/*-------Inner Methods------*/
	private ArrayList<PageData> queryPages(int pen_id, int doc_id,
			long start_addr, long end_addr, PageType state, String orderBy) {
		ArrayList<String> criArr = new ArrayList<String>();
		ArrayList<String> argvList = new ArrayList<String>();
		if (pen_id > 0) {
			criArr.add("Pen_Info_Idx=?");
			argvList.add(Integer.toString(pen_id));
		}
		if (doc_id > 0) {
			criArr.add("Document_Data_Idx=?");
			argvList.add(Long.toString(doc_id));
		}
		// The address range applies only when both ends are positive; it is inclusive at both
		// ends.
		if (start_addr > 0 && end_addr > 0) {
			criArr.add("Page_Address64>=?");
			criArr.add("Page_Address64<=?");
			argvList.add(Long.toString(start_addr));
			argvList.add(Long.toString(end_addr));
		}
		if (null != state) {
			criArr.add("State=?");
			argvList.add(Integer.toString(state.toCode()));
		}
		String[] argv = argvList.toArray(new String[argvList.size()]);
		return queryList("page_data", columns, TextUtils.join(" AND ", criArr), argv, orderBy);
	}
	
	private static PageData readPage(Cursor c) {
		PageData p = new PageData();

		int column_index = 0;
		p.id = c.getInt(column_index++);
		p.penId = c.getInt(column_index++);
		p.noteFileId = c.getInt(column_index++);
		p.uuid = c.getString(column_index++);
		p.pageAddress = c.getString(column_index++);
		p.pageAddress64 = c.getLong(column_index++);
		p.filePath = c.getString(column_index++);
		// The column is read as an int code, although updatePage writes it as a string.
		p.type = PageType.fromCode(c.getInt(column_index++));
		try {
			p.createdDate = DateTimeUtils.parseDefault(c.getString(column_index++));
			p.modifiedDate = TextUtils.isEmpty(c.getString(column_index)) ? null :
				DateTimeUtils.parseDefault(c.getString(column_index));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return p;
	}

	@Override
	public final Row readRow(Cursor cursor) {
		return readPage(cursor);
	}
}
