/*
 * Converts an encryption task item between a DOM element and an object, in both directions. decode
 * reads an Id attribute and passes child elements to DataToEncrypt.decode and
 * EncryptedData.decode. A flag from DataObject.probeFlag() decides whether children come from the
 * element or from an attribute node. encodeXML writes the opening tag with Id, then raw content,
 * both data parts, an optional Result and Description, and the closing tag. All names come from a
 * table built once in the static initializer.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EncryptingTaskItem extends XmlBase
{
	public static final String ELEMENT_NAME;

	private DataToEncrypt _DataToEncrypt = null;
	private EncryptedData _EncryptedData = null;
	private Result _Result = null;
	private Description _Description = null;
	private String _Id = null;

	public Result getResult() {
		return _Result;
	}

	public void setResult(Result resultEl) {
		_Result = resultEl;
	}

	public Description getDescription() {
		return _Description;
	}

	public void setDescription(Description descriptionEl) {
		_Description = descriptionEl;
	}

	
	public String getId()
	{
		return _Id;
	}
	
	public void setId(String id)
	{
		_Id = id;
	}

	public DataToEncrypt getDataToEncrypt() {
		return _DataToEncrypt;
	}

	public EncryptedData getEncryptedData() {
		return _EncryptedData;
	}

	public void setDataToEncrypt(DataToEncrypt v) {
		_DataToEncrypt = v;
	}

	public void setEncryptedData(EncryptedData v) {
		_EncryptedData = v;
	}

	public static EncryptingTaskItem decode( Node node) throws XmlException {
		EncryptingTaskItem ret = new EncryptingTaskItem();
		ret.setNode( node);

		// attributes
		NamedNodeMap attrs = node.getAttributes();
		// The flag is read once and governs both branches below. When it is zero, the loop skips
		// every child, so DataToEncrypt and EncryptedData stay null.
		int iDbgCond = DataObject.probeFlag();
		Node attrNode = attrs.getNamedItem( EncryptingTaskItem.strings[6]);
		// with the flag cleared the children are read from the attribute node
		Node childSource;
		if (iDbgCond == 0) {
			childSource = attrNode;
		} else {
			// Id is set only when the looked-up attribute exists; otherwise it stays null.
			if (attrNode != null) {
				// Id
				ret.setId(attrs.getNamedItem( EncryptingTaskItem.strings[4]).getNodeValue());
			}
			childSource = node;
		}
		
		// elements
		NodeList nl = childSource.getChildNodes();
		for( int i = 0; i < nl.getLength(); i++) {
			if (iDbgCond != 0) {
				// Nodes with no local name, such as text between elements, are skipped before
				// equals is called on the name.
				if (nl.item( i).getLocalName() == null) {
					continue;
				}
				if (nl.item( i).getLocalName().equals( EncryptingTaskItem.strings[5])) {
					// DataToEncrypt
					ret.setDataToEncrypt(DataToEncrypt.decode( nl.item( i)));
				} else if (nl.item( i).getLocalName().equals( EncryptingTaskItem.strings[3])) {
					// EncryptedData
					ret.setEncryptedData(EncryptedData.decode( nl.item( i)));
				}
			}
		}

		// The check counts child nodes only, so a source holding just whitespace text passes with
		// nothing decoded.
		if( nl.getLength() == 0) throw new XmlException( EncryptingTaskItem.strings[2]);

		return ret;
	}

	public byte[] encodeXML(String xmlHeader, String ns) {

		XmlWriter b = new XmlWriter( xmlHeader, ns);
		{
			b.writePrefixed( EncryptingTaskItem.strings[0]);
			b.writeAttribute(EncryptingTaskItem.strings[4], _Id);
			b.writeRawBytes( anyContent);
			b.writeRawBytes( _DataToEncrypt.encodeXML( xmlHeader + "", ns));
			b.writeRawBytes( _EncryptedData.encodeXML( xmlHeader + "", ns));
			Result result = getResult();
			// Result and Description are optional and are written only when set.
			if (result != null) {
				b.writeRawBytes(result.encodeXML(xmlHeader + "", ns));
			}
			if (_Description != null) {
				b.writeRawBytes(_Description.encodeXML(xmlHeader + "", ns));
			}
			b.writeElement( EncryptingTaskItem.strings[1]);
		}
		return b.toByteArray();
	}
	
	private static final String[] strings;
	
	// decodes the string table
	static {
		String[] aStrings = new String[7];
		int iStr = 0;
		String sData = "";
		int iDataLen = "".length();
		char cBlockLen = '\u0012';
		int iPos = -1;
		int iKey = 101;
		boolean bLastBlock = false;
		int[] aMask = { 48, 106, 64, 10, 81, 113, 47 };

		while (true) {
			iPos++;
			// Each string is cBlockLen chars starting at iPos. For example, with length 18 and
			// iPos 0 it takes substring(0, 18), and the char at index 18 then gives the next
			// length.
			char chr[] = sData.substring( iPos, iPos + cBlockLen).toCharArray();
			int j = 0;
			do {
				// Each char is XORed with iKey ^ aMask[j % 7]; for j = 0 in the first block that
				// is 101 ^ 48 = 85.
				chr[j] = (char) (chr[j] ^ (iKey ^ aMask[j % 7]));
				j++;
			} while (j < chr.length);
			aStrings[iStr++] = (new String(chr)).intern();

			if ((iPos += cBlockLen) < iDataLen) {
				cBlockLen = sData.charAt( iPos);
				continue;
			}
			// Once the first data runs out, a second block is read with key 56, and the loop ends
			// after it.
			if (bLastBlock) {
				break;
			}

			// second block, decoded with another key
			sData = "";
			iDataLen = "".length();
			cBlockLen = '\r';
			iPos = -1;
			iKey = 56;
			bLastBlock = true;
		}

		strings = aStrings;

		ELEMENT_NAME = EncryptingTaskItem.strings[1];
	}
}
