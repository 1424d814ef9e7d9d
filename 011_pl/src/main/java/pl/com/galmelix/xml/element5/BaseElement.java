/*
 * Holds a per-instance header Block and one class-wide prefix, which subclasses and Resource read
 * to switch how they serialize and parse.
 */
package pl.com.galmelix.xml.element5;

import pl.com.galmelix.xml.XmlNodeBase;

public abstract class BaseElement extends XmlNodeBase {

	protected Block header = null;

	static {

		if (BaseElement.getPrefix() != null) {

			BaseElement.setPrefix("");
		}
	}

	public Block getHeader() {
		return (header);
	}

	public void setHeader(final Block header) {
		this.header = header;
	}

	private static String	prefix;

	public static void setPrefix(final String string) {
		prefix = string;
	}

	public static String getPrefix() {
		return prefix;
	}
}
