package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

/**
 * The task list's LogParams: where the log goes (attribute logURI: a file, or an http(s) address)
 * and the parameters added to each log record (Param elements, attribute name, the value as text).
 */
public class LogParams extends NodeHolder {

	public static final String elementName = "LogParams";

	private java.net.URI logURI = null;

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public java.net.URI getLogURI() {
		return logURI;
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * Only the logURI attribute and the direct Param children are read. The node must be an
	 * Element, or the cast fails.
	 */
	public static LogParams decode(Node node) throws XmlException {
		LogParams logParams = new LogParams();
		logParams.setNode(node);
		try {
			// Surrounding whitespace is trimmed before parsing. Text that is not a valid URI is
			// rethrown as XmlException, with the original kept as the cause.
			logParams.logURI = new java.net.URI(((Element) node).getAttribute("logURI").trim());
		} catch (URISyntaxException e) {
			throw new XmlException(e.getMessage(), e);
		}
		// A repeated Param name keeps its first position in the map but takes the last value.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			if ("Param".equals(child.getLocalName()))
				logParams.params.put(((Element) child).getAttribute("name"), child.getTextContent().trim());
		return logParams;
	}
}
