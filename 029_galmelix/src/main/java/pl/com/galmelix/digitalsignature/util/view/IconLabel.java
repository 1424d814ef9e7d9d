package pl.com.galmelix.digitalsignature.util.view;

import javax.swing.JLabel;

class IconLabel extends JLabel {

	private static final long serialVersionUID = 3338197429335667049L;

	private ArchiveItem entry = null;

	final ArchiveSource owner;

	/**
	 * Konstruktor
	 *
	 * @param _parent
	 * @param text
	 * @param _entry
	 */
	public IconLabel(ArchiveSource _parent, String text, ArchiveItem _entry) {
		super();

		owner = _parent;

		setText(text);
		setIcon(ArchiveSource.defaultIcon());
		entry = _entry;

	}

	/**
	 * @return entry
	 */
	public ArchiveItem getEntry() {
		return entry;
	}
}
