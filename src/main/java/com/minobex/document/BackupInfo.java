/*
 * Reads and writes a small XML backup descriptor: a DOTnoteBackup root at version 1.0 with one
 * AdditionalInfo element that carries a date and a database version. read parses a file with the
 * XmlHelper parser and fills the two fields. write emits the same structure onto an
 * ObexOutputStream, so a file written here reads back with the same values. The static tables pair
 * application directories with names and list more working directories under the backup root.
 */
package com.minobex.document;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.xml.XmlHelper;
import com.minobex.xml.XmlWritable;
import com.minobex.obex.ObexOutputStream;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class BackupInfo extends XmlHelper implements XmlWritable
{
	public final static String BACKUP_DIR = AppPaths.appDir;
	/**
	 * Each row pairs an application directory with a name.
	 */
	public final static String[][] backupDirs = { { AppPaths.inBoxDir, "InBox" }, { AppPaths.backupDir, "Backup" }, { AppPaths.annotateDir, "Annotate" }, { AppPaths.resourceDir, "/Resource" }, { AppPaths.outBoxDir, "OutBox" } };
	public final static String[] backupSubDirs = { BACKUP_DIR + "/TempMoving", BACKUP_DIR + "/TempExtract", AppPaths.cacheDir, AppPaths.tempDir, AppPaths.traceDir };

	private String version = "1.0";
	private String date = "";
	private int dbVersion = 0;

	public final String getDate() { return date; }
	public final int getDbVersion() { return dbVersion; }
	public final void setDbVersion(int database_version) { this.dbVersion = database_version; }
	public final void setDate(String sDate) { date = sDate; }

	/**
	 * Returns false when there is no DOTnoteBackup root or no AdditionalInfo element. It throws
	 * when the version attribute is anything but "1.0", which includes an absent attribute, since
	 * that reads as empty. Only the first AdditionalInfo is read, and a missing or non-numeric
	 * dbversion becomes 0 through getIntAttr.
	 */
	public final boolean read(final File file) throws IOException
	{
		Document doc = parseXml(file);
		Element tempNode = null, node = null;
		
		if(doc == null)
			return false;
		
	    if((node = (Element) doc.getElementsByTagName("DOTnoteBackup").item(0)) != null)
	    {
	    	if(!node.getAttribute("version").equals("1.0"))
	    		throw new IOException("Cannot Open File (" + version + ")");
	    	
	    	NodeList list = node.getElementsByTagName("AdditionalInfo");
	    	if(list.getLength() == 0)
	    		return false;
	    	
	    	tempNode = (Element) list.item(0);
	    	date = tempNode.getAttribute("date");
	    	dbVersion = getIntAttr(tempNode, "dbversion");
	    }
	    else
	    	return false;
	    
	    return true;
	}
	
	/**
	 * An empty date is written as no attribute at all, because attr drops empty values, and read
	 * then gets the empty string back.
	 */
	@Override
	public final boolean write(ObexOutputStream os) throws IOException
	{
		os.writeRawString(xmlHeader());
		os.writeRawString(String.format("<%s%s>\r\n", "DOTnoteBackup", attr("version", version)));

		os.writeRawString(String.format("  <%s%s%s />\r\n", "AdditionalInfo", 
				attr("date", date), 
				attr("dbversion", dbVersion)));
		
		os.writeRawString(String.format("</%s>\r\n", "DOTnoteBackup"));

		return true;
	}
}
