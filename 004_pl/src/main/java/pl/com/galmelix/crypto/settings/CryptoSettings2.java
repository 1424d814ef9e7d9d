package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class CryptoSettings2 extends EncryptionSettings {

    
	public byte[] encrypt(String source) throws Exception {
        return transform(strings[5], source);
    }

    
	public static CryptoSettings2 fromXml(Node node) throws XmlException {
        CryptoSettings2 cryptoSettings = new CryptoSettings2();
        NodeList settingEntryNodes = node.getChildNodes();
        // the first recognised child element decides the mode
        for (int i = 0; i < settingEntryNodes.getLength(); i++) {
            String nodeName = settingEntryNodes.item(i).getLocalName();
            if (nodeName == null)
                continue;
            if (nodeName.equals(strings[7])) {
                cryptoSettings.setMode(0);
                break;
            }else if ( settingEntryNodes.item(i).getLocalName().equals(strings[1]) ){
                cryptoSettings.setMode(1);
                break;
            }else if ( settingEntryNodes.item(i).getLocalName().equals(strings[0]) ){
                cryptoSettings.setMode(2);
                break;
            }else if ( settingEntryNodes.item(i).getLocalName().equals(strings[4]) ){
                cryptoSettings.setMode(3);
                cryptoSettings.setCipher(ElementHandler.parse(settingEntryNodes.item(i)));
                break;
            } else if ( settingEntryNodes.item(i).getLocalName().equals(strings[8]) ) {
                NodeList nodeRegisterEntryNodes = settingEntryNodes.item(i).getChildNodes();
                List registerEntrySettings = new ArrayList();
                for (int j = 0; j < nodeRegisterEntryNodes.getLength(); j++) {
                    String entryName = nodeRegisterEntryNodes.item(j).getLocalName();
                    if (entryName != null && entryName.equals(strings[2]) )
                        registerEntrySettings.add(ElementHandler.parse(nodeRegisterEntryNodes.item(j)));
                }
                cryptoSettings.setMode(5);
                cryptoSettings.setChildren(registerEntrySettings);
                break;
            }
        }
        
        if (cryptoSettings.getMode() == -1)
        	throw new XmlException(strings[3]);
        else
        return cryptoSettings;
    }
    public static final String rootName;
    private static final String strings[];
    // decodes the string table, stored in two parts with different keys
    static {
        String decoded[] = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001a';
        int position = -1;
        int key = 26;
        boolean secondPart = false;
        while (true) {
            position++;
            char ac[] = encoded.substring(position, position + chunkLength).toCharArray();
            int i = 0;
    			do
    			{
    			int cipher = ac[i];
                switch (i % 7) {
                case 0:
                    cipher ^= key ^ 64;
                    break;

                case 1:
                	cipher ^= key ^ 91;
                    break;

                case 2:
                	cipher ^= key ^ 93;
                    break;

                case 3:
                	cipher ^= key ^ 21;
                    break;

                case 4:
                	cipher ^= key ^ 53;
                    break;

                case 5:
                	cipher ^= key ^ 74;
                    break;

                default:
                	cipher ^= key ^ 55;
                    break;
                }
                ac[i++] = (char) cipher;
    			}
    			while (i < ac.length);
            decoded[count++] = new String(ac).intern();
            // the character after each chunk gives the length of the next one
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart)
                break;
            secondPart = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u000e';
            position = -1;
            key = 59;
        }

        strings = decoded;
        rootName = strings[6];
    }
}
