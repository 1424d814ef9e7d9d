/*
 * Removes DOM nodes selected by an XPath filter and writes that filter out as XML. The constructor
 * compiles the expression text. Each sign overload uses an XmlWriter to emit an element carrying
 * the inherited algorithmName and the escaped expression text. removeMatchingNodes and
 * removeMatchingChildren scan a node's children from last to first, evaluate the compiled
 * expression on each child and detach those whose result equals a string-table entry;
 * algorithmName decides which walk is used. Element, attribute and result texts all come from the
 * static strings table that decodeStrings builds when the class loads.
 */
package pl.com.galmelix.xml.signature;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class XPathNodeFilter extends Signer {

	private XPathFactory xpathFactory;
	private XPath xPath;

	private XPathExpression compiledExpression;
	private String expressionText;

	/**
	 * The raw text is stored even when it is null or blank, but compiledExpression is set only for
	 * non-blank text, so it stays null otherwise.
	 */
	public XPathNodeFilter(String expression) throws XPathExpressionException {
		super();

		this.expressionText = "";

		this.xpathFactory = null;
		this.xPath = null;

		this.compiledExpression = null;
		this.expressionText = expression;

		this.xpathFactory = XPathFactory.newInstance();
		this.xPath = xpathFactory.newXPath();

		// The namespace context is set before compile so that prefixed names in the expression
		// resolve through PrefixNamespaceContext.
		if ((expression != null) && (expression.trim().length() > 0)) {
			this.xPath.setNamespaceContext(new PrefixNamespaceContext());
			this.compiledExpression = xPath.compile(expression);
		}

	}

	/**
	 * Accepts only an element whose local name equals strings[18], the value getElementName also
	 * returns, and takes the value of its first child node as the expression text.
	 */
	public static Signer createFromNode(Node envelopeNode)
			throws XmlEngineException {

		if (envelopeNode.getLocalName().equals(strings[18])) {
			String filterValue = null;

			NodeList childNodes = envelopeNode.getChildNodes();
			Node childNode = childNodes.item(0);
			filterValue = childNode.getNodeValue();

			try {
				return new XPathNodeFilter(filterValue);
			} catch (XPathExpressionException e) {
				// Compilation failures are rethrown as XmlEngineException, with the XPath message
				// appended to a table prefix.
				throw new XmlEngineException(strings[5] + e.getMessage());
			}

		} else {
			throw new XmlEngineException(strings[1]);
		}
	}

	@Override
	public byte[] sign(String document, String encoding) {

		XmlWriter out = null;
		out = new XmlWriter(document, encoding);
		out.writeIndented(Defaults.getPrefix() + strings[3]);

		if (algorithmName != null) {
			out.writeAttribute(strings[10], algorithmName);
		}

		out.writeBlankLine(dirty);

		if (expressionText != null
				&& !algorithmName.equals(strings[9])) {
			out.writeIndented(Defaults.getPrefix() + strings[11]);
			out.writeAttribute(
					strings[22],
					strings[15]);
			out.writeBlankLine(dirty);
			out.writeEscaped(expressionText);
			out.writeOpenTag(Defaults.getPrefix() + strings[18]);
		}

		out.writeOpenTag(Defaults.getPrefix() + strings[4]);

		return out.getOutput();
	}

	@Override
	public byte[] sign(String prefix, String document, String encoding) {

		XmlWriter out = null;
		out = new XmlWriter(document, encoding);
		out.writeIndented(prefix + strings[4]);

		if (algorithmName != null) {
			out.writeAttribute(strings[12], algorithmName);
		}

		out.writeBlankLine(dirty);

		if (expressionText != null
				&& algorithmName != strings[21]) {
			out.writeIndented(Defaults.getPrefix() +
					strings[18]);
			out.writeAttribute(strings[0],
					strings[2]);
			out.writeBlankLine(dirty);
			out.writeEscaped(expressionText);
			out.writeOpenTag(Defaults.getPrefix() +
					strings[18]);
		}

		out.writeOpenTag(Defaults.getPrefix() + strings[4]);

		return out.getOutput();
	}

	/**
	 * Remove child nodes of the given node which are selected by the filter
	 * expression, depending on the algorithm in use
	 * 
	 * @param doc
	 *            the node to search for child nodes
	 * @param xml
	 *            the resource whose owning element supplies the reference id,
	 *            may be null
	 * @return the node, or null if the node itself is selected
	 */

	public Node removeMatchingNodes(Node doc, Resource xml)
			throws XPathExpressionException, ParserConfigurationException {

		// The owning id is read from the grandparent of the resource node, and only when that
		// element carries the attribute strings[14].
		String id = null;
		String childId = null;

		if (xml != null) {
			NamedNodeMap attributes = xml.getNode().getParentNode()
					.getParentNode().getAttributes();

			Node idNode = attributes.getNamedItem(strings[14]);

			if (idNode != null) {
				idNode = attributes.getNamedItem(strings[7]);
				id = idNode.getNodeValue();
			}
		}

		boolean found = false;

		// Collects the id attributes of strings[19] children, last child first, stopping after the
		// child whose id matches the owning id case-insensitively. Example: children with ids A,
		// B, C and owning id B give v = [C, B].
		ArrayList<String> v = new ArrayList<String>();

		// A node with zero or one child is not scanned child by child; it is tested as a whole
		// further down.
		if (doc.getChildNodes() != null
				&& doc.getChildNodes().getLength() > 1) {
			// Iterating from the end means removing a child never shifts the index of a child that
			// is still unvisited.
			for (int x = doc.getChildNodes().getLength() - 1; x >= 0; x--) {
				Node childNode = doc.getChildNodes().item(x);

				found = false;
				if (xml != null) {

					String localName = childNode.getLocalName();
					if (localName != null
							&& localName
									.equalsIgnoreCase(strings[19]))
						found = true;
				}

				if (found) {
					NamedNodeMap attributes = childNode.getAttributes();

					Node childIdNode = null;

					if (attributes != null)
						childIdNode = attributes.getNamedItem(strings[7]);
					if (childIdNode != null) {
						childId =(attributes.getNamedItem(strings[7]).getNodeValue());

						// collection stops at the entry matching the owning id
						if (id != null && id.equalsIgnoreCase(childId)) {
							v.add(childId);
							break;
						} else
							v.add(childId);
					}

				}

			}

		}

		// For strings[21] or strings[13], strings[17] children are removed only if their id is in
		// v and the boolean result's text equals strings[6]; all other children are removed when
		// it equals strings[20].
		if (algorithmName.equalsIgnoreCase(strings[21])
				|| algorithmName
						.equalsIgnoreCase(strings[13])) {

			if (doc.getChildNodes() != null
					&& doc.getChildNodes().getLength() > 1) {
				for (int x = doc.getChildNodes().getLength() - 1; x >= 0; x--) {
					Node childNode = doc.getChildNodes().item(x);

					String localName = childNode.getLocalName();

					// childId keeps the last value read when a strings[17] child has no id
					// attribute, so that child is checked against the previous id.
					if (localName != null
							&& localName.equalsIgnoreCase(strings[17])) {
						NamedNodeMap attributes = childNode.getAttributes();
						if (attributes != null
								&& attributes.getNamedItem(strings[7]) != null)
							childId = attributes.getNamedItem(strings[7])
									.getNodeValue();
					}

					boolean remove = false;

					if (localName != null
							&& localName.equalsIgnoreCase(strings[17])) {
						// referenced entries use their own marker value
						if (v.contains(childId))
							remove = compiledExpression
									.evaluate(childNode,
											XPathConstants.BOOLEAN).toString()
									.equals(strings[6]);
					} else
						remove = compiledExpression
								.evaluate(childNode,
										XPathConstants.BOOLEAN).toString()
								.equals(strings[20]);

					if (remove)
						childNode.getParentNode().removeChild(childNode);
				}

				return doc;
			}

			// The one-argument evaluate returns the expression's string value; a null return tells
			// the caller that the node itself is selected.
			if (compiledExpression.evaluate(doc).toString()
					.equalsIgnoreCase(strings[20]))
				doc = null;
			return doc;
		}

		else if (algorithmName.equalsIgnoreCase(strings[16])
				&& expressionText.equalsIgnoreCase(strings[8])) {
			if (doc.getChildNodes() != null
					&& doc.getChildNodes().getLength() > 1) {
				for (int x = doc.getChildNodes().getLength() - 1; x >= 0; x--) {
					Node childNode = doc.getChildNodes().item(x);
					if (compiledExpression.evaluate(childNode,
							XPathConstants.BOOLEAN).toString()
							.equals(strings[20]))
						childNode.getParentNode().removeChild(childNode);
				}

				return doc;
			}

			if (compiledExpression.evaluate(doc).toString()
					.equalsIgnoreCase(strings[20]))
				doc = null;
			return doc;
		}

		else {
			if (doc.getChildNodes() != null
					&& doc.getChildNodes().getLength() > 1) {
				for (int x = doc.getChildNodes().getLength() - 1; x >= 0; x--) {
					Node childNode = doc.getChildNodes().item(x);

					NodeList childNodes = childNode.getChildNodes();

					// The recursion runs only for children with more than one child. The algorithm
					// is unchanged, so the call takes the looping path and returns the same node,
					// never null.
					if (childNodes != null && childNode
							.getChildNodes().getLength() > 1)
						childNode = removeMatchingNodes(childNode, xml);

					boolean remove = false;

					if (compiledExpression
									.evaluate(childNode,
											XPathConstants.BOOLEAN).toString()
									.equals(strings[20])) {
						remove = true;
					}

					if (remove)
						childNode.getParentNode().removeChild(childNode);
				}

				return doc;
			}

			if (compiledExpression.evaluate(doc).toString()
					.equalsIgnoreCase(strings[20]))
				doc = null;
		}

		return doc;

	}

	/**
	 * Remove nodes from the document which match the required transforms
	 * 
	 * @param doc
	 *            the document to search for child nodes
	 */

	public Node removeMatchingChildren(Node doc)
			throws XPathExpressionException, ParserConfigurationException {

		if (algorithmName.equalsIgnoreCase(strings[21])
				|| algorithmName
						.equalsIgnoreCase(strings[8])) {
			if (doc.getChildNodes() != null
					&& doc.getChildNodes().getLength() > 1) {
				for (int x = doc.getChildNodes().getLength() - 1; x >= 0; x--) {
					Node childNode = doc.getChildNodes().item(x);
					if (compiledExpression.evaluate(childNode,
							XPathConstants.BOOLEAN).toString()
							.equals(strings[20]))
						childNode.getParentNode().removeChild(childNode);
				}

				return doc;
			}

			if (compiledExpression.evaluate(doc).toString()
					.equalsIgnoreCase(strings[20]))
				doc = null;

			return doc;
		} else {
			if (doc.getChildNodes() != null
					&& doc.getChildNodes().getLength() > 1) {
				for (int x = doc.getChildNodes().getLength() - 1; x >= 0; x--) {
					Node childNode = doc.getChildNodes().item(x);

					NodeList childNodes = childNode.getChildNodes();

					if (childNodes != null && childNode
							.getChildNodes().getLength() > 1)
						childNode = removeMatchingChildren(childNode);

					if (compiledExpression.evaluate(childNode,
							XPathConstants.BOOLEAN).toString()
							.equals(strings[20]))
						childNode.getParentNode().removeChild(childNode);
				}

				return doc;
			}

			if (compiledExpression.evaluate(doc).toString()
					.equalsIgnoreCase(strings[20]))
				doc = null;

			return doc;
		}

	}

	/**
	 * Filled during class initialisation, before createFromNode or getElementName can run.
	 */
	private static final String[] strings = decodeStrings();

	/**
	 * Decode the string table of this class
	 */
	private static String[] decodeStrings() {

		String[] strings = new String[23];
		int index = 0;

		String data = "";

		int length = data.length();

		char step = 5;

		int start = -1;

		int key = 42;
		boolean lastBlock = false;

		while (true) {
			// start begins at -1, so the first block starts at index 0; after that the
			// pre-increment skips the length character.
			String block = data.substring(++start, start + step);
			char[] result = block.toCharArray();

			int i = 0;
			do {
				// Each character is XORed with the key and with a mask chosen by i % 7, so the
				// mask pattern repeats every seven characters.
				result[i] ^= key
						^ ((i % 7 == 0) ? 'F' : //
								(i % 7 == 1) ? 6 :
										(i % 7 == 2) ? 't' :
												(i % 7 == 3) ? 'b'
														: (i % 7 == 4) ? 27
																: (i % 7 == 5) ? '!'
																		: 31);
			} while (++i < result.length);

			// Interning makes every entry share one instance with equal string literals.
			strings[index++] = new String(result).intern();

			if ((start += step) < length) {
				step = data.charAt(start);
			} else if (lastBlock) {
				break;
			} else {
				// Switches once to a second data segment with key 49 and a first block length of
				// 53; lastBlock ends the loop when that segment runs out.
				key = 49;
				data = "";
				length = data.length();
				start = -1;
				step = 53;
				lastBlock = true;
			}
		}

		return strings;

	}

	/**
	 * Exposes the element name that createFromNode requires, so callers can find filter elements.
	 */
	public static String getElementName() {
		return strings[18];
	}

}
