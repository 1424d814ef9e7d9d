/*
 * Models an encrypted-settings element made of one EncryptionMethod plus lists of URI and
 * Base64Binary children. parse walks a node's DOM children and sends each element child, by its
 * local name, to the matching decoder, keeping the results in document order. encrypt writes them
 * back in a fixed order: first the encryption method, then every URI, then every value, between
 * root markers written by XmlWriter. rootName and messageParts come from the static initializer,
 * which Java completes before parse or encrypt can run.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.URI;

public class EncryptedSettings extends NodeHolder {
    /**
     * Stays null until it is set, or until parse meets a matching child, yet encrypt dereferences
     * it, so it must be present before encrypt is called.
     */
    private EncryptionMethod encryptionMethod = null;
    /**
     * Null on a new instance; parse always replaces it and values with arrays, which are empty
     * when no child matches.
     */
    private URI[] uris = null;
    private Base64Binary[] values = null;
    public static String rootName;
    private final static String[] messageParts;

    // Decodes the XOR-obfuscated message strings.
    static {
        String encoded = "";
        int encodedLength = encoded.length(), chunkLength = 12, offset = -1, count = 0;
        String[] str_array = new String[3];
        while (true) {
            ++offset;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            for(int pos = 0, more = (chars.length > 1 ? 1 : 0); more != 0 || pos <= more;
                chars[pos] = (char)(chars[pos] ^ ( 19^ (pos % 7 == 0 ? 62 : (pos % 7 == 1 ? 72 : (pos % 7 == 2 ? 31 : (pos % 7 == 3 ? 28 : (pos % 7 == 4 ? 76 : (pos  % 7 == 5 ? 93 : 117)))))))),
                pos++, more = (pos >= chars.length ? 0 : 1)) { }
            str_array[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < encodedLength)  {
                chunkLength = encoded.charAt(offset);
            }
            else break;
        }
        messageParts = str_array;
        // rootName is the third decoded part, while parts 0 and 1 are the child names that parse
        // matches.
        rootName = EncryptedSettings.messageParts[2];
    }

    public EncryptionMethod getEncryptionMethod() {
        return encryptionMethod;
    }

    public void setEncryptionMethod(EncryptionMethod encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public URI[] getUris() {
        return uris;
    }

    public void setUris(URI[] uris) {
        this.uris = uris;
    }

    public Base64Binary[] getValues() {
        return values;
    }

    public void setValues(Base64Binary[] values) {
        this.values = values;
    }

    public byte[] encrypt(String m, String p) {
        XmlWriter writer = new XmlWriter(m, p);
        writer.writePrefixed(rootName, modified);

        // m + "" turns a null m into the string "null" before it reaches each child's encoder.
        writer.writeRawBytes(encryptionMethod.encrypt(m + "", p));
        // The output order is fixed regardless of the order the children had when parsed.
        for (int i = 0; i < uris.length; i++) {
            writer.writeRawBytes(uris[i].encodeXML(m + "", p));
        }
        for (int i = 0; i < values.length; i++) {
            writer.writeRawBytes(values[i].encodeXML(m + "", p));
        }

        writer.writeOpenTag(rootName);
        return writer.getOutput();
    }

    public static EncryptedSettings parse(Node element) throws XmlException {
        EncryptedSettings result = new EncryptedSettings();
        result.setNode(element);
        ArrayList<URI> uris = new ArrayList<URI>();
        ArrayList<Base64Binary> values = new ArrayList<Base64Binary>();
        String name;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            name = children.item(i).getLocalName();
            // By the DOM rules, text, comment and other non-element nodes have a null local name,
            // so they are skipped here.
            if (name != null) {
                name = children.item(i).getLocalName();
                // The encryption-method name is tested first, so it wins if it equals another
                // name; when several such children exist, the last one parsed is kept.
                if (name.equals(EncryptionMethod.elementName)) {
                    result.setEncryptionMethod(EncryptionMethod.parse(children.item(i)));
                } else if (children.item(i).getLocalName().equals(messageParts[1])) {
                    uris.add(URI.decode(children.item(i)));
                } else if (children.item(i).getLocalName().equals(messageParts[0])) {
                    values.add(Base64Binary.decode(children.item(i)));
                }
            }
        }
        // The lists become arrays even when empty, so the loops in encrypt see zero-length arrays
        // rather than null.
        result.setUris(uris.toArray(new URI[0]));
        result.setValues(values.toArray(new  Base64Binary[0]));
        return result;
    }

}
