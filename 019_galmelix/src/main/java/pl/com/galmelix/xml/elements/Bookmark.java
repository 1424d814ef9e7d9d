package pl.com.galmelix.xml.elements;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseElement;
import pl.com.galmelix.xml.ByteWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.types.ContextElement;

public class Bookmark extends BaseElement {
	public static String tagName;
	private URI uri = null;
	private ContextElement context = null;
	private XmlRecord settings = null;
	private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars(""))};

	static {
		tagName = decodeString(decodeChars(""));
	}

	public ContextElement getContext() {
		return context;
	}
	public void setContext(ContextElement context) {
		this.context = context;
	}
	public XmlRecord getSettings() {
		return settings;
	}
	public void setSettings(XmlRecord settings) {
		this.settings = settings;
	}
	public URI getUri() {
		return uri;
	}
	public void setUri(URI uri) {
		this.uri = uri;
	}
	public byte[] toBytes(String indent, String lineSeparator) {
		ByteWriter writer = new ByteWriter(indent, lineSeparator);
		writer.startTag(tagName);
		if(!XmlRecord.skipFlag){
			if(uri != null) writer.addAttribute(strings[3], uri.toASCIIString());
			writer.append(commonAttributes);
			writer.append(context.toBytes(indent + "", lineSeparator));
			writer.append(settings.toBytes(indent + "", lineSeparator));
			writer.endTag(tagName);}
		return writer.toByteArray();
	}
	public static Bookmark fromNode(Node source) throws XmlException{
	boolean c=XmlRecord.skipFlag;
        try{
		Bookmark bookmark = new Bookmark();
		bookmark.assign(source);
		NamedNodeMap attrs = source.getAttributes();
		Node node = attrs.getNamedItem(strings[3]);
		if(!c){
		if(node != null)
			bookmark.setUri(new URI(attrs.getNamedItem(strings[3]).getNodeValue()));
		node = source;}
		NodeList list = node.getChildNodes();
		// With skipFlag set only the first child node is examined.
		int i=0;
		do{
			if(i>=list.getLength()) return bookmark;
			String localName = list.item(i).getLocalName();
			if(c){
				if(localName.equals(strings[0])) bookmark.setSettings(XmlRecord.parse(list.item(i)));
			}else if(localName != null){
				if(localName.equals(strings[0])) bookmark.setContext(ContextElement.fromNode(list.item(i)));
				else if(localName.equals(XmlRecord.sectionName)) bookmark.setSettings(XmlRecord.parse(list.item(i)));
			}
			i++;
		}while(!c);
		return bookmark;}
		catch(Exception exc){throw new XmlException(strings[2] + tagName +strings[1]);}}

// Undoes the XOR masking applied to the string constants.
private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
        chars[0] ^= 0x40;
    }
    return chars;
}
private static String decodeString(char[] chars) {
    int size = chars.length;
    int i = 0;
    int key;
    do {
        switch (i % 5) {
            case 0:
                key = 'L';
                break;
            case 1:
                key = '\u0018';
                break;
            case 2:
                key = '\u0009';
                break;
            case 3:
                key = '\u0008';
                break;
            default:
                key = '@';
        }
        chars[i] ^= key;
        i++;
    } while (i < size);
    return new String(chars).intern();
}}
