/*
 * Wraps an optional Envelope2 child element. parse scans a node's children and keeps the first one
 * whose local name matches a decoded table entry, and encode writes an opening element, that
 * envelope's encoding if present, then a closing tag taken from terminator.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;


public class TransformHolder extends XmlNodeBase {

	private Envelope2 transform=null;

	public byte[] encode(String prefix, String nspace) {
		XmlWriter w=new XmlWriter(prefix, nspace);
		w.writePrefixed(strings[3], valid);
		// With no transform the output is just the opening and closing tags.
		if(transform!=null)
			w.writeBytes(transform.encode(prefix, nspace));
		w.writeOpenTag(terminator);
		return w.getOutput();
	}

	public Envelope2 getTransform() {
		return transform;
	}

	public void setTransform(Envelope2 transform) {
		this.transform = transform;
	}

	private static final String[] strings;

	public static final String terminator;
	static {
		// unpacks the string table: length-prefixed segments, each XOR-ed with a key and a 7-entry mask
		String[] decoded=new String[4];
		int count=0;
		String packed="";
		int packedLength="".length();
		int segmentLength='\u0011';
		int key=27;
		boolean secondPart=false;
		int pos=-1;
		while(true) {
			// pos starts at -1 and is bumped before each slice, which steps past the length
			// character; e.g. first slice covers 0 to 17, then charAt(17) gives the next length
			// and slicing resumes at 18.
			pos++;
			char[] chars=packed.substring(pos, pos+segmentLength).toCharArray();
			int j=0;
			do {
				int mask;
				switch(j%7) {
					case 0: mask=46; break;
					case 1: mask=55; break;
					case 2: mask=81; break;
					case 3: mask=59; break;
					case 4: mask=21; break;
					case 5: mask=93; break;
					default: mask=49; break;
				}
				chars[j]=(char)(chars[j]^(key^mask));
				j++;
			} while(j<chars.length);
			decoded[count++]=new String(chars).intern();
			if((pos+=segmentLength)<packedLength) {
				segmentLength=packed.charAt(pos);
				continue;
			}
			if(secondPart)
				break;
			// Switches to the second packed string with its own key and first length; secondPart
			// stops the loop after it.
			packed="";
			packedLength="".length();
			segmentLength='\u0010';
			pos=-1;
			key=22;
			secondPart=true;
		}
		strings=decoded;
		terminator=strings[0];
	}

	public static TransformHolder parse(Node nd) throws XmlException {
		TransformHolder h=new TransformHolder();
		NodeList nl=nd.getChildNodes();
		// A node without children is rejected, and setNode runs only when children exist.
		if(nl.getLength()!=0) {
			h.setNode(nd);
			for(int i=0; i<nl.getLength(); i++)
				if(nl.item(i).getLocalName()!=null && nl.item(i).getLocalName().equals(strings[2])) {
					Envelope2 file=Envelope2.fromNode(nl.item(i));
					h.setTransform(file);
					// only the first matching child is used
					return h;
				}

		} else {
			throw new XmlException(strings[1]);
		}
		// Reached when no child matches, leaving transform null.
		return h;
	}

}
