package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The warnings of a verification result, each a Description (text and code), written as
 * WarningsList/Warning.
 */
public class WarningsList extends NodeHolder {

	public static final String elementName = "WarningsList";

	private final List<Description> warnings = new ArrayList<Description>();

	/**
	 * This is the live list, not a copy: whatever callers add or remove here is what encodeXML
	 * writes.
	 */
	public List<Description> getWarnings() {
		return warnings;
	}

	public byte[] encodeXML(String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);
		writer.writePrefixed(elementName, modified);
		// Warnings are written in list order, each built in its own writer and then appended. A
		// null text is written as empty, and an empty list still writes the outer element.
		for (Description warning : warnings) {
			XmlWriter item = new XmlWriter(indent + "", encoding);
			item.writeIndented("Warning");
			item.writeAttribute("code", warning.getCode());
			item.writeBlankLine(false);
			item.writeEscaped(warning.getValue() == null ? "" : warning.getValue());
			item.writeOpenTag("Warning");
			writer.writeRawBytes(item.getOutput());
		}
		writer.writeOpenTag(elementName);
		return writer.getOutput();
	}
}
