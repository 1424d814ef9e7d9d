/*
 * Collects certificate entries and turns them into one XML string. Each entry's key-certificate
 * data becomes one element: subject and issuer names in RFC 1485 form, serial, key usage,
 * UTC-formatted validity dates, the Base64 certificate, module serial, the qualified flag and the
 * slot name. Every element is then added under the builder's current node. Tag names come from the
 * `strings` table, which the static initializer fills once at class load. When
 * `CodedEngineException.getCheckpoints()` returns non-null, the loop stops before the first
 * append, so no certificate element reaches the output.
 */
package pl.com.galmelix.certreport;

import pl.com.galmelix.certificate2.CodedEngineException;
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

/** Generuje raport o certyfikatach ze wskazanych list wskazanych kart/tokenow
 * a w ramach kart/tokenow - certyfikatach */
public class CertReportBuilder {
	/**
	 * Kept in insertion order with no duplicate check; `buildXml` reads but never clears it, so
	 * calling it again emits the same entries again.
	 */
	private List<CertEntry> m_entries = new ArrayList<CertEntry>();	
	/**
	 * Twelve names used by position (0–11); assigned only at the end of the static initializer.
	 */
	private static final String[] strings;

	public void addEntry(CertEntry entry) {
		m_entries.add(entry);
	}

	/**
	 * Any exception from a single entry aborts the whole build, so the caller gets either the full
	 * string or nothing.
	 */
	public String buildXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, DOMException, ProviderException, InvalidBERException { 
		// Read once before the loop, so the same result governs every entry.
		int[] cps = CodedEngineException.getCheckpoints();
		// One builder serves all entries, so each element lands in the same document under the
		// root named by `strings[4]`.
		XmlDocumentBuilder builder = new XmlDocumentBuilder(strings[4]);
		for (CertEntry certEntry : m_entries) {			

			KeyCertInfo certInfo = certEntry.getCertInfo();			

			Document doc = builder.getDocument();
			// `createElement` only creates the node; it joins the tree at `appendToCurrent`.
			Element certElem = doc.createElement(strings[10]);
			certElem.appendChild(builder.createTextElement(strings[7], certInfo.getCertDecoded().getInfo().getSubject().getRFC1485()));
			certElem.appendChild(builder.createTextElement(strings[8], certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485()));
			certElem.appendChild(builder.createTextElement(strings[2], certInfo.getSerial()));
			certElem.appendChild(builder.createTextElement(strings[1], certInfo.getKeyUsage()));
			certElem.appendChild(builder.createTextElement(strings[0], DateUtils.formatUtcDate(certInfo.getValidityNotBefore())));
			certElem.appendChild(builder.createTextElement(strings[5], DateUtils.formatUtcDate(certInfo.getValidityNotAfter())));
			// A new `PublicProvider` per entry, used here only to Base64-encode the raw
			// certificate bytes.
			certElem.appendChild(builder.createTextElement(strings[6], new PublicProvider().binToB64(certInfo.getCert())));
			certElem.appendChild(builder.createTextElement(strings[9], certInfo.getModuleSerialNumber()));
			// Written as the literal text "true" or "false".
			certElem.appendChild(builder.createTextElement(strings[11], Boolean.toString(certEntry.isQualified())));
			certElem.appendChild(builder.createTextElement(strings[3], certEntry.getSlotName()));         
			// Checked after the element is built, so the current element is dropped along with all
			// later ones.
			if (cps != null) break;
			builder.appendToCurrent(certElem);     
		}
		// With no entries, the result holds only what the builder starts with.
		return builder.toXmlString();
	}

    // odszyfrowanie stałych tekstowych
    static {
       // Twelve slots filled in order, matching the indices used above.
       String[] decrypted = new String[12];
       int decryptedIndex = 0;
       int[] mask = {82, 103, 61, 87, 44, 111, 8};
       String charString = "";
       int n = "".length();
       int partLength = 9;
       int index = -1;
       boolean secondPart = false;
       while (true) {
           // The first pass uses 95 and the second uses 73; each is combined with a mask value per
           // character position.
           int keyValue = secondPart ? 73 : 95;
           index++;
           char[] buf = charString.substring(index, index + partLength).toCharArray();
           int ch = 0;
           do {
               // Position ch uses mask[ch % 7], so the mask repeats every seven characters, e.g.
               // positions 0 and 7 share 82.
               buf[ch] = (char) (buf[ch] ^ (keyValue ^ mask[ch % 7]));
               ch++;
           } while (ch < buf.length);
           decrypted[decryptedIndex++] = new String(buf).intern();
           index += partLength;
           if (index < n) {
               // The character after each part gives the length of the next part.
               partLength = charString.charAt(index);
               continue;
           }
           // After the second source is used up, the loop ends; otherwise it switches once to the
           // second source, starting with length 11.
           if (secondPart) break;
           charString = "";
           n = "".length();
           partLength = 11;
           index = -1;
           secondPart = true;
       }
       strings = decrypted;
    }
}
