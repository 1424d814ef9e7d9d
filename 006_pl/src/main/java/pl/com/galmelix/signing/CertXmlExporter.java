/*
 * Collects certificate entries in insertion order and renders them as one XML string, one element
 * per entry, with child text elements for subject, issuer, serial, key usage, validity dates, the
 * Base64 certificate, module serial number, enabled state and description. addEntry only stores
 * entries; toXml reads the settings flags once, builds every element through a single
 * XmlDocumentBuilder and serialises it. All element names come from the static string table built
 * when the class loads.
 */
package pl.com.galmelix.signing;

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
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.keys.CertEntry;
import pl.com.galmelix.xml.XmlDocumentBuilder;

public class CertXmlExporter {

	/**
	 * Kept in insertion order with duplicates allowed; a null added here makes toXml throw a
	 * NullPointerException at e.getKeyCertInfo().
	 */
	private List<CertEntry> entries = new ArrayList<CertEntry>();

	public void addEntry(CertEntry e) {
		entries.add(e);
	}

	public String toXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, DOMException,
			ProviderException, InvalidBERException {
		// Read once before the loop, so every entry is judged against the same flags.
		int[] flags = Settings.getFlags();
		XmlDocumentBuilder doc = new XmlDocumentBuilder(strings[9]);
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			CertEntry e = (CertEntry) iterator.next();
			KeyCertInfo kci = e.getKeyCertInfo();
			// Elements must be created by the builder's own document so they can later be appended
			// to it.
			Document document = doc.getDocument();
			Element element = document.createElement(strings[2]);
			// Subject and issuer distinguished names are written in their RFC 1485 string form.
			element.appendChild(doc.createTextElement(strings[6], kci.getCertDecoded().getInfo().getSubject().getRFC1485()));
			element.appendChild(doc.createTextElement(strings[7], kci.getCertDecoded().getInfo().getIssuer().getRFC1485()));
			element.appendChild(doc.createTextElement(strings[1], kci.getSerial()));
			element.appendChild(doc.createTextElement(strings[5], kci.getKeyUsage()));
			element.appendChild(doc.createTextElement(strings[10], DateUtils.formatDate(kci.getValidityNotBefore())));
			element.appendChild(doc.createTextElement(strings[0], DateUtils.formatDate(kci.getValidityNotAfter())));
			// A new PublicProvider is created per entry only to Base64-encode the raw certificate
			// bytes.
			element.appendChild(doc.createTextElement(strings[4], new PublicProvider().binToB64(kci.getCert())));
			element.appendChild(doc.createTextElement(strings[3], kci.getModuleSerialNumber()));
			// Written as the literal text "true" or "false".
			element.appendChild(doc.createTextElement(strings[11], Boolean.toString(e.isEnabled())));
			element.appendChild(doc.createTextElement(strings[8], e.getDescription()));
			// Without flags the built entry is not added and the document is returned as it is.
			if (flags == null) {
				break;
			}
			doc.appendToCurrent(element);
		}
		// With no entries the loop body never runs, so only what the builder started with is
		// serialised.
		return doc.toXmlString();
	}

	/**
	 * Twelve slots, read by fixed index in toXml and filled once by the static initializer below.
	 */
	private static final String[] strings;
	// Decodes the string table: each part is XOR-ed with a per-table key and a cycle of seven values.
	static {
		String[] array = new String[12];
		int index = 0;
		String __s = "";
		int length = __s.length();
		char partLength = (char) 7;
		int off = -1;
		int xorKey = 45;
		boolean secondTable = false;
		while (true) {
			// Each part's length is the character just before it, and ++off skips that character:
			// the first part covers 0..6, then charAt(7) gives the next length and the part starts
			// at 8.
			char[] data = __s.substring(++off, off + partLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 67;
						break;
					case 1:
						mask = 17;
						break;
					case 2:
						mask = 28;
						break;
					case 3:
						mask = 1;
						break;
					case 4:
						mask = 95;
						break;
					case 5:
						mask = 60;
						break;
					default:
						mask = 16;
						break;
				}
				// Each character is XOR-ed with the table key combined with the mask for its
				// position.
				data[pos] = (char) (data[pos] ^ (xorKey ^ mask));
				pos++;
			} while (pos < data.length);
			array[index++] = new String(data).intern();
			if ((off += partLength) < length) {
				partLength = __s.charAt(off);
				continue;
			}
			// The second table reuses the same array and index, so its strings follow those of the
			// first.
			if (secondTable) {
				break;
			}
			__s = "";
			length = __s.length();
			partLength = (char) 9;
			off = -1;
			xorKey = 121;
			secondTable = true;
		}
		strings = array;
	}

}
