package pl.com.galmelix.xml.model2;

import java.util.ArrayList;
import java.util.List;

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

public class XPathSelector extends CryptoMethod {
	private XPathFactory factory = null;
	private XPath xpath = null;
	private XPathExpression expression = null;
	private String query = "";
	private static final String[] strings;
	
	// decodes the string table
	static {
		String[] decoded = new String[23];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0005';
		int position = -1;
		outer:
		while (true) {
			int key = 36;
			position++;
			String part = data.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int index = 0;
				do {
					int salt;
					switch (index % 7) {
					case 0:
						salt = 117;
						break;
					case 1:
						salt = 36;
						break;
					case 2:
						salt = 13;
						break;
					case 3:
						salt = 69;
						break;
					case 4:
						salt = 110;
						break;
					case 5:
						salt = 115;
						break;
					default:
						salt = 57;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ salt));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((position += partLength) < dataLength) {
						partLength = data.charAt(position);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((position += partLength) < dataLength) {
						partLength = data.charAt(position);
						continue outer;
					}
					data = "";
					dataLength = data.length();
					partLength = '5';
					position = -1;
					break;
				}
				key = 80;
				position++;
				part = data.substring(position, position + partLength);
				stage = 0;
			}
		}
	}
	
	public static String getSeparator() {
		return strings[0];
	}
	
	public XPathSelector(String query) throws XPathExpressionException {
		this.query = query;
		if (factory == null) {
			factory = XPathFactory.newInstance();
		}
		xpath = factory.newXPath();
		if (query != null) {
			if (query.trim().length() > 0) {
				xpath.setNamespaceContext(new PrefixNamespaceContext());
				expression = xpath.compile(query);
			}
		}
	}
	
	@Override
	public byte[] writeAttribute(String encoding, String prefix) {
		XmlWriter writer = new XmlWriter(encoding, prefix);
		writer.writeIndented(Defaults.getPrefix() + strings[20]);
		if (keyName != null) {
			writer.writeAttribute(strings[11], keyName);
		}
		writer.writeBlankLine(dirty);
		if (query != null && !keyName.equals(strings[21])) {
			writer.writeIndented(Defaults.getPrefix() + strings[0]);
			writer.writeAttribute(strings[8], strings[3]);
			writer.writeBlankLine(dirty);
			writer.writeEscaped(query);
			writer.writeOpenTag(Defaults.getPrefix() + strings[0]);
		}
		writer.writeOpenTag(Defaults.getPrefix() + strings[6]);
		return writer.getOutput();
	}
	
	@Override
	public byte[] signWith(String prefix, String encoding, String xmlns) {
		XmlWriter writer = new XmlWriter(encoding, xmlns);
		writer.writeIndented(prefix + strings[6]);
		if (keyName != null) {
			writer.writeAttribute(strings[10], keyName);
		}
		writer.writeBlankLine(dirty);
		if (query != null && !strings[21].equals(keyName)) {
			writer.writeIndented(Defaults.getPrefix() + strings[0]);
			writer.writeAttribute(strings[9], strings[4]);
			writer.writeBlankLine(dirty);
			writer.writeEscaped(query);
			writer.writeOpenTag(Defaults.getPrefix() + strings[0]);
		}
		writer.writeOpenTag(Defaults.getPrefix() + strings[6]);
		return writer.getOutput();
	}
	
	public static CryptoMethod fromNode3(Node node) throws XmlException {
		if (node.getLocalName().equals(strings[13])) {
			String query = node.getChildNodes().item(0).getNodeValue();
			try {
				return new XPathSelector(query);
			} catch (XPathExpressionException e) {
				throw new XmlException(strings[14] + e.getMessage());
			}
		}
		throw new XmlException(strings[17]);
	}
	
	public Node filterNodes(Node node, MediaItem mediaItem)
			throws XPathExpressionException, ParserConfigurationException {
		String ownerId = null;
		String elementId = null;
		if (mediaItem != null) {
			NamedNodeMap ownerAttributes = mediaItem.getNode().getParentNode()
					.getParentNode().getAttributes();
			if (ownerAttributes.getNamedItem(strings[18]) != null) {
				ownerId = ownerAttributes.getNamedItem(strings[12]).getNodeValue();
			}
		}
		
		List<String> ids = new ArrayList<>();
		
		// collects the ids of the child elements, stopping at the owner's id
		if (node.getChildNodes() != null && node.getChildNodes().getLength() > 1) {
			for (int index = node.getChildNodes().getLength() - 1; index >= 0; index--) {
				Node child = node.getChildNodes().item(index);
				if (mediaItem == null || child.getLocalName() == null
						|| !child.getLocalName().equalsIgnoreCase(strings[2])) {
					continue;
				}
				NamedNodeMap attributes = child.getAttributes();
				if (attributes == null || attributes.getNamedItem(strings[12]) == null) {
					continue;
				}
				elementId = attributes.getNamedItem(strings[12]).getNodeValue();
				ids.add(elementId);
				if (ownerId != null && ownerId.equalsIgnoreCase(elementId)) {
					break;
				}
			}
		}
		
		if (keyName.equalsIgnoreCase(strings[21])
				|| keyName.equalsIgnoreCase(strings[7])) {
			if (node.getChildNodes() != null && node.getChildNodes().getLength() > 1) {
				for (int index = node.getChildNodes().getLength() - 1; index >= 0; index--) {
					Node child = node.getChildNodes().item(index);
					if (child.getLocalName() != null
							&& child.getLocalName().equalsIgnoreCase(strings[19])) {
						NamedNodeMap attributes = child.getAttributes();
						if (attributes != null && attributes.getNamedItem(strings[12]) != null) {
							elementId = attributes.getNamedItem(strings[12]).getNodeValue();
						}
						// only elements whose id was collected are tested
						if (!ids.contains(elementId)) {
							continue;
						}
					}
					if (expression.evaluate(child, XPathConstants.BOOLEAN).toString()
							.equals(strings[22])) {
						child.getParentNode().removeChild(child);
					}
				}
				return node;
			}
		} else if (keyName.equalsIgnoreCase(strings[1])
				&& query.equalsIgnoreCase(strings[7])) {
			if (node.getChildNodes() != null && node.getChildNodes().getLength() > 1) {
				for (int index = node.getChildNodes().getLength() - 1; index >= 0; index--) {
					Node child = node.getChildNodes().item(index);
					if (expression.evaluate(child, XPathConstants.BOOLEAN).toString()
							.equals(strings[22])) {
						child.getParentNode().removeChild(child);
					}
				}
				return node;
			}
		} else {
			if (node.getChildNodes() != null && node.getChildNodes().getLength() > 1) {
				for (int index = node.getChildNodes().getLength() - 1; index >= 0; index--) {
					Node child = node.getChildNodes().item(index);
					if (child.getChildNodes() != null
							&& child.getChildNodes().getLength() > 1) {
						child = filterNodes(child, mediaItem);
					}
					if (expression.evaluate(child, XPathConstants.BOOLEAN).toString()
							.equals(strings[22])) {
						child.getParentNode().removeChild(child);
					}
				}
				return node;
			}
		}
		if (expression.evaluate(node).toString().equalsIgnoreCase(strings[22])) {
			node = null;
		}
		return node;
	}
	
	public Node pruneNodes(Node node) throws XPathExpressionException,
			ParserConfigurationException {
		if (keyName.equalsIgnoreCase(strings[15])
				|| keyName.equalsIgnoreCase(strings[5])) {
			if (node.getChildNodes() != null && node.getChildNodes().getLength() > 1) {
				for (int index = node.getChildNodes().getLength() - 1; index >= 0; index--) {
					Node child = node.getChildNodes().item(index);
					if (expression.evaluate(child, XPathConstants.BOOLEAN).toString()
							.equals(strings[16])) {
						child.getParentNode().removeChild(child);
					}
				}
				return node;
			}
		} else {
			if (node.getChildNodes() != null && node.getChildNodes().getLength() > 1) {
				for (int index = node.getChildNodes().getLength() - 1; index >= 0; index--) {
					Node child = node.getChildNodes().item(index);
					if (child.getChildNodes() != null
							&& child.getChildNodes().getLength() > 1) {
						child = pruneNodes(child);
					}
					if (expression.evaluate(child, XPathConstants.BOOLEAN).toString()
							.equals(strings[22])) {
						child.getParentNode().removeChild(child);
					}
				}
				return node;
			}
		}
		if (expression.evaluate(node).toString().equalsIgnoreCase(strings[22])) {
			node = null;
		}
		return node;
	}
}
