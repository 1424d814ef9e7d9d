package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlProperty;

public class Template extends XmlNodeBase {

    private ArrayList<Container> items = new ArrayList<Container>();
    private HashMap<String,String> properties = new HashMap<String,String>();

    public ArrayList<Container> getItems() {
        return items;
    }

    public void setItems(ArrayList<Container> items) {
        this.items = items;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }
	private String text = "";
	private ArrayList<ElementGroup> blocks = new ArrayList<ElementGroup>();
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public ArrayList<ElementGroup> getBlocks() {
		return blocks;
	}
	public void setBlocks(ArrayList<ElementGroup> blocks) {
		this.blocks = blocks;
	}
	
	public static final String KEY;
    private static final String[] lookupStrings;

    // Decodes the packed lookup strings, segment by segment, from two blocks
    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u000f';
        int position = -1;
        int key = 75;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 70;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0016';
            position = -1;
            key = 11;
            lastBlock = true;
        }
        lookupStrings = decoded;
        KEY = lookupStrings[0];
    }

	public static Template parse(Node xml) throws Exception{
		int[] guardState=Guard.getState();
		if(xml.getLocalName().equals(lookupStrings[8])){
			Template result=new Template();
			NodeList params=xml.getChildNodes();
			for(int i=0;i<params.getLength();++i){
				if(guardState!=null){
					// With a guard state set, only the chain of first children is followed
					String name=params.item(i).getLocalName();
					while(name.equals(lookupStrings[6])){
						NodeList children=params.item(i).getChildNodes();
						if(children.getLength()==0){
							result.setItems(new ArrayList<Container>());
							result.setProperties(new HashMap<String,String>());
							break;
						}
						name=children.item(0).getLocalName();
					}
					return result;
				}
				if(params.item(i).getLocalName()==null) continue;
				if(params.item(i).getLocalName().equals(lookupStrings[6])){
					NodeList elementGroup=params.item(i).getChildNodes();
					ArrayList<ElementGroup> blocks=new ArrayList<ElementGroup>();
					for(int j=0;j<elementGroup.getLength();++j){
						if(elementGroup.item(j).getLocalName()==null) continue;
						if(elementGroup.item(j).getLocalName().equals(lookupStrings[7]))
						blocks.add(ElementGroup.fromNode(elementGroup.item(j)));
					}
					result.setBlocks(blocks);
				}
				else if(params.item(i).getLocalName().equals(lookupStrings[4])){
					result.setText(params.item(i).getChildNodes().item(0).getNodeValue());
				}
				else if(params.item(i).getLocalName().equals(lookupStrings[3])){
					NodeList items=params.item(i).getChildNodes();
					ArrayList<Container> itemList=new ArrayList<Container>();
					HashMap<String, String> props = new HashMap<String,String>();
					for(int j=0;j<items.getLength();++j){
						if(items.item(j).getLocalName()==null) continue;
						if(items.item(j).getLocalName().equals(lookupStrings[5])){
							XmlProperty prop=XmlProperty.fromNode(items.item(j));
							props.put(prop.getType(), prop.getValue());
						}
						else if(items.item(j).getLocalName().equals(lookupStrings[1]))
							itemList.add(Container.parse( items.item(j)));
					}
					result.setItems(itemList);
					result.setProperties(props);
				}
			}
			return result;
		}
		throw new XmlException(lookupStrings[2]);
	}
}
