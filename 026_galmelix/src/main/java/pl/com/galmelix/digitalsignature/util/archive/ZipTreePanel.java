/*
 * Supplies ArchiveTreePanel with the contents of a ZIP file. listEntries maps each ZipEntry to a
 * FileEntry, giving directories only a name and files also a size and date. readDetails offers no
 * description, so in non-active mode loadText hides the info pane. loadFile does nothing.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Panel ze strukturą drzewa i detalami dla plików ZIP
 */
public class ZipTreePanel extends ArchiveTreePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Tworzy nowy <code>ZipTreePanel</code>.
	 */
	public ZipTreePanel(boolean createSingleton) {
		super(createSingleton);
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.archive.ArchiveTreePanel#listEntries(java.lang.String)
	 */
	@Override
	protected FileEntry[] listEntries(String archiveName) throws Exception {
		List<FileEntry> l = new ArrayList<FileEntry>();
		ZipFile zf = new ZipFile(new File(archiveName));
		try {
			for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements(); ) {
				ZipEntry entry = (ZipEntry)en.nextElement();
				l.add(entry.isDirectory() 
					? new FileEntry(this, entry.getName()) 
					: new FileEntry(this, entry.getName(), entry.getSize(), new Date(entry.getTime())));
			}
		} finally {
			// Closed in finally so the file handle is released even if reading the entries fails.
			zf.close();
		}
		
		return l.toArray(new FileEntry[l.size()]);
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.archive.ArchiveTreePanel#readDetails(java.lang.String)
	 */
	@Override
	protected String readDetails(String archiveName) throws Exception {
		// loadText passes this null to StringUtil.isEmpty when deciding whether to hide the info
		// pane.
		return null;
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.archive.BaseSignaturePanel#loadFile(java.io.File)
	 */
	@Override
	public void loadFile(File file) throws Exception {
		// do nothing
	}

}
