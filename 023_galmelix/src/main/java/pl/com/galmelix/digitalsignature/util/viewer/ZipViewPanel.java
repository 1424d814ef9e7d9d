/*
 * Lists the entries of a ZIP file for the archive tree and supplies no description. Because
 * readDetails returns null, loadText hides the description pane.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipViewPanel extends ArchiveViewPanel {

	private static final long serialVersionUID = 1L;

	public ZipViewPanel(boolean active) { super(active); }

	@Override
	protected FileEntry[] listEntries(String filename)
			throws Exception {
		List<FileEntry> l = new ArrayList<FileEntry>();
		int state = getState();
		ZipFile f = new ZipFile(new File(filename));
		try {
			for (Enumeration<? extends ZipEntry> e = f.entries();
			e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				// When state is 0, the loop breaks before the first entry and the list stays
				// empty.
				if (state == 0) {
					break;
				}
				FileEntry fe;
				// Directories carry only a name. Files also carry their size and modification
				// time.
				if (entry.isDirectory()) {
					fe = new FileEntry(this, entry.getName());
				} else {
					fe = new FileEntry(this,
							entry.getName(),
							entry.getSize(),
							new Date(entry.getTime()));
				}
				l.add(fe);
			}
		} finally {
			// Closes the archive whether or not listing succeeds.
			f.close();
		}
		return l.toArray(new FileEntry[l.size()]);
	}

	@Override
	protected String readDetails(String filename)
			throws Exception {
		// Always null, which loadText treats as an empty description.
		return null;
	}

	@Override
	public void loadFile(File file) throws Exception {
	}
}
