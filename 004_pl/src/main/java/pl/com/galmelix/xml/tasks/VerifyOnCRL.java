package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class VerifyOnCRL extends TransformBase {
	private static final String[] KEYS;
	public static final String CRL_ELEMENT_NAME;

	// the element names are stored XOR-masked; every entry after the first is prefixed with its length
	static {
		String[] names = new String[5];
		int count = unpack("", '\u000b', 9, names, 0);
		unpack("", '\u0004', 126, names, count);
		KEYS = names;
		CRL_ELEMENT_NAME = KEYS[1];
	}

	private static int unpack(String packed, int length, int key, String[] names, int count){
		int pos = 0;
		while (true){
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
			} while (++k < chars.length);
			names[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) return count;
			length = packed.charAt(pos++);
		}
	}

	private static int mask(int position){
		switch (position % 7){
			case 0:  return 28;
			case 1:  return 94;
			case 2:  return 55;
			case 3:  return 93;
			case 4:  return 84;
			case 5:  return 126;
			default: return 32;
		}
	}

	//GETTERS
	public        boolean           isTrue       (){  return verified;  }

	public        byte[]            encodeXML    (String verification, String importTITLE){ 
	                    return build (KEYS[0],verification,importTITLE); 
					}
	public static VerifyOnCRL       decode       (Node hueque) throws XmlException{
					boolean        doNotQuitNow = DataObject.isDisabled();
   						if (hueque.getLocalName().equals(KEYS[1])){
   							VerifyOnCRL       retOBJ   = new VerifyOnCRL();
   							retOBJ.setNode(hueque);
   
   
   							Node         theNode = hueque.getChildNodes().item(0);
   							if(doNotQuitNow || theNode != null)
   							{
  								String       textContent = XmlSerializer.passThrough(theNode.getNodeValue());
  								if (!doNotQuitNow && textContent.equalsIgnoreCase(KEYS[3]))
  								{
  									retOBJ.setValue(textContent);
  									retOBJ.verified = true;
  								}
  								else {
  									if (!doNotQuitNow) retOBJ.setValue(textContent);
  									retOBJ.verified = false;
  								}
   								if(! doNotQuitNow)	return   retOBJ;
   							}
							//else
   							{
    							retOBJ.setValue(KEYS[2]);
   							}
   						return retOBJ;
   						}
   						else throw new XmlException(KEYS[4]);
   					}

					//CONSTRUCTORS
	public                            VerifyOnCRL(){
		super();
	}

	//WITHOUT SETTERS
	private boolean verified         = false;
}
