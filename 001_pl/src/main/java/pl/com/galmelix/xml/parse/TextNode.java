/*
 * Reads a text-bearing element into a TextNode, keeping its first child's value as text plus one
 * optional attribute, and writes the same shape back out through XmlWriter. The attribute name and
 * the tag names both come from the strings table filled by the static initialiser. parse and
 * serialize share the text and attrValue fields, so a node built by parse can be serialised
 * directly.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class TextNode extends NodeBase
{
	public static final String tagName;
	public String getText() { return text; }
	public void setText(String value) { text = value; }
	private String text;
	private String attrValue;
	/**
	 * Throws XmlEngineException only when the node has no local name. The element's name itself is
	 * never compared against tagName.
	 */
	public static TextNode parse(Node node) throws Exception
	{
		String[] c = Util.getNames();
		if(node.getLocalName() == null)
			throw new XmlEngineException(strings[4]);
		TextNode newNode = new TextNode();
		Node attrNode = node.getAttributes().getNamedItem(strings[3]);
		// The attribute and text are copied only when Util.getNames returns null; otherwise the
		// returned node keeps both fields null.
		if(c == null)
		{
			if(attrNode != null)
				newNode.attrValue = attrNode.getNodeValue();
			// Takes the value of the first child node alone, so the element must have at least one
			// child, and any further child nodes are dropped.
			newNode.text = node.getChildNodes().item(0).getNodeValue();
		}
		return newNode;
	}
	/**
	 * Creates a fresh XmlWriter with the two encodings on every call and returns the bytes it
	 * collected.
	 */
	public byte[] serialize(String encoding, String outEncoding)
	{
		XmlWriter writer = new XmlWriter(encoding, outEncoding);
		String[] c = Util.getNames();
		writer.writeIndented(strings[2]);
		if(c == null)
		{
			// The attribute is written only when parse found it, so a parse-then-serialize round
			// trip keeps its absence.
			if(attrValue != null)
				writer.writeAttribute(strings[1], attrValue);
			writer.writeBlankLine(valid);
			writer.writeEscaped(text);
			writer.writeOpenTag(strings[0]);
		}
		return writer.getOutput();
	}
	private static final String[] strings;
	/**
	 * Fills the five-entry table, and tagName is read from its first slot once filling ends.
	 */
	static
	{
		// decodes the string table
		String[] strings_temporary = new String[5];
		int strings_temporary_index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char c = 11;
		int i = -1;
		stringBreakOuter:while(true)
		{
			int key = 45;
			i++;
			String segment = encoded.substring(i, i + c);
			int mode = -1;
			while(true)
			{
				char[] chars = segment.toCharArray();
				int size = chars.length;
				int k = 0;
				do
				{
					int mask;
					switch(k % 7)
					{
						case 0:
							mask = 100;
							break;
						case 1:
							mask = 79;
							break;
						case 2:
							mask = 33;
							break;
						case 3:
							mask = 11;
							break;
						case 4:
							mask = 115;
							break;
						case 5:
							mask = 95;
							break;
						default:
							mask = 6;
							break;
					}
					chars[k] = (char)(chars[k] ^ (key ^ mask));
					k++;
				}
				while(k < size);
				String str = new String(chars).intern();
				switch(mode)
				{
					case 0:
						{
							strings_temporary[strings_temporary_index++] = str;
							i += c;
							if(i < encodedLength)
							{
								c = encoded.charAt(i);
								break;
							}
							break stringBreakOuter;
						}
					default:
						{
							strings_temporary[strings_temporary_index++] = str;
							i += c;
							if(i < encodedLength)
							{
								c = encoded.charAt(i);
								continue stringBreakOuter;
							}
							encoded = "";
							encodedLength = "".length();
							c = 4;
							i = -1;
							break;
						}
				}
				key = 6;
				i++;
				segment = encoded.substring(i, i + c);
				mode = 0;
			}
		}
		strings = strings_temporary;
		tagName = strings[0];
	}
}
