/*
 * Holds an element's text and an optional attribute value. parse reads both from a DOM node, and
 * encode writes them back as XML bytes through an XmlWriter. The element and attribute names come
 * from a private string table, which the static initializer decodes and also uses to set rootName.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SimpleElement extends XmlNodeBase {

	private String text;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Stays null when the attribute is absent, and encode then leaves the attribute out.
	 */
	private String value;

	public static final String rootName;

	/**
	 * Rejects only nodes with a null local name and does not check the name itself. The first
	 * child's node value becomes text, so the node must have at least one child.
	 */
	public static SimpleElement parse (Node node) throws Exception {
		if (node.getLocalName()==null) throw new XmlException(strings[4]);
		SimpleElement value=new SimpleElement();
		Node valueNode=node.getAttributes().getNamedItem(strings[1]);
		if (valueNode!=null) value.value=valueNode.getNodeValue();
		value.text=node.getChildNodes().item(0).getNodeValue();
		return value;
	}

	public byte[] encode (String prefix, String uri) {
		// Calls the writer in a fixed order: name, optional attribute, separator, escaped text,
		// then rootName.
		XmlWriter writer=new XmlWriter(prefix, uri);
		writer.writeIndented(strings[0]);
		if (value!=null) writer.writeAttribute(strings[3], value);
		writer.writeBlankLine(valid);
		writer.writeEscaped(text);
		writer.writeOpenTag(rootName);
		return writer.getOutput();
	}

	    private static final String strings[];
	    // decodes the string table, stored as two parts of length-prefixed encoded chunks
	    static {
	        int idx=0;
	        String workStrings[]=new String[5];
	        String buff="";
	        int buffLength="".length();
	        int chunkLength=11;
	        int key=15;
	        boolean lastPart=false;
	        int thePos=-1;
	        // Uses the same two-part scheme as ComplexElement, starting with length 11 and key 15,
	        // then length 4 and key 106, and fills a five-entry table.
	        while (true) {
	            thePos++;
	            char theKey[]=buff.substring(thePos, thePos+chunkLength).toCharArray();
	            int t=0;
	            do {
	                int mask;
	                switch (t%7) {
	                    case 0: mask=78; break;
	                    case 1: mask=64; break;
	                    case 2: mask=97; break;
	                    case 3: mask=51; break;
	                    case 4: mask=37; break;
	                    case 5: mask=76; break;
	                    default: mask=50; break;
	                }
	                theKey[t]=(char) (theKey[t] ^ (key ^ mask));
	                t++;
	            } while (t<theKey.length);
	            workStrings[idx++]=new String(theKey).intern();
	            thePos+=chunkLength;
	            if (thePos<buffLength) {
	                chunkLength=buff.charAt(thePos);
	                continue;
	            }
	            if (lastPart) break;
	            lastPart=true;
	            buff="";
	            buffLength="".length();
	            chunkLength=4;
	            key=106;
	            thePos=-1;
	        }
	        strings=workStrings;
	        rootName=strings[2];
	    }

	    private static Exception passThrough(Exception e) {return e;} 

}
