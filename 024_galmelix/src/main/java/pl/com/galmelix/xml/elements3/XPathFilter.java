package pl.com.galmelix.xml.elements3;

import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.signature.Defaults;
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

public class XPathFilter extends XmlEncryptionMethod {

	private static final String[] strings20;
	private XPathFactory factory;
	private XPath xPath;
	private XPathExpression compiledExpression;
	private String expressionText;

	// Decodes the class's string table.
	static {
		String[] decoded = new String[23];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0005';
		int position = -1;
		int key = 8;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 109;
						break;
					case 2:
						mask = 81;
						break;
					case 3:
						mask = 35;
						break;
					case 4:
						mask = 105;
						break;
					case 5:
						mask = 48;
						break;
					default:
						mask = 104;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0005';
			position = -1;
			key = 101;
			lastPart = true;
		}
		strings20 = decoded;
	}

	public XPathFilter(String expression) throws XPathExpressionException {
		String mode = Environment.getMode();
		this.factory = null;
		this.xPath = null;
		this.compiledExpression = null;
		this.expressionText = "";

		try {
			this.expressionText = expression;
			if (mode != null && this.factory == null) {
				this.factory = XPathFactory.newInstance();
			}

			this.xPath = this.factory.newXPath();
			String trimmed = expression;
			if (mode != null) {
				if (expression == null) {
					return;
				}

				trimmed = expression.trim();
			}

			if (trimmed.length() > 0) {
				this.xPath.setNamespaceContext(new NamespaceMap());
				this.compiledExpression = this.xPath.compile(expression);
			}

		} catch (XPathExpressionException e) {
			throw wrapException(e);
		}
	}

	public static String getElementName() {
		return strings20[11];
	}

	@Override
	public byte[] encodeRequest(String indent, String newLine) {
		String mode = Environment.getMode();
		XmlWriter w = new XmlWriter(indent, newLine);
		w.writeIndented(Defaults.getPrefix() + strings20[20]);
		String value = this.algorithm;
		if (mode != null) {
			if (value != null) {
				w.writeAttribute(strings20[7], this.algorithm);
			}

			w.writeBlankLine(dirty);
			if (mode == null) {
				return w.getOutput();
			}

			value = expressionText;
		}

		if (value != null && !this.algorithm.equals(strings20[13])) {
			w.writeIndented(Defaults.getPrefix() + strings20[11]);
			w.writeAttribute(strings20[21], strings20[5]);
			w.writeBlankLine(dirty);
			w.writeEscaped(expressionText);
			w.writeOpenTag(Defaults.getPrefix() + strings20[11]);
		}

		w.writeOpenTag(Defaults.getPrefix() + strings20[20]);
		return w.getOutput();
	}

	@Override
	public byte[] encodeRequestWithKey(String prefix, String indent, String newLine) {
		String mode = Environment.getMode();
		XmlWriter w = new XmlWriter(indent, newLine);
		w.writeIndented(prefix + strings20[12]);
		String value = this.algorithm;
		if (mode != null) {
			if (value != null) {
				w.writeAttribute(strings20[8], this.algorithm);
			}

			w.writeBlankLine(dirty);
			if (mode == null) {
				return w.getOutput();
			}

			value = expressionText;
		}

		if (value != null && !strings20[13].equals(this.algorithm)) {
			w.writeIndented(Defaults.getPrefix() + strings20[22]);
			w.writeAttribute(strings20[10], strings20[16]);
			w.writeBlankLine(dirty);
			w.writeEscaped(expressionText);
			w.writeOpenTag(Defaults.getPrefix() + strings20[11]);
		}

		w.writeOpenTag(Defaults.getPrefix() + strings20[20]);
		return w.getOutput();
	}

	public static XmlEncryptionMethod fromNode3(Node node) throws XmlException {
		if (node.getLocalName().equals(strings20[11])) {
			String value = node.getChildNodes().item(0).getNodeValue();

			try {
				return new XPathFilter(value);
			} catch (XPathExpressionException e) {
				throw new XmlException(strings20[18] + e.getMessage());
			}
		} else {
			throw new XmlException(strings20[1]);
		}
	}

	public Node selectNode(Node node, Property channel) throws XPathExpressionException, ParserConfigurationException {
		String mode = Environment.getMode();

		// Identifier taken from the element that owns the channel's node.
		String referenceId = null;
		if (mode == null || channel != null) {
			NamedNodeMap ownerAttributes = channel.getNode().getParentNode().getParentNode().getAttributes();
			Node idItem = ownerAttributes.getNamedItem(strings20[19]);
			if (mode == null || idItem != null) {
				if (mode != null) {
					idItem = ownerAttributes.getNamedItem(strings20[9]);
				}
				referenceId = idItem.getNodeValue();
			}
		}

		boolean matched = this.algorithm.equalsIgnoreCase(strings20[14]);
		boolean collectReferences = false;
		if (mode != null) {
			if (matched || this.algorithm.equalsIgnoreCase(strings20[6])) {
				collectReferences = true;
			} else {
				matched = this.algorithm.equalsIgnoreCase(strings20[15]);
			}
		}

		if (!collectReferences) {
			if (mode != null && matched && this.expressionText.equalsIgnoreCase(strings20[2])) {
				// Removes matching children of the node and of each of its ancestors.
				Node current = node;
				while (current != null) {
					if (current.hasChildNodes() && current.getChildNodes().getLength() > 0) {
						for (int index = current.getChildNodes().getLength() - 1; index >= 0; index--) {
							Node child = current.getChildNodes().item(index);
							if (this.compiledExpression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(strings20[3])) {
								child.getParentNode().removeChild(child);
							}
						}
					}
					current = current.getParentNode();
				}
				return node;
			}

			int childCount;
			if (mode == null) {
				childCount = matched ? 1 : 0;
			} else {
				childCount = node.hasChildNodes() ? node.getChildNodes().getLength() : 0;
			}

			if (mode == null || childCount > 1) {
				for (int index = childCount - 1; index >= 0; index--) {
					Node child = node.getChildNodes().item(index);
					if (mode == null) {
						return child;
					}

					if (child.hasChildNodes() && child.getChildNodes().getLength() > 1) {
						child = this.selectNode(child, channel);
					}

					if (this.compiledExpression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(strings20[3])) {
						child.getParentNode().removeChild(child);
					}
				}

				if (mode != null) {
					return node;
				}
			}

			if (this.compiledExpression.evaluate(node).toString().equalsIgnoreCase(strings20[3])) {
				node = null;
			}
			return node;
		}

		String referenceValue = null;
		ArrayList<String> references = new ArrayList<>();

		// Collects reference values from the last child backwards until the owner's identifier is reached.
		if (node.hasChildNodes() && node.getChildNodes().getLength() > 1) {
			for (int index = node.getChildNodes().getLength() - 1; index >= 0; index--) {
				Node child = node.getChildNodes().item(index);
				if (channel == null) {
					continue;
				}

				String localName = child.getLocalName();
				if (localName == null || !localName.equalsIgnoreCase(strings20[4])) {
					continue;
				}

				NamedNodeMap attributes = child.getAttributes();
				if (attributes == null || attributes.getNamedItem(strings20[9]) == null) {
					continue;
				}

				referenceValue = attributes.getNamedItem(strings20[9]).getNodeValue();
				references.add(referenceValue);
				if (referenceId != null && referenceId.equalsIgnoreCase(referenceValue)) {
					break;
				}
			}
		}

		if (node.hasChildNodes() && node.getChildNodes().getLength() > 1) {
			for (int index = node.getChildNodes().getLength() - 1; index >= 0; index--) {
				Node child = node.getChildNodes().item(index);
				String localName = child.getLocalName();
				if (localName != null && localName.equalsIgnoreCase(strings20[17])) {
					NamedNodeMap attributes = child.getAttributes();
					if (attributes != null && attributes.getNamedItem(strings20[9]) != null) {
						referenceValue = attributes.getNamedItem(strings20[9]).getNodeValue();
					}

					if (references.contains(referenceValue)
							&& this.compiledExpression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(strings20[0])) {
						child.getParentNode().removeChild(child);
					}
				} else if (this.compiledExpression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(strings20[3])) {
					child.getParentNode().removeChild(child);
				}
			}
			return node;
		}

		if (this.compiledExpression.evaluate(node).toString().equalsIgnoreCase(strings20[3])) {
			node = null;
		}
		return node;
	}

	public Node pruneNode(Node node) throws XPathExpressionException, ParserConfigurationException {
		String mode = Environment.getMode();

		// In flat mode only direct children are evaluated, otherwise children are pruned recursively first.
		boolean flat = this.algorithm.equalsIgnoreCase(strings20[13]);
		if (mode != null && !flat) {
			flat = this.algorithm.equalsIgnoreCase(strings20[2]);
		}

		NodeList childNodes = node.getChildNodes();
		if (mode == null || (childNodes != null && childNodes.getLength() > 1)) {
			int count = childNodes.getLength();
			for (int index = count - 1; index >= 0; index--) {
				Node child = node.getChildNodes().item(index);
				if (mode == null) {
					return flat ? node : child;
				}

				if (!flat && child.getChildNodes() != null && child.getChildNodes().getLength() > 1) {
					child = this.pruneNode(child);
				}

				if (this.compiledExpression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(strings20[3])) {
					child.getParentNode().removeChild(child);
				}
			}

			if (mode != null) {
				return node;
			}
		}

		if (this.compiledExpression.evaluate(node).toString().equalsIgnoreCase(strings20[3])) {
			node = null;
		}
		return node;
	}

	private static XPathExpressionException wrapException(XPathExpressionException e) {
		return e;
	}
}
