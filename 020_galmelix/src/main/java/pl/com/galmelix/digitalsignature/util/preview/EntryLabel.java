/*
 * A label for one archive entry: it shows the given text with the file icon from ArchiveViewer and
 * keeps the FileEntry that getItem returns.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import javax.swing.JLabel;

class EntryLabel extends JLabel {
	private static final long serialVersionUID = 3338197429335667049L;

	private FileEntry item = null;

	final ArchiveViewer owner;
	
	public EntryLabel(ArchiveViewer owner,String text, FileEntry item) {
		super();
		this.owner = owner;
		setText(text);
		setIcon(ArchiveViewer.getFileIcon());

		this.item = item;
	}

	public FileEntry getItem() {
		return item;
	}
}
