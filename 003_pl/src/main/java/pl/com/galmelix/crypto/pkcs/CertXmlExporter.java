/*
 * Collects certificate entries and renders them as an XML string with one element per entry. Each
 * element carries subject and issuer names, serial, key usage, validity dates as UTC text, the
 * certificate in Base64, module serial, the qualified flag and the slot name. Element names come
 * from a table decoded once at class load. toXml does not clear the list, so repeated calls
 * include every entry added so far.
 */
package pl.com.galmelix.crypto.pkcs;

import pl.com.galmelix.keys.CodedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import pl.com.galmelix.certreport.CertEntry;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlDocumentBuilder;

public class CertXmlExporter {

	/**
	 * Kept in insertion order; toXml emits entries in that order, and an entry added twice is
	 * emitted twice.
	 */
	private List<CertEntry> entries = new ArrayList<CertEntry>();

	public void addEntry(CertEntry tEntry) {
		entries.add(tEntry);
	}

	/**
	 * Builds a document rooted at tagNames[0]. Any exception while decoding a certificate or
	 * formatting a field propagates, and no XML is returned.
	 */
	public String toXml() throws ParserConfigurationException,
			UnsupportedEncodingException, TransformerException, DOMException,
			ProviderException, InvalidBERException {
        String[] flags = CodedException.getFlags();
		XmlDocumentBuilder d = new XmlDocumentBuilder(tagNames[0]);

		for (Iterator<CertEntry> iterator = entries.iterator(); iterator
				.hasNext();) {
            CertEntry tEntry = iterator
					.next();
			KeyCertInfo firstKey = tEntry.getCertInfo();
			// Children are appended in a fixed order, each named by its own tagNames index from 2
			// to 11.
			Element o = d.getDocument().createElement(
					tagNames[1]);
			o.appendChild(d.createTextElement(tagNames[4], firstKey
					.getCertDecoded().getInfo().getSubject().getRFC1485()));
			o.appendChild(d.createTextElement(tagNames[11],firstKey.getCertDecoded().getInfo().getIssuer().getRFC1485()));
			o.appendChild(d
					.createTextElement(tagNames[6], firstKey.getSerial()));
			o.appendChild(d.createTextElement(
					tagNames[7],
					firstKey.getKeyUsage()));
			o.appendChild(d.createTextElement(tagNames[9], DateUtils
					.formatUtcDate(firstKey
							.getValidityNotBefore())));
			o.appendChild(d.createTextElement(tagNames[3], DateUtils
					.formatUtcDate(firstKey
							.getValidityNotAfter())));
			// A new PublicProvider per entry converts the raw certificate bytes to Base64 text.
			o.appendChild(d.createTextElement(tagNames[2],new PublicProvider().binToB64(firstKey.getCert())));
			
			o.appendChild(d.createTextElement(tagNames[5], firstKey
					.getModuleSerialNumber()));
			o.appendChild(d.createTextElement(
					tagNames[8], Boolean.toString(
							tEntry.isQualified())));
			o.appendChild(d.createTextElement(tagNames[10], tEntry.getSlotName()));
            // With null flags, the loop stops before appending the first entry, so the output
            // holds only the root element.
            if (flags == null) {
                break;
            }
			d.appendToCurrent(o);
		}

		return d.toXmlString();
	}

    /**
     * Twelve names; toXml reads every index from 0 to 11 exactly once per entry or root.
     */
    private static final String[] tagNames;

    // decodes the two packed string blocks into the tag name table
    static {
        String[] strings = new String[12];
        int stringsCounter = 0;
        String tempString = "";
        int maxLen = tempString.length();
        char maxChar = 20;
        int currentChar = -1;
        int xorKey = 3;
        boolean secondPart = false;
        // Uses the same chunked XOR scheme as CertKeyManager. The first block starts with a
        // 20-char chunk under key 3, so the mask at i=0 is 3^10=9. The second block starts with 7
        // chars under key 106, so its mask at i=0 is 106^10=96.
        while (true) {
            currentChar++;
            char[] chars = tempString.substring(currentChar, currentChar + maxChar).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (xorKey ^ new int[] {
                        10,
                        81,
                        24,
                        27,
                        47,
                        124,
                        121,
                }[i % 7]));
                i++;
            } while (i < chars.length);
            strings[stringsCounter++] = new String(chars).intern();
            // The char after each chunk sets the next chunk's length until the current block is
            // used up.
            if ((currentChar += maxChar) < maxLen) {
                maxChar = tempString.charAt(currentChar);
                continue;
            }
            if (secondPart) {
                break;
            }
            tempString = "";
            maxLen = tempString.length();
            maxChar = 7;
            currentChar = -1;
            xorKey = 106;
            secondPart = true;
        }
        tagNames = strings;
    }
}
