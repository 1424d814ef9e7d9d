package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlBase;

public abstract class FeatureFlags extends XmlBase {
	protected ElementNode element = null;

	public ElementNode getElement() {
		return element;
	}

	public void setElement(final ElementNode value) {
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
		if (!FeatureFlags.isEnabled()) {
			FeatureFlags.setEnabled(true);
		}
	}
}
