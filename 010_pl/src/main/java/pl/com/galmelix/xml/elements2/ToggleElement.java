package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * A boolean element.
 */
public class ToggleElement extends TransformBase {
	public static final String ELEMENT_NAME;


	private boolean enabled = false;



	/**
	 * @return true if enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}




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
	static public ToggleElement fromNode(Node node) throws XmlException {
		String[] fuk = StringTable.load();
		String nodeName = node.getLocalName();
		if (nodeName.equals(NAMES[0])) {
			ToggleElement result = new ToggleElement();
			result.setNode(node);

			final Node contentNode = node.getChildNodes().item(0);
			if (fuk == null || contentNode != null) {
				String toAdd = DomSerializer.identity(contentNode.getNodeValue());
				result.setValue(toAdd);
				result.enabled = toAdd.equalsIgnoreCase(NAMES[4]);
				if (fuk != null)
					return result;
			}

			result.setValue(NAMES[3]);
			return result;
		} else
			throw new XmlException(NAMES[2]);
	}


	/**
	 * Creates an untoggled toggle.
	 */
	public ToggleElement() {
		
	}

	/**
	 * Creates a toggle with given state.
	 *
	 * @param enabled the initial state
	 */
	public ToggleElement(boolean enabled) {
		setEnabled(enabled);
	}

	/**
	 * Changes the toggle state.
	 *
	 * @param enabled the new state
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		value = Boolean.toString(enabled);
	}





	private static final String[] NAMES;
	

		// decodes the packed element names, stored in two packed strings with different keys
		static {
			String[] names=new String[5];
			int count=0;
			String temp="";
			int result="".length();
			char c='\r';
			int result2=-1;
			int key=85;
			boolean secondPart=false;

			while (true) {
				result2++;
				char[] toCharArray2 = temp.substring(result2, result2 + c).toCharArray();

				int j=0;
				do {
					int mod;
					switch(j%7){
						case 0:mod=3;break;
						
						case 1:mod=103;break;
						
						case 2:mod=1;break;
						
						case 3:mod=99;break;
						
						case 4:mod=8;break;
						
						case 5:mod=83;break;
						
						default:mod=19;break;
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
					ELEMENT_NAME=ToggleElement.NAMES[0];
					break;
				}

				temp="";
				result="".length();
				c='\u0005';
				result2=-1;
				key=54;
				secondPart=true;
			}

		}

	



}
