/*
 * Turns queued certificate requests into one XML string. Callers add CertRequest entries with
 * addEntry, then toXml walks them in insertion order and builds one element per entry with the
 * certificate's issuer, subject, serial, key usage, validity dates, encoded certificate, module
 * serial number, enabled flag and note. The tag names come from a fixed string table that the
 * static initializer fills once, before any instance exists.
 */
package pl.com.galmelix.cert;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlDocumentBuilder;

public class CertificateExporter
{
    /**
     * Holds twelve strings filled by the static initializer and read by fixed index in toXml: slot
     * 2 goes to the XmlDocumentBuilder constructor, slot 7 names each entry element, and the rest
     * name its child elements.
     */
    private static final String[] xmlTags;

    static
    {
        String[] strings = new String[12];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 7;
        // pos starts at -1 because each round pre-increments it past a length character, so the
        // first chunk begins at index 0; with chunkLength 7 it reads indexes 0 to 6, then the
        // length for the next chunk is read at index 7 and that chunk starts at 8.
        int pos = -1;
        int key = 34;
        boolean lastBlock = false;
        for (; ; )
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            // each character is XORed with the block key and a seven-entry mask
            do
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 41;
                        break;

                    case 1:
                        mask = 1;
                        break;

                    case 2:
                        mask = 55;
                        break;

                    case 3:
                        mask = 19;
                        break;

                    case 4:
                        mask = 9;
                        break;

                    case 5:
                        mask = 56;
                        break;

                    default:
                        mask = 97;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength)
            {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // The second pass runs with its own key and first chunk length, and the loop exits
            // only after that pass ends.
            if (lastBlock)
                break;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 6;
            pos = -1;
            key = 36;
            lastBlock = true;
        }
        xmlTags = strings;
    }

    /**
     * Entries stay in the order they were added, and duplicates are kept; toXml never clears the
     * list, so repeated calls export everything added so far.
     */
    private List<CertRequest> entries = new ArrayList<CertRequest>();

    public void addEntry(CertRequest certRequest) {
        entries.add(certRequest);
    }

    /**
     * Each call builds a new document from the current entries and returns the builder's
     * serialized string; any exception thrown while reading an entry's certificate data ends the
     * whole call.
     */
    public String toXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, DOMException, ProviderException, InvalidBERException {
        // Read once, before the loop; if set, the loop stops at its first pass before anything is
        // appended.
        boolean res = EngineCodeException.isEnabled();
        XmlDocumentBuilder xmlPlugin = new XmlDocumentBuilder(xmlTags[2]);
        for (CertRequest certRequest : entries) {
            KeyCertInfo certInfo = certRequest.getCertInfo();
            Element e = xmlPlugin.getDocument().createElement(xmlTags[7]);

            // Issuer and subject come from the decoded certificate as RFC 1485 strings.
            e.appendChild(xmlPlugin.createTextElement(xmlTags[0], certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485()));
            e.appendChild(xmlPlugin.createTextElement(xmlTags[1], certInfo.getCertDecoded().getInfo().getSubject().getRFC1485()));
            e.appendChild(xmlPlugin.createTextElement(xmlTags[10], certInfo.getSerial()));
            e.appendChild(xmlPlugin.createTextElement(xmlTags[9], certInfo.getKeyUsage()));
            e.appendChild(xmlPlugin.createTextElement(xmlTags[8], DateUtils.formatDate(certInfo.getValidityNotBefore())));
            e.appendChild(xmlPlugin.createTextElement(xmlTags[11], DateUtils.formatDate(certInfo.getValidityNotAfter())));
            // A new PublicProvider is created for every entry just to run binToB64 on the
            // certificate.
            e.appendChild(xmlPlugin.createTextElement(xmlTags[4], new PublicProvider().binToB64(certInfo.getCert())));
            e.appendChild(xmlPlugin.createTextElement(xmlTags[6], certInfo.getModuleSerialNumber()));
            // Boolean.toString writes the flag as "true" or "false".
            e.appendChild(xmlPlugin.createTextElement(xmlTags[3], Boolean.toString(certRequest.isEnabled())));
            e.appendChild(xmlPlugin.createTextElement(xmlTags[5], certRequest.getNote()));

            if (res)
                break;
            // The element belongs to the document from createElement, but appendToCurrent is what
            // places it in the output.
            xmlPlugin.appendToCurrent(e);
        }
        return xmlPlugin.toXmlString();

    }
}
