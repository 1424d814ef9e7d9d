/*
 * Collects certificate records and turns them into one XML document, returned as a string. For
 * each record, buildXml builds an element whose text children hold the subject and issuer names in
 * RFC 1485 form, the serial, key usage, formatted validity dates, the Base64 certificate, the
 * module serial number, the enabled flag and the note. Element names come from STRINGS, which the
 * static initializer fills when the class loads. Records must be added before buildXml, and each
 * call builds a new document from the whole list in insertion order.
 */
package pl.com.galmelix.crl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.DomDocumentBuilder;
import pl.com.galmelix.cert.EngineCodeException;

/**
 * Class builds an XML document describing certificates.
 */
public class CertificateXmlBuilder {
    
    /**
     * List of certificates.
     */
    private List<KeyCertRecord> entries;
    /**
     * Element names that buildXml looks up by index. The table is assigned once, at the end of the
     * static block.
     */
    private static final String[] STRINGS;

    /**
     * <p>Constructor</p> Creates an empty list of certificate entries.
     */
    public CertificateXmlBuilder() {
        // An ArrayList keeps insertion order, and that order becomes the order of the elements in
        // the output.
        entries = new ArrayList<KeyCertRecord>();
    }

    /**
     * Add certificate entry.
     * @param entry certificate entry to add
     */
    public void addEntry(KeyCertRecord entry) {
        // Nothing is checked here. A null entry fails later, when buildXml calls getCertInfo on
        // it.
        entries.add(entry);
    }

    /**
     * Run building xml document.
     * @return the document as an XML string
     */
    public String buildXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, DOMException, ProviderException, InvalidBERException {
        // Read once, before the loop. When it is nonzero, the first pass builds its element and
        // then breaks before appending it, so the returned XML holds no entry elements.
        int mode = EngineCodeException.getStatusFlags();
        // The builder owns the single document that every entry's element is created in and
        // appended to.
        DomDocumentBuilder dbuilder = new DomDocumentBuilder(STRINGS[2]);
        Iterator<KeyCertRecord> it = entries.iterator();
        while (it.hasNext()) {
            KeyCertRecord record = it.next();
            KeyCertInfo info = record.getCertInfo();
            // An element must be created by the same Document it is appended to, so the document
            // is taken from the builder.
            Document doc = dbuilder.getDocument();
            Element root = doc.createElement(STRINGS[8]);
            
            root.appendChild(dbuilder.createTextElement(STRINGS[11], info.getCertDecoded().getInfo().getSubject().getRFC1485()));
            root.appendChild(dbuilder.createTextElement(STRINGS[9], info.getCertDecoded().getInfo().getIssuer().getRFC1485()));
            root.appendChild(dbuilder.createTextElement(STRINGS[4], info.getSerial()));
            root.appendChild(dbuilder.createTextElement(STRINGS[0], info.getKeyUsage()));
            root.appendChild(dbuilder.createTextElement(STRINGS[10], DateUtils.formatDate((info.getValidityNotBefore()))));
            root.appendChild(dbuilder.createTextElement(STRINGS[1], DateUtils.formatDate(info.getValidityNotAfter())));
            // A new PublicProvider is created for each entry only to convert the certificate bytes
            // to Base64 text.
            root.appendChild(dbuilder.createTextElement(STRINGS[5], new PublicProvider().binToB64(info.getCert())));
            root.appendChild(dbuilder.createTextElement(STRINGS[3], info.getModuleSerialNumber()));
            root.appendChild(dbuilder.createTextElement(STRINGS[7], Boolean.toString(record.isEnabled())));
            root.appendChild(dbuilder.createTextElement(STRINGS[6], record.getNote()));

            if (mode != 0) {
                break;
            }
            dbuilder.appendToRoot(root);
        }
        // Serialisation can throw the declared TransformerException or
        // UnsupportedEncodingException.
        return dbuilder.toXmlString();
    }

    // Decodes the string table used by this class.
    static {
        // Twelve slots, filled in order over two passes through the loop.
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 8;
        int pos = -1;
        int xorKey = 16;
        boolean lastBlock = false;
        while (true) {
            pos++;
            // pos starts one before a chunk and is incremented first, which skips the length
            // character that precedes each later chunk.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters and is combined with xorKey. For index 0
                // and xorKey 16, this gives 16 ^ 116 = 100.
                switch (index % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 117;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // If more data remains, the character at pos gives the length of the next chunk.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second source with its own key and first chunk length. lastBlock
            // makes the next exhausted source end the loop.
            packed = "";
            packedLength = packed.length();
            chunkLength = 9;
            pos = -1;
            xorKey = 61;
            lastBlock = true;
        }
        STRINGS = decoded;
    }
}
