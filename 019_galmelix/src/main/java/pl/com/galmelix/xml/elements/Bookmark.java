package pl.com.galmelix.xml.elements;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.Defaults;
import pl.com.galmelix.xml.element2.Envelope3;
import pl.com.galmelix.xml.element2.LabelElement;

public class Bookmark extends XmlNodeBase {
	public static String tagName;
	private URI uri = null;
	private LabelElement context = null;
	private Envelope3 settings = null;
	private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars(""))};

	static {
		tagName = decodeString(decodeChars(""));
	}

	public LabelElement getHeader() {
		return context;
	}
	public void setHeader(LabelElement context) {
		this.context = context;
	}
	public Envelope3 getSettings() {
		return settings;
	}
	public void setSettings(Envelope3 settings) {
		this.settings = settings;
	}
	public URI getUri() {
		return uri;
	}
	public void setUri(URI uri) {
		this.uri = uri;
	}
	public byte[] toBytes(String indent, String lineSeparator) {
		XmlWriter writer = new XmlWriter(indent, lineSeparator);
		writer.writeIndented(tagName);
		if(Defaults.getValues() == null){
			if(uri != null) writer.writeAttribute(strings[3], uri.toASCIIString());
			writer.writeBlankLine(valid);
			writer.writeRawBytes(context.encode(indent + "", lineSeparator));
			writer.writeRawBytes(settings.encode(indent + "", lineSeparator));
			writer.writeOpenTag(tagName);}
		return writer.getOutput();
	}
	public static Bookmark fromNode(Node source) throws XmlException{
	boolean c=Defaults.getValues() != null;
        try{
		Bookmark bookmark = new Bookmark();
		bookmark.setNode(source);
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
				if(localName.equals(strings[0])) bookmark.setSettings(Envelope3.fromNode(list.item(i)));
			}else if(localName != null){
				if(localName.equals(strings[0])) bookmark.setHeader(LabelElement.parse(list.item(i)));
				else if(localName.equals(Envelope3.defaultName)) bookmark.setSettings(Envelope3.fromNode(list.item(i)));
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
