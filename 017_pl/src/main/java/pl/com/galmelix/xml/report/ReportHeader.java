package pl.com.galmelix.xml.report;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class ReportHeader extends ReadElement {

	public static ReportHeader fromNode(Node node) {
		ReportHeader element = new ReportHeader();
		element.read(node, -1);
		return element;
	}

	/**
	 * Both arguments are ignored; the output comes from written() alone.
	 */
	public byte[] serialize(String indent, String ns) {
		return written();
	}
}
