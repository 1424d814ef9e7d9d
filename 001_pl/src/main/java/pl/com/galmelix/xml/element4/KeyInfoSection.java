/*
 * Maps one XML element with an optional attribute value and an optional nested ListElement child
 * to bytes and back. encode writes the open tag, then the attribute when
 * RegistryElement.getRegistry() is non-null, then the child's serialized bytes, then a final tag
 * built from keys[4]. parse fills an instance from a DOM node. Tag and attribute names come from
 * the static keys table, which the static initializer builds before anything reads it.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class KeyInfoSection extends NodeBase{
	/**
	 * Assigned in the static block from keys[4], once that table is complete.
	 */
	public static final String suffix;
	private String value=null;
	private ListElement keyInfo=null;

	public ListElement getKeyInfo(){
		return this.keyInfo;
	}

	public void setKeyInfo(ListElement keyInfo){
		this.keyInfo=keyInfo;

	}

	public String getValue(){
		return this.value;
	}

	public void setValue(String value){
		this.value=value;

	}


	/**
	 * sequence prefixes each tag, and lead and string seed the writer. The attribute and blank
	 * line are written only with a non-null registry, and the child is serialized with the same
	 * three arguments and appended as raw bytes.
	 */
	public byte[] encode(String sequence, String lead, String string) {
		// Creating result buffer
		XmlWriter writer=new XmlWriter(lead, string);
		// Creating original element
		{
			final NodeBase[] registry=RegistryElement.getRegistry();
			// Create open tag
			writer.writeIndented(sequence+KeyInfoSection.keys[3]);
			{
				// Processing attributes
				if(registry!=null){
					if(this.value!=null){
						writer.writeAttribute(KeyInfoSection.keys[2], this.value);
					}
					;
					writer.writeBlankLine(valid);
				}
				;
				// Processing composite
				{
					// Process subelement
					if(this.keyInfo!=null)writer.writeRawBytes(this.keyInfo.serialize(sequence,lead + "",string));
				}
			}
			;writer.writeOpenTag(sequence+KeyInfoSection.keys[4]);
		}
		;return writer.getOutput();
	}


  /**
   * 
   * @param source - Node to decode
   * @param index - index of the structure item
   * @return Decoded structure item
   * @throws XmlEngineException - parser error
   */
public static KeyInfoSection parse(Node source, int index) throws XmlEngineException{
		// The attribute is read only when the registry is non-null and the attribute named by
		// keys[1] exists. Every child whose local name equals keys[0] replaces keyInfo, so if
		// there are duplicates the last one wins.
		final KeyInfoSection element=new KeyInfoSection();
		element.setNode(source);
		NodeList childs=null;
		NamedNodeMap attributes=null;
		Node node=null;
		final NodeBase[] registry=RegistryElement.getRegistry();
		element.setIndex(index);
		attributes = source.getAttributes();
		node = attributes.getNamedItem(KeyInfoSection.keys[1]);
		if ((registry != null) && (node != null))
			element.setValue(attributes.getNamedItem(KeyInfoSection.keys[2]).getNodeValue());
    ;childs=(registry == null) ? node.getChildNodes() : source.getChildNodes();
			for(int j = 0; j < childs.getLength(); j++){
				if(j < childs.getLength()){
					String idName = (registry == null) ? (childs.item(j).getLocalName() != null ? childs.item(j).getLocalName() : null) : (childs.item(j).getLocalName() != null ? childs.item(j).getLocalName() : null);
					// nodes without a local name (text, comments) are skipped
					if ((registry != null) && (idName == null))
						continue;
					if (idName.equals(KeyInfoSection.keys[0]))
						element.setKeyInfo(ListElement.read(childs.item(j),index));
				;
				};}
		return element;
	}

/**
 * Holds five strings, filled once by the static initializer and indexed 0 to 4 by encode and
 * parse.
 */
private static final String[] keys;
static{
	String[] decoded=new String[5];
	int count=0;
	String packed="";
	int length="".length();
	char partLength='\t';
	int position=-1;
	// Each pass takes one segment of packed, where the char before a segment gives the next
	// segment's length. It decodes the segment character by character and interns it into decoded
	// in order. Once packed is used up, the loop switches to a second source with key 89.
	outer: while(true){
		int key=115;
		position++;
		String part=packed.substring(position, position+partLength);
		int state=-1;
		while(true){
			char[] chars=part.toCharArray();
			int index=0;
			// each character is masked with the key and a position-dependent value
			do{
				int mask;
				switch(index%7){
				case 0: mask=30; break;
				case 1: mask=126; break;
				case 2: mask=121; break;
				case 3: mask=95; break;
				case 4: mask=80; break;
				case 5: mask=90; break;
				default: mask=73; break;
				}
				// The mask cycles through seven values by index, so with key 115 the first char is
				// XORed with 115^30, which is 109.
				chars[index]=(char)(chars[index]^(key^mask));
				index++;
			}while(index<chars.length);
			decoded[count++]=new String(chars).intern();
			position+=partLength;
			if(position<length){
				partLength=packed.charAt(position);
				if(state!=0) continue outer;
			}else if(state==0){
				break outer;
			}else{
				packed="";
				length="".length();
				partLength='\u0019';
				position=-1;
			}
			key=89;
			position++;
			part=packed.substring(position, position+partLength);
			state=0;
		}
	}
	keys=decoded;
	// This must come after keys is assigned, because it reads from that table.
	suffix=KeyInfoSection.keys[4];
}
}
