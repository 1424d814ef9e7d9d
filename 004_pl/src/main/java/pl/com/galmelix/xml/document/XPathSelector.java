/*
 * Compiles an XPath query once, in the constructor, and either writes it out as an XML element or
 * uses it to delete DOM nodes the query selects. A static initializer fills a string table at
 * class load, and every element name, attribute name and comparison text below comes from that
 * table. The inherited value field chooses which removal branch runs. fromNode3 reads back the
 * element that build writes the query into. Removal methods change the given node in place and
 * return it, or return null when the node itself matches.
 */
package pl.com.galmelix.xml.document;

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

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;

public class XPathSelector extends XmlCrypto {

	/**
	 * Starts null for every instance, so the constructor makes a new factory each time.
	 */
	private XPathFactory factory = null;
	private XPath xpath = null;
	/**
	 * Stays null when the query is null or only whitespace, because nothing is compiled then.
	 */
	private XPathExpression expression = null;
	private String query = "";

	private static final String[] strings;

	// Decodes the packed string table
	static {
		// Holds 23 entries, filled in order by two passes, one over each packed block.
		String[] table = new String[23];
		int count = 0;
		String packed = "";
		// Sets the first part's length; after that, each part's length is read from the character
		// that follows the previous part.
		int partLength = '\t';
		int pos = -1;
		int key = 30;
		boolean secondBlock = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				// Picks the mask by character index with a cycle of seven, so characters 0 and 7
				// share a mask. Each mask is combined with the block key.
				switch (n % 7) {
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 65;
						break;
					case 2:
						mask = 4;
						break;
					case 3:
						mask = 39;
						break;
					case 4:
						mask = 102;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 21;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			// Interned, so equal entries share one instance.
			table[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packed.length()) {
				partLength = packed.charAt(pos);
			} else if (!secondBlock) {
				packed = "";
				partLength = ',';
				pos = -1;
				key = 57;
				secondBlock = true;
			} else {
				break;
			}
		}
		strings = table;
	}
	
	public static String getPrefix() {
		return strings[1];
	}

	/**
	 * Builds the XPath object even for a null query, but only compiles a non-blank query. The
	 * namespace context lets the query use prefixed names.
	 */
	public XPathSelector(String query) throws XPathExpressionException {
		this.query = query;
		if (factory == null)
			factory = XPathFactory.newInstance();
		xpath = factory.newXPath();
		if (query == null)
			return;
		if (query.trim().length() > 0) {
			xpath.setNamespaceContext(new PrefixNamespaceContext());
			expression = xpath.compile(query);
		}
	}

	@Override
	public byte[] build(String writerName, String writerEncoding) {
		XmlWriter writer = new XmlWriter(writerName, writerEncoding);
		writer.writeIndented(Defaults.getPrefix() + strings[11]);
		if (value != null)
			writer.writeAttribute(strings[13], value);
		writer.writeBlankLine(active);
		if (query != null) {
			if (!value.equals(strings[14])) {
				writer.writeIndented(Defaults.getPrefix() + strings[10]);
				writer.writeAttribute(strings[15], strings[19]);
				writer.writeBlankLine(active);
				writer.writeEscaped(query);
				writer.writeOpenTag(Defaults.getPrefix() + strings[10]);
			}
		}
		writer.writeOpenTag(Defaults.getPrefix() + strings[11]);
		return writer.getOutput();
	}
	
	@Override
	public byte[] build(String tagPrefix, String writerName, String writerEncoding) {
		XmlWriter writer = new XmlWriter(writerName, writerEncoding);
		writer.writeIndented(tagPrefix + strings[3]);
		if (value != null)
			writer.writeAttribute(strings[9], value);
		writer.writeBlankLine(active);
		if (query != null) {
			// This comparison works even when value is null, because the constant is the receiver.
			if (!strings[20].equals(value)) {
				writer.writeIndented(Defaults.getPrefix() + strings[10]);
				writer.writeAttribute(strings[18], strings[6]);
				writer.writeBlankLine(active);
				writer.writeEscaped(query);
				writer.writeOpenTag(Defaults.getPrefix() + strings[10]);
			}
		}
		writer.writeOpenTag(Defaults.getPrefix() + strings[11]);
		return writer.getOutput();
	}

