package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * A 3-state element.
 */
public class ModeElement extends TransformBase {
	public static final String ELEMENT_NAME;

	/**
	 * Mode: off.
	 */
	public static final int MODE_OFF = 0;
	/**
	 * Mode: on.
	 */
	public static final int MODE_ON = 1;
	/**
	 * Mode: auto.
	 */
	public static final int MODE_AUTO = 2;


	private int mode = 0;



	/**
	 * @return current mode, either MODE_OFF, MODE_ON or MODE_AUTO
	 */
	public int getMode() {
		return mode;
	}



	public byte[] transform(String uuid, String signature){
			return build(NAMES[0],uuid,signature);
	}



	/**
	 * Creates this object from a XML node.
	 *
	 * @param node must not be null
	 * @return new instance, initialized with XML content.
	 * @throws XmlException if the node has another name
	 */
	static public ModeElement fromNode(Node node) throws XmlException {
		String[] fuk = StringTable.load();
		String nodeName = node.getLocalName();
		if (nodeName.equals(NAMES[4])) {
			ModeElement result = new ModeElement();
			result.setNode(node);

			final Node contentNode = node.getChildNodes().item(0);
			if (fuk != null && contentNode != null)
				result.setValue(DomSerializer.identity(contentNode.getNodeValue()));
			else
				result.setValue("");

			if (fuk == null)
				result.mode = MODE_AUTO;
			else if (result.getValue().equalsIgnoreCase(NAMES[1]))
				result.mode = MODE_ON;
			else if (result.getValue().equalsIgnoreCase(NAMES[2]))
				result.mode = MODE_OFF;
			else if (result.getValue().length() == 0) result.mode = MODE_OFF;
			else result.mode = MODE_AUTO;

			return result;
		} else
			throw new XmlException(NAMES[3]);
	}


	
	// decodes the packed element names, stored in two packed strings with different keys
	static {
		String[] names=new String[5];
		int count=0;
		String temp="";
		int result="".length();
		char c='\n';
		int result2=-1;
		int key=6;
		boolean secondPart=false;

		while (true) {
			result2++;
			char[] toCharArray2 = temp.substring(result2, result2 + c).toCharArray();

			int j=0;
			do {
				int mod;
				switch(j%7){
					case 0:mod=33;break;
					
					case 1:mod=70;break;
					
					case 2:mod=61;break;
					
					case 3:mod=50;break;
					
					case 4:mod=49;break;
					
					case 5:mod=31;break;
					
					default:mod=8;break;
				}
				toCharArray2[j]=(char)(toCharArray2[j]^(key^mod));
				j++;
			} while (j<toCharArray2.length);

			names[count++]=new String(toCharArray2).intern();
			if ((result2+=c)<result) {
				c=temp.charAt(result2);
				continue;
			}

			if (secondPart) {
				NAMES=names;
				ELEMENT_NAME=ModeElement.NAMES[4];
				break;
			}

			temp="";
			result="".length();
			c='\'';
			result2=-1;
			key=1;
			secondPart=true;
		}

	}




	private static final String[] NAMES;
	

}
