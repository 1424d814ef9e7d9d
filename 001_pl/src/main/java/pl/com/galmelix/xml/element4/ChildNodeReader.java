package pl.com.galmelix.xml.element4;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class ChildNodeReader extends CompositeElement {

	public static final String NAME;
	private static final String[] strings;
	
	static{
	 String[] decodedStrings = new String[6];
	 int n=0;
	  String decodeInput="";
	  int decodeInputLength = decodeInput.length();
	  char decodeInputCh =   '\u000c';
	  int dix=-1;
	  int ctrl=57;
	  boolean lastInput=false;
	  while(true){
		  dix++;
		  String decodeInputMid=decodeInput.substring(dix, dix+decodeInputCh);
		  char[] chars=decodeInputMid.toCharArray();
		  int x=0;
		  do{
			  chars[x]=(char)(chars[x]^(ctrl^switch_decodepart_indx((x % 7))));
			  x++;
		  } while(x<chars.length);
		  decodedStrings[n++]=new String(chars).intern();
		  dix+=decodeInputCh;
		  if(dix<decodeInputLength){
			  decodeInputCh=decodeInput.charAt(dix);
			  continue;
		  }
		  if(lastInput){
			  break;
		  }
		  // the second input is decoded with its own key
		  decodeInput="";
		  decodeInputLength = decodeInput.length();
		  decodeInputCh = '\u0017';
		  dix=-1;
		  ctrl=17;
		  lastInput=true;
	  }
	  strings=decodedStrings;
	  NAME=strings[4];
	}

	private static int switch_decodepart_indx(int i) {
		 int b;
		 switch(i){
		  case 0:b=0x10;break;
		  case 1:b=0x45;break;
		  case 2:b=0x75;break;
		  case 3:b=0x46;break;
		  case 4:b=0x37;break;
		  case 5:b=0x30;break;
		  default:b=0x24;break;
		 }
		 return b;
		}

	public byte[] encode(String encoding, String xmlns, String indent){
		return encode(encoding, strings[5], xmlns, indent);
	}

	public static ChildNodeReader parse(Node node, int index)
			throws XmlEngineException {
		ChildNodeReader entry = new ChildNodeReader();
		NodeBase[] children = RegistryElement.getRegistry();
		entry.setNode(node);
		entry.setIndex(index);
		boolean linkdata;
		NodeList nodeList = node.getChildNodes();
		ArrayList<UriReference> const_addchild = null;
		for (int i = 0; i < nodeList.getLength() || children == null; i++) {
			if (children == null) {
				linkdata=nodeList.item(i).getLocalName().equals(strings[0]);
				if (linkdata) {
					entry.setEntry(Entry.parse(nodeList.item(i), index));
				}
				continue;
			}
			if (nodeList.item(i).getLocalName() == null) {
				continue;
			}
			linkdata=nodeList.item(i).getLocalName().equals(strings[0]);
			if (linkdata) {
				UriReference childEntry = UriReference.parse(nodeList.item(i), index);
				if(const_addchild == null){const_addchild = new ArrayList<UriReference>();}
				const_addchild.add(childEntry);
			} else {
				linkdata=nodeList.item(i).getLocalName().equals(strings[3]);
				if (linkdata) {
					Category childEntry = Category.parse(nodeList.item(i), index);
					entry.setCategory(childEntry);
				} else {
					linkdata=nodeList.item(i).getLocalName().equals(strings[1]);
					if (linkdata) {
						Entry childEntry = Entry.parse(nodeList.item(i), index);
						entry.setEntry(childEntry);
					}
				}
			}
			}
		
		if(const_addchild!=null){
			entry.setChildren(const_addchild);
		}
		
		if(nodeList.getLength()==0){
			throw new XmlEngineException(strings[2]);
		}
		return entry;
	}

}
