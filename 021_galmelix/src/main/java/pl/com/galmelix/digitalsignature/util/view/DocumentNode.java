package pl.com.galmelix.digitalsignature.util.view;

import javax.swing.JLabel;

/** An entry of the archive tree, shown with the entry icon; the panel reads its details from it. */
class DocumentNode extends JLabel {

	private static final long serialVersionUID = 1L;

	private final DocumentInfo info;
	final ArchiveTreePanel owner;

	DocumentNode(ArchiveTreePanel owner, String text, DocumentInfo info) {
		this.owner = owner;
		setText(text);
		setIcon(ArchiveTreePanel.getEntryIcon());
		this.info = info;
	}

	public DocumentInfo getInfo() {
		return info;
	}
}
