/*
 * Holds a body envelope made of a signer, an optional encrypter and a trailer, and converts it to
 * and from XML. `parse` reads child elements by local name into these parts only when
 * `SignatureBase` reports production mode. `toBytes` writes the encrypter when present and
 * allowed, otherwise the signer, and then the trailer, inside the element named by `TAG`. Both
 * methods read process-wide flags from `SignatureBase` and `XmlNodeBase`, so their results depend
 * on the mode left by earlier calls such as `Request.encodeXML`.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.AbstractEnvelope;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;

public class Response extends AbstractEnvelope {
    /**
     * Assigned from `strings[3]`, the same name `toBytes` opens and closes.
     */
    public final static String TAG;

    private TextElement trailer = null;

    public TextElement getTrailer() {
        return trailer;
    }

    public void setTrailer(TextElement trailer) {
        this.trailer = trailer;
    }

    public byte[] toBytes(String nsPfx, String pfx) {
        XmlWriter xmlWriter = new XmlWriter(nsPfx, pfx);
        // This flag decides both whether the opening element is written and whether the encrypter
        // may be used; in test mode the signer is taken even when an encrypter is set.
        boolean savedDebug = pl.com.galmelix.xml.signing2.SignatureBase.isTestMode();
        if (!savedDebug) {
            xmlWriter.writePrefixed(strings[3],
                    valid);
        }
        if (!savedDebug && getEncrypter() != null)
            xmlWriter.writeRawBytes(getEncrypter().serialize(nsPfx + "", pfx));
        else
            xmlWriter.writeRawBytes(getSigner().transform(nsPfx + "", pfx));
        // `trailer` is used without a null check, so it must be set before this call.
        xmlWriter.writeRawBytes(trailer.encode(nsPfx + "", pfx));
        xmlWriter.writeOpenTag(strings[3]);
        byte[] data = xmlWriter.getOutput();
        // When the shared context is non-null, the test-mode flag is set to the opposite of its
        // value at entry, which changes the mode seen by later serialization and parsing.
        if (XmlNodeBase.getContext() != null) {
            pl.com.galmelix.xml.signing2.SignatureBase.setTestMode(!savedDebug);
        }
        return data;
    }

    public static Response parse(org.w3c.dom.Node node) throws XmlException {
        Response response = new Response();
        boolean production = pl.com.galmelix.xml.signing2.SignatureBase.isProduction();
        response.setNode(node);
        // Children
        NodeList elems = node.getChildNodes();
        for (int i = 0; i < elems.getLength(); i++) {
            // Outside production the loop ends at once, so only the node is stored and the
            // emptiness check below still applies.
            if (!production)
                break;
            // Children without a local name are skipped, and a later child with the same name
            // replaces the part set by an earlier one.
            if (elems.item(i).getLocalName() == null)
                continue;
            if (elems.item(i).getLocalName().equals(strings[4])) {
                // Signature location
                response.setSigner(FileLocation.fromNode(elems.item(i)));
            } else if (elems.item(i).getLocalName().equals(strings[0])) {
                // Data location
                response.setEncrypter(BinaryData.fromNode(elems.item(i)));
            } else if (elems.item(i).getLocalName().equals(strings[2])) {
                // Trailer
                response.setTrailer(TextElement.fromNode(elems.item(i)));
            }
        }
        // Sprawdzamy
        if (elems.getLength() == 0)
            throw new XmlException(
                    strings[1]);
        // zwracamy gotową instancję
        return response;
    }

    static private final String[] strings;

    // decodes the packed constant strings
    static {
        // Uses the same two-pass XOR scheme as `Request`, with its own seeds, segment lengths and
        // masks, producing five entries.
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 12;
        int pos = -1;
        int seed = 122;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                // `seed` XOR `mask` is computed for each char, so each segment position has a
                // fixed key within a pass.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = packed.length();
            partLength = 13;
            pos = -1;
            seed = 19;
            lastPart = true;
        }
        strings = decoded;
        TAG = strings[3];
    }
}
