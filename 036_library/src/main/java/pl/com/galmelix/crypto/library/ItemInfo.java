/*
 * Fills its four fields from a Result (number and name) and a Description (position and label),
 * with -1 and the empty string as defaults.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.Result;

/**
 * Number and name of a message with its optional position and label.
 */
public class ItemInfo {
	private int number;
	private String name;
	private int position;
	private String label;

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	public String getLabel() {
		return label;
	}

	public void setNumber(int value) {
		this.number = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setPosition(int value) {
		this.position = value;
	}

	public void setLabel(String value) {
		this.label = value;
	}

	public ItemInfo(Result om, Description el) {
		boolean B = TaskProcessor.getMarker() == null;

		this.number = -1;

		this.name = "";

		this.position = -1;

		this.label = "";

		// A code that is not a base-10 integer, or is null, leaves number at -1, because every
		// exception here is swallowed.
		try {
			this.number = Integer.parseInt(om.getCode(), 10);
		} catch (Exception e) {
		}

		this.name = om.getValue();

		if (B) {
			// With no Description, position stays -1 and label stays empty.
			if (el == null) {
				return;
			}
			try {
				// Same fallback as for number: an unparsable code keeps position at -1.
				this.position = Integer.parseInt(el.getCode(), 10);
			} catch (Exception e) {
			}
		}

		this.label = el.getValue();
	}
}
