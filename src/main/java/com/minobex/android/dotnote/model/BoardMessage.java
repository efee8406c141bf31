/*
 * Holds one message row with its type, title, language, content, status, and creation and update
 * dates.
 */
package com.minobex.android.dotnote.model;

import com.minobex.android.dao.Row;

import java.util.Date;

public final class BoardMessage implements Row {

	public int id;
	public MessageType type;
	public String title;
	public String lang;
	public String content;
	public MessageStatus status;
	public Date createDate;
	public Date updateDate;

}
