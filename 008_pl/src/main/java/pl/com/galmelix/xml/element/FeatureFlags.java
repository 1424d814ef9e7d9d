/*
 * Keeps a process-wide on/off flag that the parse and serialize methods read, plus the DigestValue
 * element that subclasses inherit.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.elements.DigestValue;

public abstract class FeatureFlags extends Flags {
	protected DigestValue element = null;

	public DigestValue getElement() {
		return element;
	}

	public void setElement(final DigestValue value) {
		element = value;
	}

	private static boolean enabled = false;

	public static void setEnabled(final boolean value) {
		enabled = value;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		return !enabled;
	}

	static {
		// Runs once when the class loads and turns the flag on, so it reads true until
		// setEnabled(false) is called.
		if (!FeatureFlags.isEnabled()) {
			FeatureFlags.setEnabled(true);
		}
	}
}
