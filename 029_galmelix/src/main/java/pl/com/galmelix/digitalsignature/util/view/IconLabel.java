/*
 * Label for the ArchiveTreePanel that shows the given text with the shared icon from
 * ArchiveTreePanel.getEntryIcon(). It keeps the DocumentInfo it stands for, and getEntry returns
 * it. The owner is stored but not used by the code here.
 */
package pl.com.galmelix.digitalsignature.util.view;

import javax.swing.JLabel;

class IconLabel extends JLabel {

	private static final long serialVersionUID = 3338197429335667049L;

	private DocumentInfo entry = null;

	final ArchiveTreePanel owner;

	/**
	 * Konstruktor
	 *
	 * @param _parent
	 * @param text
	 * @param _entry
	 */
	public IconLabel(ArchiveTreePanel _parent, String text, DocumentInfo _entry) {
		super();

		owner = _parent;

		setText(text);
		setIcon(ArchiveTreePanel.getEntryIcon());
		entry = _entry;

	}

	/**
	 * @return entry
	 */
	public DocumentInfo getEntry() {
		return entry;
	}
}
