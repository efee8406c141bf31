/*
 * Holds a pen-stroke document stored as a zip whose password comes from the native library loaded
 * in the static block. load extracts the archive into a directory, parses DocumentInfo.xml and
 * builds one PenDocument per DOTStroke element. save writes that XML into a new archive, along
 * with per-stroke page files, backgrounds, preview images and audio. tempDir and dirty together
 * decide whether cleanup, which finalize also runs, deletes the extracted directory. stopFlag is
 * shared with the unpacker and with zip stroke archives, so stop can cancel a load that is
 * running.
 */
package com.minobex.document;

import android.text.TextUtils;

import com.minobex.archive.ZipArchiver;
import com.minobex.archive.ZipUnpacker;
import com.minobex.document.export.AudioInfo;
import com.minobex.document.export.DocumentArchive;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.PagePosition;
import com.minobex.obex.ObexOutputStream;
import com.minobex.serialize.StopFlag;
import com.minobex.util.FileUtils;
import com.minobex.xml.XmlHelper;
import com.minobex.xml.XmlSaver;
import com.minobex.xml.XmlWritable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Dnt extends XmlHelper implements XmlWritable
{
	static { System.loadLibrary("dotnote"); }
	public static native String GetPassword();

	/**
	 * Extraction directory of the current load; it is null before a load and after cleanup, and
	 * null makes cleanup do nothing.
	 */
	private String tempDir = null;
	private String version = "3.0";
	private Vector pending = new Vector();
	/**
	 * PenDocument entries in load or add order; getStroke indexes into this list and save and
	 * write iterate it.
	 */
	private Vector strokes = new Vector();
	// When set, cleanup() deletes the extraction directory
	private boolean dirty = false;
	/**
	 * Optional preview images copied into the archive on save; each is set to null once adding it
	 * fails.
	 */
	private File smallImage = null;
	private File bigImage = null;

	StopFlag stopFlag = new StopFlag();
	
	/**
	 * Passed as the document name to each zip stroke archive.
	 */
	private String baseDir = null;
	
	/**
	 * Returns false for a null node. Any version other than 3.0 throws, and the attribute is kept
	 * in version so write echoes it. Each DOTStroke with an empty or zip filetype becomes a
	 * DocumentArchive that must load from tempDir and compute its time range; any other filetype
	 * becomes a plain PenDocument. The first failure returns false and leaves the strokes parsed
	 * so far in the list.
	 */
	private boolean parseStrokes(final Element node) throws IOException
	{
		if(node == null)
			return false;
		
		version = node.getAttribute("version");
		if(!version.equals("3.0"))
			throw new IOException("Cannot Open DNT under 3.0 (" + version + ")");
		
		final NodeList strokeList = node.getElementsByTagName("DOTStroke");
		for(int i = 0; i < strokeList.getLength(); i++)
		{
			final Element strokeNode = (Element) strokeList.item(i);
			final String filetype = strokeNode.getAttribute("filetype");
			
			// An absent filetype attribute reads as empty, so it is treated as zip too.
			if(filetype.length() <= 0 || filetype.compareTo(ArchiveTypes.types[0]) == 0)
			{
				String sFileName = strokeNode.getAttribute("filename");
				if(sFileName == null || sFileName.length() <= 0)
					return false;
				
				final DocumentArchive zStroke = new DocumentArchive();
				zStroke.setDocumentName(baseDir);
				zStroke.setCancelToken(stopFlag);
				if(!zStroke.load(strokeNode, tempDir))
					return false;
				if(!zStroke.updateTimeRange())
					return false;
				
				zStroke.setDocumentName(baseDir);
				if(!addStroke(zStroke))
					return false;
			}
			else
			{
				final PenDocument stroke = new PenDocument();
				stroke.setFileType(filetype);
				if(!stroke.load(strokeNode, tempDir))						
					return false;
				if(!addStroke(stroke))
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns false after cleanup when extraction reports failure or when DocumentInfo.xml yields
	 * no usable DOTFileInfo. An IOException also runs cleanup and is then rethrown. Only a full
	 * success leaves tempDir set for later use.
	 */
	private boolean loadInternal(String filepath, String extractDir, boolean deleteExtracted) throws IOException
	{
		// Set before extraction so that an early failure deletes the partly extracted directory.
		// On success it takes the deleteExtracted argument, so cleanup() deletes the directory only
		// when deleteExtracted is true.
		dirty = true;
		final File dotFile = new File(filepath);
		if(!dotFile.exists())
			throw new FileNotFoundException(filepath);
		
		String title = null;
		// title is always null here, so the directory is always named after the archive file, e.g.
		// "notes.dnt" gives extractDir + "/notes.dnt.DIR".
		if(TextUtils.isEmpty(title))
			title = dotFile.getName();
		
		tempDir = extractDir + "/" + title + ".DIR";
		ZipUnpacker extractor = new ZipUnpacker(filepath, tempDir);
		extractor.setPassword(GetPassword());
		
		try
		{
			if(!extractor.extractToDestination(false, stopFlag))
			{
				cleanup();
				return false;
			}
			
			final Document doc = parseXml(new File(tempDir, "DocumentInfo.xml"));
			// A null document and a failed parseStrokes both take the cleanup branch.
			if((doc != null) ? !parseStrokes((Element) doc.getElementsByTagName("DOTFileInfo").item(0)) : true)
			{
				cleanup();
				return false;
			}
		}
		catch(IOException ioe)
		{
			cleanup();
			throw ioe;
		}
		
		dirty = deleteExtracted;
		
		return true;
	}
	
	/**
	 * Deletes the directory only while dirty is set, but clears tempDir either way, so a second
	 * call does nothing.
	 */
	private void cleanup()
	{
		if(tempDir == null)
			return;

		if(dirty)
			ZipArchiver.deleteFile(new File(tempDir));
		tempDir = null;		
	}
	
	public final PenDocument getStroke(int index)
	{
		return (PenDocument)strokes.elementAt(index);
	}
	
	/**
	 * Scans the list in order and returns every stroke whose containsTime accepts sTime, or an
	 * empty list when none match.
	 */
	public final ArrayList strokesAt(final long sTime)
	{
		ArrayList arrResult = new ArrayList();
		for(int i = 0; i < strokes.size(); i++)
		{
			if(getStroke(i).containsTime(sTime))
				arrResult.add(getStroke(i));
		}
		
		return arrResult;
	}
	
	public final void stop()
	{
		stopFlag.setStopped(true);
	}
	
	/**
	 * The start address is the minimum over all strokes and the stop address the maximum, seeded
	 * at 0. For example, strokes spanning 5 to 9 and 3 to 7 give start 3 and stop 9; with no
	 * strokes both stay 0. Each address is written both as a 64-bit number and as a PagePosition
	 * string, and every stroke's own XML follows.
	 */
	@Override
	public final boolean write(ObexOutputStream os) throws IOException
	{
		os.writeRawString(xmlHeader());
		os.writeRawString(String.format("<%s%s>\r\n", "DOTFileInfo", attr("version", version)));

		StringBuffer buff = new StringBuffer();
		
		long sStart = 0, sStop = 0;
		for(int i = 0; i < strokes.size(); i++)
		{
			if(i == 0)
			{
				sStart = ((PenDocument)strokes.elementAt(i)).getStartAddress();
			}
			else
			{
				sStart = Math.min(sStart, ((PenDocument)strokes.elementAt(i)).getStartAddress());
			}
			
			sStop = Math.max(sStop, ((PenDocument)strokes.elementAt(i)).getStopAddress());
		}
		
		os.writeRawString(String.format("  <%s%s%s />\r\n", "ImageInfo", 
				attr("path", "big.png"), 
				attr("thumbnail", "small.png")));
		
		os.writeRawString(String.format("  <%s%s%s%s%s />\r\n", "AddressInfo", 
				attr("startpageaddress64", sStart), 
				attr("stoppageaddress64", sStop), 
				attr("startpageaddress", new PagePosition(sStart).toString()), 
				attr("stoppageaddress", new PagePosition(sStop).toString())));
		
		for(int i = 0; i < strokes.size(); i++)
			((PenDocument)strokes.elementAt(i)).write(os);
		
		os.writeRawString(buff.toString());
		
		os.writeRawString(String.format("</%s>\r\n", "DOTFileInfo"));
		
		return true;
	}
	
	/**
	 * Refuses null; otherwise the stroke is appended and Vector.add returns true.
	 */
	public final boolean addStroke(PenDocument stroke)
	{
		if(stroke == null)
			return false;
		
		return strokes.add(stroke);
	}
	
	/**
	 * Returns false when there are no strokes. It clears any old filepath + ".DIR" work directory
	 * and the old archive, writes DocumentInfo.xml there through XmlSaver, then opens the archive
	 * and adds the XML at its root. Each stroke gets a folder named by its pen serial text,
	 * holding its page files and backgrounds. Audio files go to the archive root, each file name
	 * only once across all strokes. True is returned whenever the XML was written, even when later
	 * adds failed.
	 */
	public final boolean save(String filepath) throws IOException, CloneNotSupportedException
	{
		boolean bResult = false;
		
		if(strokes.size() == 0)
			return false;

		final File tempDir = new File(filepath + ".DIR");
		if(tempDir.exists())
			ZipArchiver.deleteFile(tempDir);
		// A work directory that cannot be created throws instead of returning false.
		if(!tempDir.mkdirs())
			throw new IOException("Name is not allowed : " + tempDir.getAbsolutePath());
		
		final File dotFile = new File(filepath);
		if(dotFile.exists())
			dotFile.delete();
		
		final File temp = new File(tempDir, "DocumentInfo.xml");
		// If the XML file cannot be created, nothing is archived and save returns false.
		if(temp.createNewFile())
		{
			final String xmlPath = temp.getAbsolutePath();
			if(XmlSaver.save(new File(xmlPath), this))
			{
				final ZipArchiver compressor = new ZipArchiver();
				compressor.setPassword(GetPassword());
				compressor.openArchive(filepath);
				compressor.addFile(temp, "");
				
				ArrayList arrAudio = new ArrayList();
				for(int i = 0; i < strokes.size(); i++)
				{
					File strokeDir = new File(tempDir, getStroke(i).getPenSerialText());
					strokeDir.mkdirs();
					
					PenDocument stroke = getStroke(i);

					for(int j = 0; j < stroke.getPageCount(); j++)
					{
						Page page = stroke.getPageAt(j);
						
						File pageFile = new File(strokeDir, page.getFileName());
						
						// A page that fails to save or add stops the remaining pages of that
						// stroke but not the other strokes.
						if(page.saveXmlTo(pageFile))
						{
							if(!compressor.addFile(pageFile, stroke.getPenSerialText() + "/"))
								break;
						}
						else
							break;
						
						// The background is copied from the path held in the page tag into the
						// stroke folder under the background name, then added under that folder.
						if(!TextUtils.isEmpty(page.getBackground()))
						{						
							if(!compressor.addFile(FileUtils.copyFileToDir(page.getTag(), strokeDir.getAbsolutePath(), page.getBackground()), stroke.getPenSerialText() + "/"))
								break;
						}
						
						// These checks sit inside the page loop, so the preview images are copied
						// and added once per page, each time at the archive root as small.png or
						// big.png.
						if(smallImage != null && smallImage.exists())
						{
							if(compressor.addFile(FileUtils.copyFileToDir(smallImage.getAbsolutePath(), strokeDir.getAbsolutePath(), "small.png"), ""))
								;
							else
								smallImage = null;
						}
						
						if(bigImage != null && bigImage.exists())
						{
							if(compressor.addFile(FileUtils.copyFileToDir(bigImage.getAbsolutePath(), strokeDir.getAbsolutePath(), "big.png"), ""))
								;
							else
								bigImage = null;
						}
					}
					
					for(int j = 0; j < stroke.getAudioRecordCount(); j++)
					{
						AudioInfo info = stroke.getAudioRecordAt(j);
						String aname = info.getFileName();
						// arrAudio holds the names already added, so an audio file shared by
						// several strokes enters the archive once. A copy that fails is not
						// recorded, so a later stroke may try it again.
						if(arrAudio.contains(aname))
							continue;
						
						File file = FileUtils.copyFileToDir(info.getFile().getAbsolutePath(), tempDir.getAbsolutePath(), aname);
						if(file == null)
							continue;
						
						compressor.addFile(file, "");
						arrAudio.add(aname);
					}
				}

				// Removes the working copies after all entries have been added.
				if(tempDir.exists())
					ZipArchiver.deleteFile(tempDir);
				
				return true;
			}
		}
		
		return bResult;
	}
	
	/**
	 * With deleteExtracted false, the extracted directory stays on disk even after cleanup or
	 * finalize.
	 */
	public final boolean load(String name, String extractDir, boolean deleteExtracted) throws IOException
	{
		return loadInternal(name, extractDir, deleteExtracted);
	}
	
	public final int getStrokeCount()
	{
		return strokes.size();
	}
	
    /**
     * Runs cleanup when the object is collected, so a document loaded with deleteExtracted true
     * has its extraction directory removed at that point.
     */
    @Override
    protected void finalize()
    {
		cleanup();
    }
}
