/*
 * Produces signature markup bytes through an XmlWriter built from the given top and bottom text,
 * using element and attribute names from a table built when the class loads. Both methods write
 * one indented line and, outside production mode, add the passphrase as an attribute when it is
 * set and then finish the element; in production only that first line is written.
 * SignatureBase.isProduction() is read on every call, so output follows the current setting.
 */
package pl.com.galmelix.xml.signing2;

import pl.com.galmelix.xml.XmlWriter;

public class TokenSigner extends Signer {
    @Override
    public byte[] sign(String signerTop, String signerBottom) {
        boolean isProduction = SignatureBase.isProduction();

        XmlWriter xmlWriter = new XmlWriter(signerTop, signerBottom);

        // The element name joins the shared prefix with entry 1, and the opening tag below uses
        // the same pair, so the two stay matched.
        xmlWriter.writeIndented(Base.getPrefix() + HEADERS[1]);
        if (!isProduction) {
            // A null passphrase omits the attribute, but the element is still finished.
            if (passphrase != null) {
                xmlWriter.writeAttribute(HEADERS[2], passphrase);
            }
            xmlWriter.writeBlankLine(dirty);
            xmlWriter.writeOpenTag(Base.getPrefix() + HEADERS[1]);
        }
        return xmlWriter.getOutput();
    }

    @Override
    public byte[] signWithKey(String bottomMacro, String signerTop, String signerBottom) {
        XmlWriter xmlWriter = new XmlWriter(signerTop, signerBottom);

        boolean isProduction = SignatureBase.isProduction();
        // Here the caller's bottomMacro takes the place of the shared prefix before entry 0.
        xmlWriter.writeIndented(bottomMacro + HEADERS[0]);

        if (!isProduction) {
            if (passphrase != null) {
                // Uses attribute entry 3, where sign uses entry 2.
                xmlWriter.writeAttribute(HEADERS[3], passphrase);
            }
            xmlWriter.writeCloseLine();
        }
        return xmlWriter.getOutput();
    }

    private static final String[] HEADERS;

    static {
        // decodes the string table; the second block uses another key
        String[] strings = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Same run-length layout and XOR scheme as the table in Signer, but with its own seven
        // masks and two keys, filling four entries.
        int chunkLength = '\t';
        int position = -1;
        int key = 61;
        boolean lastBlock = false;

        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\t';
            position = -1;
            key = 120;
            lastBlock = true;
        }

        HEADERS = strings;
    }
}
