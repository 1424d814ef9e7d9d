/*
 * Turns a list of certificate records into one XML string. Callers add records with addEntry, then
 * call buildXml, which walks them in insertion order. For each record it builds an element with
 * text children taken from the record's KeyCertInfo and from the record's own validity flag and
 * comment. Every element is appended to a single XmlDocumentBuilder, which is then serialized.
 * Element names come from the constants table, which the static initializer fills once when the
 * class loads.
 */
package pl.com.galmelix.x509;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
import pl.com.galmelix.xml.XmlDocumentBuilder;

public class CertListXmlExporter
{
    /**
     * Kept in insertion order with duplicates allowed, so buildXml emits one element per addEntry
     * call, in call order.
     */
    private List<CertificateRecord> entries;
    /**
     * Element names looked up by index in buildXml; every index used there must stay below the
     * twelve slots the static initializer fills.
     */
    private static final String[] constants;
    
    public CertListXmlExporter() {
        this.entries = new ArrayList<CertificateRecord>();
    }
    
    public void addEntry(final CertificateRecord entry) {
        this.entries.add(entry);
    }
    
    /**
     * Every element is created from the builder's own Document, so it belongs to the same DOM
     * before appendToCurrent attaches it. An empty list yields a document with only the root built
     * from constants[4]. Any exception propagates and no partial XML is returned.
     */
    public String buildXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, DOMException, ProviderException, InvalidBERException {
        final XmlDocumentBuilder xmlBuilder = new XmlDocumentBuilder(CertListXmlExporter.constants[4]);
        for (final CertificateRecord record : this.entries) {
            final KeyCertInfo keyCertInfo = record.getKeyCertInfo();
            final Document document = xmlBuilder.getDocument();
            final Element element = document.createElement(CertListXmlExporter.constants[9]);
            // Subject and issuer come from the decoded certificate's info and are rendered as RFC
            // 1485 distinguished-name strings.
            element.appendChild(xmlBuilder.createTextElement(CertListXmlExporter.constants[1], keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC1485()));
            element.appendChild(xmlBuilder.createTextElement(CertListXmlExporter.constants[5], keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC1485()));
            element.appendChild(xmlBuilder.createTextElement(CertListXmlExporter.constants[2], keyCertInfo.getSerial()));
            element.appendChild(xmlBuilder.createTextElement(CertListXmlExporter.constants[10], keyCertInfo.getKeyUsage()));
            // Both validity bounds go through DateUtils.formatDate, so start and end dates share
            // one textual format.
            element.appendChild(xmlBuilder.createTextElement(CertListXmlExporter.constants[11], DateUtils.formatDate(keyCertInfo.getValidityNotBefore())));
            element.appendChild(xmlBuilder.createTextElement(CertListXmlExporter.constants[0], DateUtils.formatDate(keyCertInfo.getValidityNotAfter())));
            // A new provider is created for each record and used here only to Base64-encode the
            // raw certificate bytes from getCert.
            final PublicProvider pubProvider = new PublicProvider();
            element.appendChild(xmlBuilder.createTextElement(CertListXmlExporter.constants[8], pubProvider.binToB64(keyCertInfo.getCert())));
            element.appendChild(xmlBuilder.createTextElement(CertListXmlExporter.constants[3], keyCertInfo.getModuleSerialNumber()));
            // Boolean.toString writes the flag as the literal text true or false.
            element.appendChild(xmlBuilder.createTextElement(CertListXmlExporter.constants[6], Boolean.toString(record.isValid())));
            element.appendChild(xmlBuilder.createTextElement(CertListXmlExporter.constants[7], record.getComment()));
            xmlBuilder.appendToCurrent(element);
        }
        final String xml = xmlBuilder.toXmlString();
        return xml;
    }
    
    // Decodes the packed, XOR-masked string table (two parts, each entry prefixed by its length).
    static {
        // One slot is filled per loop pass. The first part and the second part together must
        // produce exactly twelve entries, or the final constants array will not match the indices
        // used above.
        final String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int entryLength = 7;
        int position = -1;
        int xorKey = 118;
        boolean secondPart = false;
        while (true) {
            ++position;
            // Position starts at -1, so the first increment yields 0. After an entry is read,
            // position points at the char holding the next length, and the next increment skips
            // it. For example, an entry of length 7 covers chars 0 to 6, char 7 gives the next
            // length, and the next entry starts at 8.
            final char[] chars = packed.substring(position, position + entryLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                // Each char is XORed with xorKey combined with a mask that cycles with period 7 by
                // the char's position inside the entry.
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += entryLength;
            if (position < packedLength) {
                entryLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second part starts over with its own initial length of 8 and key of 95. The loop
            // ends once that part is exhausted.
            packed = "";
            packedLength = packed.length();
            entryLength = 8;
            position = -1;
            xorKey = 95;
            secondPart = true;
        }
        constants = decoded;
    }
}
