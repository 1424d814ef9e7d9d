/*
 * Lists the entries of a plain ZIP file for the archive tree, recording directories by name only
 * and files with size and date. The file is closed in a finally block even if enumeration fails.
 * No description is provided, so in read-only mode the message pane stays hidden.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipTreePanel extends ArchiveTreePanel {

	private static final long serialVersionUID = 1L;

	public ZipTreePanel(boolean readOnly) {
		super(readOnly);
	}

	@Override
	protected DocumentInfo[] listEntries(String value) throws Exception {

		ZipFile file = new ZipFile(new File(value));

		List<DocumentInfo> items = new ArrayList<DocumentInfo>();

		try {

			for (Enumeration<? extends ZipEntry> enumeration = file.entries(); enumeration.hasMoreElements();) {

				ZipEntry entry = enumeration.nextElement();

				DocumentInfo item = null;

				if (entry.isDirectory()) {
					item = new DocumentInfo(this, entry.getName());
				} else {
					// Size and time may be -1 when the archive does not record them.
					item = new DocumentInfo(this, entry.getName(), entry.getSize(), new Date(entry.getTime()));
				}

				items.add(item);
			}

		} finally {
			file.close();
		}

		return items.toArray(new DocumentInfo[items.size()]);
	}

	@Override
	protected String describeArchive(String value) throws Exception {
		// Always null, so setValue hides the message pane.
		return null;
	}

	/**
	 * Does nothing; content arrives through setValue.
	 */
	@Override
	public void loadFile(File file) throws Exception {
	}
}