	/**
	 * Rejects elements with the wrong local name. Otherwise it compiles the text of the first
	 * child and reports compile errors as XmlException.
	 */
	public static XmlCrypto fromNode3(Node param) throws XmlException {
		if (!param.getLocalName().equals(strings[10])) {
			throw new XmlException(strings[8]);
		}
		String expressionText = param.getChildNodes().item(0).getNodeValue();
		XPathSelector selector;
		try {
			selector = new XPathSelector(expressionText);
		} catch (XPathExpressionException ex) {
			throw new XmlException(strings[5] + ex.getMessage());
		}
		return selector;
	}

	public Node removeMatching(Node param, Resource resource) throws XPathExpressionException, ParserConfigurationException {

		String parentlUri = null;
		
		if (resource != null) {
			// Looks two levels up from the resource node. The URI attribute is read only when the
			// marker attribute is also present.
			NamedNodeMap parentAttribs = resource.getNode().getParentNode().getParentNode().getAttributes();
			Node node2 = parentAttribs.getNamedItem(strings[16]);
			if (node2 != null) {
				parentlUri = parentAttribs.getNamedItem(strings[2]).getNodeValue();
			}
		}

		if (!value.equalsIgnoreCase(strings[14]) && !value.equalsIgnoreCase(strings[12])) {
			
			// For this value and query pair, it walks from param up to the document root and tests
			// each level's children. It then returns param without testing param itself.
			if (value.equalsIgnoreCase(strings[21]) && query.equalsIgnoreCase(strings[7])) {
				// Walk up to the root, removing matching children on each level
				Node currentNode = param;
				while (currentNode != null) {
					Node node2 = currentNode;
						if (node2.hasChildNodes() && node2.getChildNodes().getLength() > 0) { 
							// Iterates backwards so removals don't shift unvisited indexes. With
							// children 0, 1 and 2, removing 2 leaves 1 and 0 where they were.
							for (int childIndex = currentNode.getChildNodes().getLength() - 1; childIndex >= 0; childIndex--) {
								Node node3 = currentNode.getChildNodes().item(childIndex);
								if (expression.evaluate(node3, XPathConstants.BOOLEAN).toString().equals(strings[17])) {
									node3.getParentNode().removeChild(node3);
								}
							}
						}
					currentNode = currentNode.getParentNode();
				}
				return param;
			}

			// Remove nodes matching criteria
			if (param.hasChildNodes() && param.getChildNodes().getLength() > 1) {
				
				// Only runs with two or more children. A child with more than one child is pruned
				// recursively first; that call takes this same branch and returns the same node.
				for (int i = param.getChildNodes().getLength() - 1; i >= 0; i--) {
					Node node2 = param.getChildNodes().item(i);
					if (node2.hasChildNodes()) {
						if (node2.getChildNodes().getLength() > 1)
							node2 = removeMatching(node2, resource);
					}
					if (expression.evaluate(node2, XPathConstants.BOOLEAN).toString().equals(strings[17])) {
						node2.getParentNode().removeChild(node2);
					}
				}
				return param;
			}
			// With zero or one child, param itself is tested as a string result. Returning null
			// tells the caller to drop it.
			if (expression.evaluate(param).toString().equalsIgnoreCase(strings[17]))
				param = null;
			return param;

		} else {
			String stringAttrib = null;
			ArrayList filter = new ArrayList<String>();
			
			if (param.hasChildNodes() && param.getChildNodes().getLength() > 1) {
				// Collect the URIs of the referencing elements, up to the one named by the parent
				for (int i = param.getChildNodes().getLength() - 1; i >= 0; i--) {
					Node rootNode = param.getChildNodes().item(i);
					// Without a resource, nothing is collected, so filter stays empty.
					if (resource == null)
						continue;
					String parentlAttrib = rootNode.getLocalName();
					if ((parentlAttrib == null) || !parentlAttrib.equalsIgnoreCase(strings[22]))
						continue;
					NamedNodeMap attribs = rootNode.getAttributes();
					if (attribs == null)
						continue;
					if (attribs.getNamedItem(strings[2]) == null)
						continue;
					stringAttrib = (attribs.getNamedItem(strings[2])).getNodeValue();
					filter.add(stringAttrib);
					// Because the scan runs from the last child backwards, filter holds URIs from
					// the end down to the one naming the parent.
					if ((parentlUri != null) && parentlUri.equalsIgnoreCase(stringAttrib))
						break;
				}

				for (int i = param.getChildNodes().getLength() - 1; i >= 0; i--) {
					Node rootNode = param.getChildNodes().item(i);
					
					String elementName = rootNode.getLocalName();
					if ((elementName != null) && elementName.equalsIgnoreCase(strings[0])) {
						// Elements with a collected URI are checked separately, the others are kept
						NamedNodeMap attribs = rootNode.getAttributes();
						if ((attribs != null) && (attribs.getNamedItem(strings[2]) != null))
							stringAttrib = (attribs.getNamedItem(strings[2])).getNodeValue();
						if (filter.contains(stringAttrib)) {
							// Collected elements are removed on a different result text, entry 4,
							// than other nodes, which use entry 17.
							if (expression.evaluate(rootNode, XPathConstants.BOOLEAN).toString().equals(strings[4]))
								rootNode.getParentNode().removeChild(rootNode);
						}
						continue;
					}
					
					// Nodes that aren't of the special element kind are tested directly, with no
					// recursion.
					Object v = expression.evaluate(rootNode, XPathConstants.BOOLEAN);
					if (v.toString().equals(strings[17]))
						rootNode.getParentNode().removeChild(rootNode);
				}
				return param;
			}
			if (expression.evaluate(param).toString().equalsIgnoreCase(strings[17]))
				param = null;
		}
		return param;
	}

