package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * A very simple element, that contains a text value.
 */
public class TextElement2 extends TransformBase {
	public static final String ELEMENT_NAME;


	public byte[] transform(String uuid, String signature){
			return build(NAMES[1],uuid,signature);
	}




	/**
	 * Creates this object from a XML node.
	 *
	 * @param node must not be null
	 * @return new instance, initialized with XML content.
	 * @throws XmlException if the node has another name
	 */
	static public TextElement2 fromNode(Node node) throws XmlException {
		String[] fuk = StringTable.load();
		String nodeName = node.getLocalName();
		if (nodeName.equals(NAMES[0])) {
			TextElement2 result = new TextElement2();
			result.setNode(node);

			final Node contentNode = node.getChildNodes().item(0);
			if (fuk != null && contentNode != null)
				result.setValue(DomSerializer.identity(contentNode.getNodeValue()));
			else
				result.setValue("");

			return result;
		} 
		else
			throw new XmlException(NAMES[2]);
	}





	private static final String[] NAMES;
	

	// decodes the packed element names
	static {
		String[] names=new String[3];
		int count=0;
		String temp="";
		int result="".length();
		char c='\u0018';
		int result2=-1;

		while (true) {
			result2++;
			char[] toCharArray2 = temp.substring(result2, result2 + c).toCharArray();

			int j=0;
			do {
				int mod;
				switch(j%7){
					case 0:mod=33;break;
					
					case 1:mod=56;break;
					
					case 2:mod=63;break;
					
					case 3:mod=61;break;
					
					case 4:mod=27;break;
					
					case 5:mod=90;break;
					
					default:mod=33;break;
				}
				toCharArray2[j]=(char)(toCharArray2[j]^(49^mod));
				j++;
			} while (j<toCharArray2.length);

			names[count++]=new String(toCharArray2).intern();
			if ((result2+=c)<result) {
				c=temp.charAt(result2);
				continue;
			}

			NAMES=names;
			ELEMENT_NAME=TextElement2.NAMES[1];
			break;
		}

	}

}
