/*
 * Reads the encryption mode from XML. A static block decodes nine element names once, and tagName
 * is the second of them. parse walks the node's children, and the first child whose local name it
 * recognises sets the state and stops the scan. The two PKI modes also attach certificate
 * settings. encrypt serialises the result under one of the decoded names.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class CryptoSettings2 extends EncryptedSetting {
	public static final String tagName;
	private static final String[] elementNames; 

	static {
		// decodes the element names, stored as two encoded strings of length-prefixed segments
		String[] names = new String[9];
		int count = 0;
		String fieldsStr = "";
		int ffLen = fieldsStr.length();
		// t is the length of the current segment; after each segment, the character at ff gives
		// the length of the next one.
		int t = 16;
		int ff = -1;
		int key = 114;
		boolean lastPart = false;
		while(true) {
			ff++;
			String fieldStr = fieldsStr.substring(ff, ff + t);
			char[] vval_c = fieldStr.toCharArray();
			int k = 0;
			do {
				int mask;
				switch(k % 7) {
				case 0:
					mask = 98;
					break;
				case 1:
					mask = 3;
					break;
				case 2:
					mask = 79;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 101;
					break;
				default:
					mask = 23;
					break;
				}
				// The seven-step mask is combined with key, which is 114 for the first string and
				// 77 for the second.
				vval_c[k] ^= (key ^ mask);
				k++;
			} while(k < vval_c.length);
			names[count++] = new String(vval_c).intern();
			ff += t;
			if(ff < ffLen) {
				t = fieldsStr.charAt(ff);
				continue;
			}
			if(lastPart)
				break;
			// After the first string is used up, the loop runs once more over a second string with
			// its own first length and key, then stops.
			fieldsStr = "";
			ffLen = fieldsStr.length();
			t = 23;
			ff = -1;
			key = 77;
			lastPart = true;
		}
		elementNames = names;
		tagName = elementNames[1];
	}

	@Override
	public byte[] encrypt(String pass) throws Exception {
		return serialize(elementNames[4], pass);
	}

	public static CryptoSettings2 parse(Node node) throws XmlException {
		// State codes used below are 0, 1 and 2, plus these two PKI modes.
		int MODE_PKI = 3, MODE_PKI_LEGACY = 5;
		CryptoSettings2 csett = new CryptoSettings2();
		NodeList nlist = node.getChildNodes();
		for(int i = 0, ii = nlist.getLength(); i < ii; i++) {
			String lname = nlist.item(i).getLocalName();
			// Children that are not elements, such as text, have no local name and are skipped.
			if(lname == null) continue;
			if(lname.equals(elementNames[8])) {
				csett.setState(0);
				break;
			}
			else if(lname.equals(elementNames[7])) {
				csett.setState(1);
				break;
			}
			else if(lname.equals(elementNames[6])) {
				csett.setState(2);
				break;
			}
			else if(lname.equals(elementNames[3])) {
				csett.setState(MODE_PKI);
				csett.setKeys(CertInfoSettings.parse(nlist.item(i)));
				break;
			}
			else if(lname.equals(elementNames[0])) {
				NodeList legacyPKI = nlist.item(i).getChildNodes();
				List<CertInfoSettings> legPKI = new ArrayList<CertInfoSettings>();
				// Only children matching elementNames[5] become certificate entries, so the list
				// may be empty.
				for(int j = 0, jj = legacyPKI.getLength(); j < jj; j++) {
					String jname = legacyPKI.item(j).getLocalName();
					if(jname != null && jname.equals(elementNames[5]))
						legPKI.add(CertInfoSettings.parse(legacyPKI.item(j)));
				}
				csett.setState(MODE_PKI_LEGACY);
				csett.setKeys(legPKI);
				break;
			}
		}
		// If no child matched, the state is still -1 and parsing fails.
		if(csett.getState() == -1)
			throw new XmlException(elementNames[2]);
		return csett;
	}

}
