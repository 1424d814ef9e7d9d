package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements2.Settings2;
import pl.com.galmelix.xml.elements2.Metadata;
import pl.com.galmelix.xml.elements2.Entity;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;

/**
 *  An envelope element with a label, a header, optional settings, a payload,
 *  options and optional extra data.
 */
public class Envelope extends Entity {
	private final static long serialVersionUID = -8665451621654089573L;
	public final static String ROOT;

	private String label = null;
	private Envelope2 header = null;
	private Settings2 settings = null;
	private Body payload = null;
	private Message options = null;

	private final static String[] STRINGS;

	static{
		// element and attribute names are unpacked from two blocks of length-prefixed segments
		String[] table = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 13;
		int position = -1;
		boolean secondBlock = false;
		while(true){
			int seed = secondBlock ? 101 : 108;
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int n = 0;
			do{
				int mask;
				switch(n % 7){
					case 0:
						mask = 123;
						break;
					case 1:
						mask = 31;
						break;
					case 2:
						mask = 34;
						break;
					case 3:
						mask = 84;
						break;
					case 4:
						mask = 32;
						break;
					case 5:
						mask = 105;
						break;
					default:
						mask = 54;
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
			segmentLength = 22;
			position = -1;
			secondBlock = true;
		}
		STRINGS = table;
		ROOT = STRINGS[9];
	}
	
	/**
	 *  Gets the label text
	 *
	 *@return the label text or null if not specified
	 */
	public String getLabel(){
		return label;
	}

	/**
	 *  Sets the label text.
	 *
	 *@param  vset  the new label text
	 */
	public void setLabel(final String vset){
		label = vset;
	}

	/**
	 *  Gets the header.
	 *
	 *@return the header
	 */
	public Envelope2 getHeader(){
		return header;
	}

	/**
	 *  Sets the header.
	 *
	 *@param  vset  the header
	 */
	public void setHeader(final Envelope2 vset){
		header = vset;
	}

	/**
	 *  Gets the settings.
	 *
	 *@return the settings or null if not specified
	 */
	public Settings2 getSettings(){
		return settings;
	}

	/**
	 *  Sets the settings.
	 *
	 *@param  vset  the settings
	 */
	public void setSettings(final Settings2 vset){
		settings = vset;
	}

	/**
	 *  Gets the payload.
	 *
	 *@return the payload
	 */
	public Body getPayload(){
		return payload;
	}

	/**
	 *  Sets the payload.
	 *
	 *@param  vset  the payload
	 */
	public void setPayload(final Body vset){
		payload = vset;
	}

	/**
	 *  Gets the options
	 *
	 *@return the options
	 */
	public Message getOptions(){
		return options;
	}

	/**
	 *  Sets the options
	 *
	 *@param  vset  the options
	 */
	public void setOptions(final Message vset){
		options = vset;
	}

	/**
	 *  Serializes the envelope to XML bytes.
	 *
	 *@param  cid                        first writer argument, also passed to nested elements
	 *@param  xid                        second writer argument, also passed to nested elements
	 *@return                            XML bytes
	 */
	public byte[] serialize(final String cid, final String xid){
		String key = Message.getKey();
		 final XmlWriter data = new XmlWriter(cid, xid);
		data.writeIndented(STRINGS[8]);
		// the nested elements are only written while a key is set
		if(key != null){
			if(label != null){
				data.writeAttribute(STRINGS[3], label);
			}
			data.writeEscaped(indented);
			data.writeRawBytes(header.serialize(cid + "", xid));
			if(settings != null){
				data.writeRawBytes(settings.serialize(cid + "", xid));
			}
			data.writeRawBytes(payload.serialize(cid + "", xid));
			data.writeRawBytes(options.serialize(cid + "", xid));
		}
		if(extra != null){
			data.writeRawBytes(extra.serialize(cid + "", xid));
		}
		data.writeOpenTag(ROOT);
		byte[] result = data.getOutput();
		if(key == null){
			XmlElement.setState(new String[3]);
		}
		return result;
	}

	/**
	 *  Parses the given XML node.
	 *
	 *@param  node              envelope node (DOM)
	 *@return                   resulting envelope
	 *@throws  XmlException     When the node has no children
	 */
	public static Envelope fromNode(final Node node) throws XmlException{
		Envelope result = new Envelope();
		String key = Message.getKey();
		
		result.setNode(node);

		NamedNodeMap attributes = node.getAttributes();
		Node current = attributes.getNamedItem(STRINGS[7]);
		Node parent;
		if(key != null){
			if(current != null){
				result.setLabel(attributes.getNamedItem(STRINGS[3]).getNodeValue());
			}
			parent = node;
		}else{
			parent = current;
		}

		NodeList items = parent.getChildNodes();
		if(key != null){
			int i;
			for(i = 0; i < items.getLength(); i++){
				String name = items.item(i).getLocalName();
				if(name == null){
					continue;
				}
				
				if(name.equals(STRINGS[0])){
					result.setHeader(Envelope2.parse(items.item(i)));
				}else if(items.item(i).getLocalName().equals(STRINGS[5])){
					result.setSettings(Settings2.fromNode(items.item(i)));
				}else if(items.item(i).getLocalName().equals(STRINGS[2])){
					result.setExtra(Metadata.fromNode(items.item(i)));
				}else if(items.item(i).getLocalName().equals(STRINGS[4])){
					result.setPayload(Body.fromNode(items.item(i)));
				}else if(items.item(i).getLocalName().equals(STRINGS[6])){
					result.setOptions(Message.parse(items.item(i)));
				}
			}
		}
		if(items.getLength() == 0){
			throw new XmlException(STRINGS[1]);
		}
		return result;
	}
}
