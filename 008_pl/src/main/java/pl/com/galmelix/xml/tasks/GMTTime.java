package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

// ************* GMTTime ****************

public class GMTTime extends XmlElementBase
{
	public static final String ELEMENT_NAME;

	public GMTTime()
	{
		super();
	}

	public byte[] encodeXML( String xmlHeader, String ns)
	{
		return buildSignedElement( strings[2], xmlHeader, ns);
	}

	public static GMTTime decode( Node nodeRoot) throws XmlException
	{
		int iDbgCond = DataObject.getFlag();

		if( nodeRoot.getLocalName().equals( strings[0])) {
			GMTTime ret = new GMTTime(); 
			ret.setNode( nodeRoot);
			Node node = nodeRoot.getChildNodes().item( 0);
			// with the flag set the value is always left empty
			if (iDbgCond == 0 && node != null) {
				
				ret.setValue( DomSerializer.identity( node.getNodeValue()));
			} else {
				ret.setValue( "");
			}
			return ret;
		}
		throw new XmlException( strings[1]);
	}

private static final String[] strings;

	// decodes the string table
	static {
		String[] aStrings = new String[3];
		int iStr = 0;
		String sData = "";
		int iDataLen = "".length();
		char cBlockLen = '\u0007';
		int iPos = -1;
		int iKey = 71;
		int[] aMask = { 107, 3, 73, 5, 48, 108, 26 };

		while (true) {
			iPos++;
			char chr[] = sData.substring( iPos, iPos + cBlockLen).toCharArray();
			int j = 0;
			do {
				chr[j] = (char) (chr[j] ^ (iKey ^ aMask[j % 7]));
				j++;
			} while (j < chr.length);
			aStrings[iStr++] = (new String(chr)).intern();

			if ((iPos += cBlockLen) >= iDataLen) {
				break;
			}
			cBlockLen = sData.charAt( iPos);
		}

		strings = aStrings;

		ELEMENT_NAME = strings[2];
	}
}
