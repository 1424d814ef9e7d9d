/*
 * Wraps a URI string kept as the value of an XmlElementBase element. decode checks the element's
 * local name and stores its first child's text, passed through DomSerializer.identity. encodeXML
 * writes the value back out under uriTag through buildSignedElement. toURI parses the stored value
 * each time it is called, and toPathString builds a path string from the parsed scheme, authority
 * and path.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class ReferenceURI extends XmlElementBase {

    private static final String[] stringTable;
    public static final String uriTag;

    // Decodes the string table from two encoded blocks, each with its own key.
    static {
        stringTable = new String[6];
        int initCount = 0;
        String sdata = "";
        int ssize = sdata.length();
        char schunk = '\f';
        int spos = -1;
        int skey = 34;
        boolean secondPart = false;
        while (true) {
            spos++;
            char[] sbuf = sdata.substring(spos, (spos + schunk)).toCharArray();
            int si = 0;
            do {
                sbuf[si] = (char) (sbuf[si] ^ (skey ^ (si % 7 == 0 ? 20
                        : si % 7 == 1 ? 6 : si % 7 == 2 ? 125 : si % 7 == 3 ? 99
                                : si % 7 == 4 ? 22 : si % 7 == 5 ? 31
                                        : 71)));
                si++;
            } while (si < sbuf.length);
            stringTable[initCount++] = new String(sbuf).intern();
            if ((spos += schunk) < ssize) {
                schunk = sdata.charAt(spos);
                continue;
            }
            if (secondPart) {
                break;
            }
            sdata = "";
            ssize = sdata.length();
            schunk = '\f';
            spos = -1;
            skey = 96;
            secondPart = true;
        }
        uriTag = stringTable[0];
    }

    @Override
    public byte[] encodeXML(String dsPrefix, String dsURI) {
        return buildSignedElement(uriTag, dsPrefix, dsURI);
    }

    /**
     * Parses the current value on each call; text that is not valid URI syntax throws
     * URISyntaxException.
     */
    public java.net.URI toURI() throws URISyntaxException {
        return new java.net.URI(getValue());
    }

    /**
     * For either of two schemes named in the table, compared ignoring case, the result starts with
     * scheme, a table separator and the authority. Any other scheme, or no scheme at all,
     * contributes only the path.
     */
    public String toPathString() throws URISyntaxException {
        String s = "";
        java.net.URI uri = toURI();
        if (uri.getScheme() != null) {
            if (uri.getScheme().equalsIgnoreCase(stringTable[1])) {
                s = uri.getScheme() + stringTable[2] + uri.getAuthority();
            } else if (uri.getScheme().equalsIgnoreCase(stringTable[3])) {
                s = uri.getScheme() + stringTable[2] + uri.getAuthority();
            }
        }
        // Parses the value a second time and appends its path whether or not a scheme matched.
        s += toURI().getPath();
        if (s.startsWith("")) {
            // Removes the first character of the assembled string.
            s = s.substring(1, s.length());
        }
        return s;
    }

    public static ReferenceURI decode(Node uri) throws XmlException {
        // Accepts only an element with the expected local name; any other name throws
        // XmlException.
        if (uri.getLocalName().equals(stringTable[4])) {
            ReferenceURI ruri = new ReferenceURI();
            ruri.setNode(uri);
            // Only the first child is read, so text split across several child nodes keeps just
            // its first piece; with no children the value is set to an empty string.
            Node n = uri.getChildNodes().item(0);
            if (n != null) {
                ruri.setValue(DomSerializer.identity(n.getNodeValue()));
            } else {
                ruri.setValue("");
            }
            return ruri;
        }
        throw new XmlException(stringTable[5]);
    }
}