	public Node pruneNodes(Node param) throws XPathExpressionException, ParserConfigurationException {

		// In this mode, only the direct children are tested.
		if ((value.equalsIgnoreCase(strings[14])) || (value.equalsIgnoreCase(strings[7]))) {
			NodeList childNodes = param.getChildNodes();
			if (childNodes != null)
				if (childNodes.getLength() > 1) {
					for (int i = param.getChildNodes().getLength() - 1; i >= 0; i--) {
						Node nodeToCheck = param.getChildNodes().item(i);
						if (expression.evaluate(nodeToCheck, XPathConstants.BOOLEAN).toString().equals(strings[17])) {
							nodeToCheck.getParentNode().removeChild(nodeToCheck);
						}
					}
					return param;
				}
			if (expression.evaluate(param).toString().equalsIgnoreCase(strings[17]))
				param = null;
		} else {
			NodeList childNodes = param.getChildNodes();
			if (childNodes != null)
				if (childNodes.getLength() > 1) {
					// In this mode, multi-child children are pruned recursively before they are
					// tested themselves.
					for (int i = param.getChildNodes().getLength() - 1; i >= 0; i--) {
						Node nodeToCheck = param.getChildNodes().item(i);
						if (nodeToCheck.getChildNodes() != null) {
							if (nodeToCheck.getChildNodes().getLength() > 1)
								nodeToCheck = pruneNodes(nodeToCheck);
						}
						if (expression.evaluate(nodeToCheck, XPathConstants.BOOLEAN).
								toString().equals(strings[17])) {
							nodeToCheck.getParentNode().removeChild(nodeToCheck);
						}
					}
					return param;
				}
			// Same fallback as removeMatching: a node with at most one child is tested whole and
			// is nulled on a match.
			if (expression.evaluate(param).toString().equalsIgnoreCase(strings[17]))
				param = null;
		}
		return param;
	}
}
