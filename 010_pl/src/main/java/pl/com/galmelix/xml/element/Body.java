package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements2.Resources;
import pl.com.galmelix.xml.elements2.EmbeddedFile;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;

/**
 *  Body element holding a resource, an embedded file and an item.
 */
public class Body extends Resources {
	/** The element name. */
	public final static String TITLE;
	
	private TextValue item = null;

	private final static String[] STRINGS;

	static{
		// element names are unpacked from two blocks of length-prefixed segments
		String[] table = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 13;
		int position = -1;
		boolean secondBlock = false;
		while(true){
			int seed = secondBlock ? 113 : 96;
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int n = 0;
			do{
				int mask;
				switch(n % 7){
					case 0:
						mask = 23;
						break;
					case 1:
						mask = 100;
						break;
					case 2:
						mask = 123;
						break;
					case 3:
						mask = 56;
						break;
					case 4:
						mask = 48;
						break;
					case 5:
						mask = 13;
						break;
					default:
						mask = 89;
						break;
				}
				chars[n] = (char)(chars[n] ^ (seed ^ mask));
				n++;
			}while(n < chars.length);
			table[count++] = new String(chars).intern();
			position += segmentLength;
			if(position < packedLength){
				segmentLength = packed.charAt(position);
				continue;
			}
			if(secondBlock){
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = 13;
			position = -1;
			secondBlock = true;
		}
		STRINGS = table;
		TITLE = STRINGS[3];
	}

	/**
	 *  Serializes the body to XML bytes.
	 *
	 *@param  cid                                first writer argument, also passed to nested elements
	 *@param  xid                                second writer argument, also passed to nested elements
	 *@return                                    XML bytes
	 */
	public byte[] toBytes(final String cid, final String xid){
		String key = Message.getKey();
		final XmlWriter w = new XmlWriter(cid, xid);
		if(key != null){
			w.writePrefixed(TITLE, valid);
		}
		//either the prefix or, when it is absent, the suffix
		if(key != null && getResource() != null){
			w.writeRawBytes(getResource().loadBytes(cid + "", xid));
		}else{
			w.writeRawBytes(getEmbeddedFile().writeTo(cid + "", xid));
		}
		//and payload
		w.writeRawBytes(item.serialize(cid + "", xid));
		w.writeOpenTag(TITLE);
		byte[] result = w.getOutput();
		if(XmlElement.getState() == null){
			Message.setKey("");
		}
		return result;
	}

	/**
	 *  Parses the given XML node
	 *
	 *@param  item2              XML body node (DOM)
	 *@return                    body
	 *@throws  XmlException      When the node has no children
	 */
	public static Body fromNode(final Node item2) throws XmlException{
		Body result = new Body();
		String key = Message.getKey();
		
		result.setNode(item2);

		NodeList items = item2.getChildNodes();
		if(key != null){
			int i;
			for(i = 0; i < items.getLength(); i++){
			
				String name = items.item(i).getLocalName();
				if(name == null){
					continue;
				}
				
				if(name.equals(STRINGS[2])){
					result.addResource(ResourceElement.parseResource(items.item(i)));
				}else if(items.item(i).getLocalName()
						.equals(STRINGS[1])){
					result.addEmbeddedFile(EmbeddedFile.fromNode(items.item(i)));
				}else if(items.item(i).getLocalName().equals(STRINGS[0])){
					result.setItem(TextValue.parse(items.item(i)));
				}
			}
		}
		if(items.getLength() == 0){
			throw new XmlException(STRINGS[4]);
		}
		return result;
	}

	/**
	 *  Gets the item.
	 *
	 *@return    the item
	 */
	public TextValue getItem(){
		return item;
	}

	/**
	 *  Sets the item
	 *
	 *@param  vset   the new item
	 */
	public void setItem(final TextValue vset){
		this.item = vset;
	}
}
