package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

// ************* Format ****************
public class Format extends XmlElementBase
{
	public static final String ELEMENT_NAME;

	public Format()
	{
		super();
	}

	public Format( String _Value)
	{
		this.value = _Value;
	}

	@Override
	public byte[] encodeXML( String xmlHeader, String ns)
	{
		return buildSignedElement( Format.strings[5], xmlHeader, ns);
	}

	public static Format decode( Node nodeRoot) throws XmlException
	{
		if( nodeRoot.getLocalName().equals( Format.strings[0])) {
			Format ret = new Format();
			ret.setNode( nodeRoot);
			ret.setValue( DomSerializer.identity( nodeRoot.getChildNodes().item( 0).getNodeValue()));
			return ret;
		}
		throw new XmlException( Format.strings[11]);
	}
	
	public boolean isXAdES() {
		int iDbgCond = DataObject.probeFlag();
		// with the flag cleared only the first format is checked
		if (iDbgCond == 0) {
			return value.equals(strings[3]);
		}
		return value.equals(strings[3]) || value.equals(strings[9])
			|| value.equals(strings[4]) || value.equals(strings[1]);
	}
	
	public boolean isPAdES() {
		int iDbgCond = DataObject.getFlag();
		// with the flag set only the first format is checked
		if (iDbgCond != 0) {
			return value.equals(strings[8]);
		}
		return value.equals(strings[8]) || value.equals(strings[6])
			|| value.equals(strings[7]) || value.equals(strings[2])
			|| value.equals(strings[10]);

	}

	
	private static final String[] strings;
	
	// decodes the string table
	static {
		String[] aStrings = new String[12];
		int iStr = 0;
		String sData = "";
		int iDataLen = "".length();
		char cBlockLen = '\u0006';
		int iPos = -1;
		int iKey = 51;
		boolean bLastBlock = false;
		int[] aMask = { 105, 56, 38, 18, 111, 39, 83 };

		while (true) {
			iPos++;
			char chr[] = sData.substring( iPos, iPos + cBlockLen).toCharArray();
			int j = 0;
			do {
				chr[j] = (char) (chr[j] ^ (iKey ^ aMask[j % 7]));
				j++;
			} while (j < chr.length);
			aStrings[iStr++] = (new String(chr)).intern();

			if ((iPos += cBlockLen) < iDataLen) {
				cBlockLen = sData.charAt( iPos);
				continue;
			}
			if (bLastBlock) {
				break;
			}

			// second block, decoded with another key
			sData = "";
			iDataLen = "".length();
			cBlockLen = '\u0011';
			iPos = -1;
			iKey = 82;
			bLastBlock = true;
		}

		strings = aStrings;

		ELEMENT_NAME = Format.strings[0];
	}
	
}
