package pl.com.galmelix.util.xml;

/**
 * Builds an XML text piece by piece: the declaration, tags, attributes and text, each tag or
 * declaration optionally followed by a line break (the XML sibling of util.html.HTMLBuilder).
 */
public class XMLBuilder {

	private final StringBuilder xml = new StringBuilder();

	public void openXML(String version, String encoding, boolean newLine) {
		xml.append("<?xml version=\"").append(escape(version)).append("\" encoding=\"").append(escape(encoding)).append("\"?>");
		lineBreak(newLine);
	}

	/**
	 * Leaves the tag open for addAttribute calls; endOpenTag must follow before any text or child.
	 */
	public void startOpenTag(String name) {
		// Tag and attribute names are appended unescaped, so callers must pass valid XML names.
		xml.append('<').append(name);
	}

	public void addAttribute(String name, String value) {
		xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
	}

	public void endOpenTag() {
		endOpenTag(false);
	}

	public void endOpenTag(boolean newLine) {
		xml.append('>');
		lineBreak(newLine);
	}

	public void openTag(String name, boolean newLine) {
		startOpenTag(name);
		endOpenTag(newLine);
	}

	public void closeTag(String name) {
		closeTag(name, false);
	}

	public void closeTag(String name, boolean newLine) {
		xml.append("</").append(name).append('>');
		lineBreak(newLine);
	}

	/** An element holding the given text, escaped. */
	public void addTag(String name, String value, boolean newLine) {
		openTag(name, false);
		xml.append(escape(value));
		closeTag(name, newLine);
	}

	/** Text or markup as it stands. */
	public void addString(String text) {
		xml.append(text);
	}

	public String toXMLString() {
		return xml.toString();
	}

	private void lineBreak(boolean newLine) {
		if (newLine)
			xml.append('\n');
	}

	/**
	 * Null becomes empty text. Values are always written inside double quotes, so a single quote
	 * needs no escaping.
	 */
	private static String escape(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
