/*
 * Builds a ComplexElement from a DOM element by checking the element's local name, then passing
 * each recognised child element to the matching child type's parser and storing the result in one
 * of six fields. The element names and the error message come from a private string table. The
 * static initializer fills that table when the class loads, before parse can run, and also sets
 * rootName from it.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ComplexElement extends XmlNodeBase {

	/**
	 * Any of the six child fields stays null when parse finds no child with the matching name.
	 */
	private TextNode content;
	public TextNode getContent() {
		return content;
	}
	public void setContent(TextNode content) {
		this.content = content;
	}

	private Footer sidebar;
	public Footer getSidebar() {
		return sidebar;
	}
	public void setSidebar(Footer sidebar) {
		this.sidebar = sidebar;
	}

	private NameList footer;
	public NameList getFooter() {
		return footer;
	}
	public void setFooter(NameList footer) {
		this.footer = footer;
	}

	private AttributeMap title;
	public AttributeMap getTitle() {
		return title;
	}
	public void setTitle(AttributeMap title) {
		this.title = title;
	}

	private Params2 body;
	public Params2 getBody() {
		return body;
	}
	public void setBody(Params2 body) {
		this.body = body;
	}

	private Header header;
	public Header getHeader() {
		return header;
	}
	public void setHeader(Header header) {
		this.header = header;
	}

	/**
	 * Set from the last slot of the decoded table at the end of the static initializer.
	 */
	public static final String rootName;

	/**
	 * Throws XmlException unless the node has the expected local name. Children whose names match
	 * none of the six are ignored. A repeated name keeps only its last occurrence, because each
	 * setter overwrites the field.
	 */
	public static ComplexElement parse (Node node) throws Exception {
		if (!node.getLocalName().equals(strings[4])) throw new XmlException(strings[7]);
		ComplexElement value=new ComplexElement();
		NodeList nodes=node.getChildNodes();
		for (int i=0; i<nodes.getLength(); i++) {
			// Text, comment and similar children have a null local name, so they are skipped
			// before the equals calls that would throw on them.
			if (nodes.item(i).getLocalName()==null) continue;
			if (nodes.item(i).getLocalName().equals(strings[3])) value.setHeader(Header.parse(nodes.item(i)));
			else 
			if (nodes.item(i).getLocalName().equals(strings[2])) value.setBody(Params2.parse(nodes.item(i)));
			else 
			if (nodes.item(i).getLocalName().equals(strings[5])) value.setTitle(AttributeMap.parse(nodes.item(i)));
			else 
			if (nodes.item(i).getLocalName().equals(strings[1])) value.setFooter(NameList.fromNode(nodes.item(i)));
			else 
			if (nodes.item(i).getLocalName().equals(strings[6])) value.setSidebar(Footer.parse(nodes.item(i)));
			else 
			if (nodes.item(i).getLocalName().equals(strings[0])) value.setContent(TextNode.parse(nodes.item(i)));
		}
		return value;
	}

	    private static final String strings[];
	    // decodes the string table, stored as two parts of length-prefixed encoded chunks
	    static {
	        // Chunks are read in two parts, each with its own starting length and key. Within a
	        // part, the char after each chunk gives the next chunk's length, and thePos++ steps
	        // past it.
	        int idx=0;
	        String workStrings[]=new String[9];
	        String buff="";
	        int buffLength=""
	                .length();
	        int chunkLength=8;
	        int key=74;
	        boolean lastPart=false;
	        int thePos=-1;
	        while (true) {
	            thePos++;
	            char theKey[]=buff.substring(thePos, thePos+chunkLength).toCharArray();
	            int t=0;
	            do {
	                int mask;
	                switch (t%7) {
	                    case 0: mask=94; break;
	                    case 1: mask=48; break;
	                    case 2: mask=109; break;
	                    case 3: mask=90; break;
	                    case 4: mask=105; break;
	                    case 5: mask=81; break;
	                    default: mask=9; break;
	                }
	                // Each char is XORed with key^mask, where mask cycles through seven constants
	                // by offset within the chunk.
	                theKey[t]=(char) (theKey[t] ^ (key ^ mask));
	                t++;
	            } while (t<theKey.length);
	            workStrings[idx++]=new String(theKey).intern();
	            thePos+=chunkLength;
	            if (thePos<buffLength) {
	                chunkLength=buff.charAt(thePos);
	                continue;
	            }
	            // When the first part runs out, the second part starts with chunk length 45 and
	            // key 14. When that part also runs out, the loop ends.
	            if (lastPart) break;
	            lastPart=true;
	            buff="";
	            buffLength=""
	                    .length();
	            chunkLength=45;
	            key=14;
	            thePos=-1;
	        }
	        strings=workStrings;
	        rootName=strings[8];
	    }

	    /**
	     * Returns its argument unchanged.
	     */
	    private static Exception passThrough(Exception e) {return e;} 

}
