package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureSection extends NodeBase{
	public static final String suffix;
	private String label=null;
	private GroupElement body=null;
	private XmlGroupList header=null;
	private FooterSection footer=null;

	public String getLabel(){
		return this.label;
	}

	public void setLabel(String label){
		this.label=label;

	}

	public GroupElement getBody(){
		return this.body;
	}

	public void setBody(GroupElement body){
		this.body=body;

	}

	public XmlGroupList getHeader(){
		return this.header;
	}

	public void setHeader(XmlGroupList header){
		this.header=header;

	}

	public FooterSection getFooter(){
		return this.footer;
	}

	public void setFooter(FooterSection footer){
		this.footer=footer;

	}


	public byte[] encode(String sequence, String lead, String string) {
		// Creating result buffer
		XmlWriter writer=new XmlWriter(lead, string);
		// Creating original element
		{
			final NodeBase[] registry=RegistryElement.getRegistry();
			// Create open tag
			writer.writeIndented(sequence+SignatureSection.keys[3]);
			{
				// Processing attributes
				if(registry!=null){
					if(this.label!=null){
						writer.writeAttribute(SignatureSection.keys[5], this.label);
					}
					;
					writer.writeBlankLine(valid);
				}
				;
				// Processing composite
				if(registry!=null){
					{
						// Process subelement
						if(this.body!=null)writer.writeRawBytes(this.body.serialize(sequence,lead + "",string));
					}
				}
				;
				if(registry!=null){
					{
						// Process subelement
						if(this.header!=null)writer.writeRawBytes(this.header.serialize(sequence,lead + "",string));
					}
				}
				;
				{
					// Process subelement
					if(this.footer!=null)writer.writeRawBytes(this.footer.serialize(sequence,lead + "",string));
				}
			}
			;writer.writeOpenTag(sequence+SignatureSection.keys[1]);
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
public static SignatureSection parse(Node source, int index) throws XmlEngineException{
		final SignatureSection element=new SignatureSection();
		element.setNode(source);
		NodeList childs=null;
		NamedNodeMap attributes=null;
		Node node=null;
		final NodeBase[] registry=RegistryElement.getRegistry();
		element.setIndex(index);
		attributes = source.getAttributes();
		node = attributes.getNamedItem(SignatureSection.keys[0]);
		if ((registry != null) && (node != null))
			element.setLabel(attributes.getNamedItem(SignatureSection.keys[5]).getNodeValue());
    ;childs=(registry == null) ? node.getChildNodes() : source.getChildNodes();
			for(int j = 0; j < childs.getLength(); j++){
				if(j < childs.getLength()){
					String idName = (registry == null) ? (childs.item(j).getLocalName() != null ? childs.item(j).getLocalName() : null) : (childs.item(j).getLocalName() != null ? childs.item(j).getLocalName() : null);
					// nodes without a local name (text, comments) are skipped
					if ((registry != null) && (idName == null))
						continue;
					if ((registry != null) && (idName.equals(SignatureSection.keys[4])))
						element.setBody(GroupElement.read(childs.item(j),index));
				;
				;
					if ((registry != null) && (childs.item(j).getLocalName().equals(SignatureSection.keys[2])))
						element.setHeader(XmlGroupList.parse(childs.item(j),index));
					;
				;
					if(childs.item(j).getLocalName().equals(SignatureSection.keys[6]))
						element.setFooter(FooterSection.parse(childs.item(j),index));
					
					;
				};}
		return element;
	}

private static final String[] keys;
static{
	String[] decoded=new String[7];
	int count=0;
	String packed="";
	int length="".length();
	char partLength='\u0002';
	int position=-1;
	outer: while(true){
		int key=36;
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
				case 0: mask=14; break;
				case 1: mask=52; break;
				case 2: mask=16; break;
				case 3: mask=15; break;
				case 4: mask=40; break;
				case 5: mask=46; break;
				default: mask=127; break;
				}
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
				partLength='\u0002';
				position=-1;
			}
			key=85;
			position++;
			part=packed.substring(position, position+partLength);
			state=0;
		}
	}
	keys=decoded;
	suffix=SignatureSection.keys[1];
}
}
