/*
 * Lists a ZIP file's entries as FileEntry objects so the inherited ArchiveViewer can build its
 * folder tree; ZIP archives supply no summary text.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchiveViewer extends ArchiveViewer
{
	
	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	public ZipArchiveViewer (final boolean showFileDetails)
	{
		super(showFileDetails);
	}

	@Override
	protected FileEntry[] listEntries (final String path) throws Exception
	{
		List<FileEntry> nodes = new ArrayList<FileEntry>();
		ZipFile zf = new ZipFile(new File(path));
		// The finally block closes the ZipFile even when reading the entries throws.
		try
		{
			for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();)
			{
				ZipEntry e = en.nextElement();
				FileEntry fileNode = null;
				// Directory entries get a FileEntry with a name only, while file entries also
				// carry their size and modification time.
				if (e.isDirectory())
					fileNode = new FileEntry(this, e.getName());
				else
					fileNode = new FileEntry(this, e.getName(), e.getSize(), new Date(e.getTime()));
				nodes.add(fileNode);
			}
		}
		finally
		{
			zf.close();
		}
		return nodes.toArray(new FileEntry[nodes.size()]);
	}

	@Override
	protected String readSummary (final String path) throws Exception
	{
		// No summary text is offered for ZIP archives.
		return null;
	}

	@Override
	public void openFile (final File file) throws Exception
	{
		
	}
}
