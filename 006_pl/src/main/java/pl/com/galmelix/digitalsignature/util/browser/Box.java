package pl.com.galmelix.digitalsignature.util.browser;

import javax.swing.JLabel;

/**
 * An entry of the file tree: its name with the file icon, and the entry's information (in no part; written from
 * its caller {@link Note}, as 029's {@code util.view.IconLabel}).
 */
class Box extends JLabel {
	private static final long serialVersionUID = 1L;
	private final DocumentInfo info;
	final Note owner;

	Box(Note owner, String text, DocumentInfo info) {
		this.owner = owner;
		setText(text);
		setIcon(Note.getFileIcon());
		this.info = info;
	}

	public DocumentInfo getInfo() {
		return info;
	}
}
