/*
 * Collects certificate reports and serializes them into one XML document, with one child element
 * per report holding the subject and issuer in RFC 2253 form, serial, key usage, validity dates,
 * the Base64 certificate, module serial number, enabled flag and description. Element names come
 * from a string table that the static initializer fills once at class load. Reports are written in
 * the order addEntry received them, and each toXml call rebuilds the whole document without
 * consuming the list.
 */
package pl.com.galmelix.keyfind;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.certificate.CertificateReport;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.xml.XmlDocumentBuilder;

public class CertXmlExporter {
    /**
     * Reports kept in insertion order with no de-duplication, so adding the same report twice
     * writes it twice.
     */
    private List<CertificateReport> entries = new ArrayList<CertificateReport>();
    /**
     * Element names are looked up by index, and toXml does not use the indexes in order, so
     * reordering the table changes which field gets which name.
     */
    private static final String[] xmlTags;
    public void addEntry(CertificateReport entry) {
        entries.add(entry);
    }
    /**
     * A new builder is made on every call, and any exception from name encoding, Base64 or date
     * handling aborts the whole export with no partial string returned.
     */
    public String toXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, DOMException, ProviderException, InvalidBERException {
        XmlDocumentBuilder xml = new XmlDocumentBuilder(xmlTags[7]);

        for (CertificateReport entry : entries) {
            KeyCertInfo keyCertInfo = entry.getCertInfo();

            // Children are created by the builder's own document because DOM nodes can only be
            // appended inside the document that created them.
            Document doc = xml.getDocument();
            Element certificate = doc.createElement(xmlTags[1]);
            certificate.appendChild(xml.createTextElement(xmlTags[3], NameStrings.rfc2253(keyCertInfo.getCertDecoded().getInfo().getSubject())));
            certificate.appendChild(xml.createTextElement(xmlTags[9], NameStrings.rfc2253(keyCertInfo.getCertDecoded().getInfo().getIssuer())));
            certificate.appendChild(xml.createTextElement(xmlTags[2], keyCertInfo.getSerial()));
            certificate.appendChild(xml.createTextElement(xmlTags[6], keyCertInfo.getKeyUsage()));
            certificate.appendChild(xml.createTextElement(xmlTags[4], DateUtils.formatDate(keyCertInfo.getValidityNotBefore())));
            certificate.appendChild(xml.createTextElement(xmlTags[8], DateUtils.formatDate(keyCertInfo.getValidityNotAfter())));
            // A fresh PublicProvider is created per report only to Base64-encode the raw
            // certificate bytes.
            certificate.appendChild(xml.createTextElement(xmlTags[0], new PublicProvider().binToB64(keyCertInfo.getCert())));
            certificate.appendChild(xml.createTextElement(xmlTags[5], keyCertInfo.getModuleSerialNumber()));
            // The enabled flag is written as the literal text true or false.
            certificate.appendChild(xml.createTextElement(xmlTags[11], Boolean.toString(entry.isEnabled())));
            certificate.appendChild(xml.createTextElement(xmlTags[10], entry.getDescription()));

            // The element is attached only after all its children, so each certificate element
            // reaches the builder complete.
            xml.appendToCurrent(certificate);
        }

        return xml.toXmlString();
    }
    static {
        // Decodes the string table: length-prefixed chunks, each XOR-masked with a per-block key.
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Only the first chunk's length is fixed here; every later length is read from the
        // character that follows the previous chunk.
        int chunkLength = 12;
        // Starting at -1 lets the increment at the loop top land on 0; after a 12-character chunk,
        // position becomes 12 (the length character) and the next increment skips it to 13.
        int position = -1;
        int key = 18;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters of a chunk and is combined with the
                // block key, so one input character maps to different outputs by position and
                // block.
                switch (index % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // Another length character still inside the current block means another chunk follows.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block gets its own key and first length; lastBlock limits processing to
            // exactly two blocks, whose chunks together must not exceed the twelve table slots.
            data = "";
            dataLength = "".length();
            chunkLength = 7;
            position = -1;
            key = 51;
            lastBlock = true;
        }
        xmlTags = decoded;
    }
}
