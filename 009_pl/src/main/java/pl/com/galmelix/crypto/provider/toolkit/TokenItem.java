/*
 * Base class for every token entry, holding the name, timestamp, note and the selection and hidden
 * flags. It also holds a package-visible type that each subclass sets in its constructor. A static
 * mode shared by all items controls how notes and subclass texts are shown. Its class initializer
 * moves the mode from 0 to 2, and setMode can later change it for every item at once.
 */
package pl.com.galmelix.crypto.provider.toolkit;

/**
 * Pozycja w zawartości tokena
 * 
 */
public abstract class TokenItem {

	private String name;
	private Long timestamp;
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	ItemType type;
	private String note = "";
	private boolean selected = false;
	private boolean hidden = false;
	private static int mode;
	
	static {
		// mode is still 0 here, so getModeCode returns 39 and the mode becomes 2.
		if (getModeCode() != 0) setMode(2);
	}
	
	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return the type
	 */
	public ItemType getType() {
		return type;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		int currentMode = TokenItem.getMode();
		// With a nonzero mode, a null note reads as empty and other notes lose surrounding
		// whitespace; with mode 0, the raw value is returned, null included.
		return (currentMode != 0) ? ((note != null) ? this.note.trim() : "") : note;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}
	
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public static void setMode(int mode) {
		TokenItem.mode = mode;
	}

	public static int getMode() {
		return mode;
	}
	
	public static int getModeCode() {
		// Turns the mode into a code: mode 0 gives 39 and any other mode gives 0, which is the
		// value the scans in TokenDescription and PrivateKeyItem.toString test.
		return (getMode() == 0) ? 39 : 0;
	}
}
