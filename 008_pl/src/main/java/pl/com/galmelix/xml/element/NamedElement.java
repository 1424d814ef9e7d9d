/*
 * Reads and writes an XML element built from a name taken from a node prefix, optional title and
 * description attributes, and a header and footer object. Tag and attribute names come from a
 * string table built once in the static block. parse fills the fields from a DOM node and its
 * children, and encode turns them back into bytes. Both read a feature flag once per call and
 * branch on it.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.Widget;

public class NamedElement extends XmlBase {
	/**
	 * The static block has already filled the table before any instance field is set, so this
	 * default is never read from an empty table.
	 */
	private String name = lookupTable[10];
	private String title = null;
	private String description = null;
	private Widget header = null;
	private Binding footer = null;

	public static final String suffix;
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_NAMESPACED = 1;
	private static final String[] lookupTable;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		title = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}

	public Widget getHeader() {
		return header;
	}

	public void setHeader(Widget value) {
		header = value;
	}

	public Binding getFooter() {
		return footer;
	}

	public void setFooter(Binding value) {
		footer = value;
	}

	/**
	 * Writes name plus entry 11, then the optional attributes, a blank line and the header bytes.
	 * Under the flag it also writes the footer bytes and the closing tag built from name and entry
	 * 2.
	 */
	public byte[] encode(String encoding, String standalone)
	{
		boolean legacy = FeatureFlags.isEnabled();

		XmlWriter elementWriter = new XmlWriter(encoding, standalone);
		elementWriter.writeIndented(name + lookupTable[11]);

		String definitionAttributeName = lookupTable[4];
		// value checked before the description attribute is written
		String checked = name;

		if (legacy)
		{
			// The attribute name is entry 4 plus the name minus its last character, so a name
			// "abc" appends "ab"; an empty name leaves entry 4 alone.
			if (name.length() > 0)
				definitionAttributeName = definitionAttributeName + "" + name.substring(0, name.length() - 1);

			elementWriter.writeAttribute(definitionAttributeName, lookupTable[6]);

			if (title != null)
				elementWriter.writeAttribute(lookupTable[8], title);

			checked = description;
		}

		if (checked != null)
			elementWriter.writeAttribute(lookupTable[1], description);

		elementWriter.writeBlankLine(dirty);
		// header must be set before encode is called, since it is serialized without a null test.
		elementWriter.writeRawBytes(header.serialize(name, encoding + "", standalone));

		if (legacy)
		{
			if (footer != null)
				elementWriter.writeRawBytes(footer.serialize(name, encoding + "", standalone));

			elementWriter.writeOpenTag(name + lookupTable[2]);
		}

        byte[] xmlData = elementWriter.getOutput();

        // Writes back the flag value read at the start of the call, but only when the base class
        // reports it is initialised.
        if (XmlBase.isInitialized())
        {
	        FeatureFlags.setEnabled(legacy);
        }

        return xmlData;
	}

	public static NamedElement parse(Node source) throws XmlException, java.net.URISyntaxException,
			org.apache.xml.security.c14n.CanonicalizationException, javax.xml.transform.TransformerException
	{
		NamedElement element = new NamedElement();

		element.setNode(source);

		boolean usesNamespaces = FeatureFlags.isDisabled();
		String namespace = source.getNamespaceURI();

		// When the flag is disabled, the index ends at MODE_DEFAULT, because the last two calls
		// follow the namespaced check. Otherwise it is MODE_NAMESPACED only when the namespace
		// equals entry 3, ignoring case.
		if (usesNamespaces)
		{
			if (namespace.equalsIgnoreCase(lookupTable[3]))
				element.setIndex(NamedElement.MODE_NAMESPACED);

			element.setIndex(NamedElement.MODE_DEFAULT);
			element.setIndex(NamedElement.MODE_DEFAULT);
		}
		else if (namespace != null && namespace.equalsIgnoreCase(lookupTable[3]))
			element.setIndex(NamedElement.MODE_NAMESPACED);
		else
			element.setIndex(NamedElement.MODE_DEFAULT);

		NamedNodeMap attributes = source.getAttributes();
		Node currentAttribute = attributes.getNamedItem(lookupTable[9]);

		// In default mode, description and title come from attributes named by entries 9 and 0. In
		// the other mode the prefix below is read from the entry 9 attribute node.
		if (!usesNamespaces)
		{
			if (currentAttribute != null)
				element.setDescription(attributes.getNamedItem(lookupTable[9]).getNodeValue());

			currentAttribute = attributes.getNamedItem(lookupTable[0]);

			if (currentAttribute != null)
				element.setTitle(attributes.getNamedItem(lookupTable[0]).getNodeValue());

			// the prefix is then taken from the node itself
			currentAttribute = source;
		}

		String namespacePrefix = currentAttribute.getPrefix();

		if (!usesNamespaces && namespacePrefix == null)
			element.setName("");
		else
			element.setName(namespacePrefix + "");

		NodeList children = source.getChildNodes();
		Node currentChild;
		String nodeName;
		int i;

		for (i = 0; i < children.getLength(); i++)
		{
			currentChild = children.item(i);

			nodeName = currentChild.getLocalName();

			// In default mode a child matching entry 5 becomes the header and one matching entry 7
			// the footer, with a later match replacing an earlier one. In the other mode only the
			// first child is read, and a match on entry 5 makes it the footer.
			if (usesNamespaces || nodeName != null)
			{
				boolean matches = nodeName.equals(lookupTable[5]);

				if (!usesNamespaces)
				{
					if (matches)
						element.setHeader(Widget.parse(currentChild, element.getIndex()));

					matches = currentChild.getLocalName().equals(lookupTable[7]);
				}

				if (matches)
					element.setFooter(Binding.parse(currentChild, element.getIndex()));
			}

			if (usesNamespaces)
				break;
		}

		return element;
	}

	// Decodes the string table from two encoded parts.
	static
	{
		String[] strings = new String[12];
		int j = 0;
		String data = "";
		int dataSize = data.length();
		int keySize = 2;
		int offset = -1;
		int charKey = 117;
		boolean secondPart = false;

		// Decoding runs as in the container class, but this table starts with length 2 and key
		// 117, and its second part with 6 and 126.
		while (true)
		{
			offset++;

			char[] charArray = data.substring(offset, offset + keySize).toCharArray();
			int i = 0;

			do
			{
				int mask;
				switch (i % 7)
				{
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 123;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 74;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 16;
					break;
				default:
					mask = 111;
					break;
				}
				charArray[i] ^= charKey ^ mask;
				i++;
			}
			while (i < charArray.length);

			strings[j++] = new String(charArray).intern();
			offset += keySize;

			if (offset < dataSize)
			{
				keySize = data.charAt(offset);
				continue;
			}

			if (secondPart)
				break;

			secondPart = true;
			data = "";
			dataSize = data.length();
			keySize = 6;
			offset = -1;
			charKey = 126;
		}

		lookupTable = strings;
		suffix = lookupTable[2];
	}
}
