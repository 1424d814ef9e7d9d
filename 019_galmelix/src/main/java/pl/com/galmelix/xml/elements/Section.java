/*
 * Represents a named section with a detail child and an optional note binding. fromNode copies the
 * name attribute and dispatches children to DetailElement.fromNode or Binding.fromNode, and
 * toBytes writes them back between the start and end tags. XmlRecord.skipFlag, read once per call,
 * limits output to the start tag, the note if present and the end tag, and limits parsing to a
 * note found in the first child.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseElement;
import pl.com.galmelix.xml.ByteWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.types.Binding;
import pl.com.galmelix.xml.types.DetailElement;

public class Section extends BaseElement {
	
	public static String tagName;
	private String name = null;
	private DetailElement detail = null;
	private Binding note = null;
	private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

	static {
		tagName = decodeString(decodeChars(""));
	}
	
	public Binding getNote() {
		return note;
	}
	public void setNote(Binding note) {
		this.note = note;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public DetailElement getDetail() {
		return detail;
	}
	public void setDetail(DetailElement detail) {
		this.detail = detail;
	}
	public byte[] toBytes(String indent, String lineSeparator){
		boolean c=XmlRecord.skipFlag;
		ByteWriter writer = new ByteWriter(indent, lineSeparator);
		writer.startTag(tagName);
		// Unless skipFlag is set, the name attribute is written only when non-null, but detail
		// must be non-null because its toBytes is called directly.
		if(!c){
		if(name != null) writer.addAttribute(strings[0], name);
		writer.append(commonAttributes);
		writer.append(detail.toBytes(indent + "", lineSeparator));}
		// The note is optional and written in both modes, always just before the end tag.
		if(note != null) writer.append(note.toBytes(indent + "", lineSeparator));
		writer.endTag(tagName);
		return writer.toByteArray();}
	public static Section fromNode(Node source) throws XmlException{
	boolean c=XmlRecord.skipFlag;
	try{
		Section section = new Section();
		section.assign(source);
		NamedNodeMap attrs = source.getAttributes();
		Node node = attrs.getNamedItem(strings[0]);
		// With skipFlag set the name is never read and node remains the attribute node, whose
		// children are then scanned.
		if(!c){if(node != null)
			section.setName(attrs.getNamedItem(strings[0]).getNodeValue());
		node = source;}
		NodeList list = node.getChildNodes();
		// With skipFlag set only the first child node is examined.
		int i=0;
		do{
			if(i>=list.getLength()) return section;
			String localName = list.item(i).getLocalName();
			if(c){
				// In this mode a child named strings[2] is parsed as a Binding note, whereas in
				// normal mode the same name yields the detail.
				if(localName.equals(strings[2])) section.setNote(Binding.fromNode(list.item(i)));
			}else if(localName != null){
				// A later matching child replaces the earlier value; a name matching neither
				// constant is ignored.
				if(localName.equals(strings[2])) section.setDetail(DetailElement.fromNode(list.item(i)));
				else if(localName.equals(strings[4])) section.setNote(Binding.fromNode(list.item(i)));
			}
			i++;
		}while(!c);
		// Reached only when the first child was examined with skipFlag set; otherwise the loop
		// returns from inside once i passes the last child.
		return section;
		
	}catch(Exception exc){throw new XmlException(strings[1] + tagName + strings[3]);}}

// Undoes the XOR masking applied to the string constants.
private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
        // Single-character strings get an extra XOR with 0x77 before decodeString runs.
        chars[0] ^= 0x77;
    }
    return chars;
}
private static String decodeString(char[] chars) {
    int size = chars.length;
    int i = 0;
    int key;
    do {
        // Five keys cycle by index, so index 6 reuses the key of case 1, carriage return.
        switch (i % 5) {
            case 0:
                key = 'x';
                break;
            case 1:
                key = '\r';
                break;
            case 2:
                key = '\u0013';
                break;
            case 3:
                key = '6';
                break;
            default:
                key = 'w';
        }
        chars[i] ^= key;
        i++;
    } while (i < size);
    return new String(chars).intern();
}}
