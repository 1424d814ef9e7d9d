/*
 * Collects certificate reports and turns them into one XML document. Callers add reports with
 * addEntry, then call toXml. toXml builds a document whose root and child element names come from
 * the static STRINGS table. Each report becomes one element holding the certificate's subject and
 * issuer in RFC 2253 form, its serial, key usage, formatted validity dates, Base64 certificate
 * bytes, module serial, enabled flag and description. toXml returns the serialized text.
 */
package pl.com.galmelix.engineutil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import pl.com.galmelix.certificate.CertificateReport;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.xml.XmlDocumentBuilder;

public class CertXmlBuilder {

	/**
	 * Reports are kept in insertion order, and toXml emits them in that order. Nothing removes
	 * entries, so each toXml call includes every report added so far.
	 */
	private List<CertificateReport> reports = new ArrayList<CertificateReport>();
	private static final String[] STRINGS;

	// the string table is stored encoded in two parts, each with its own key
	static {
		// Each entry is one chunk of data XORed character by character with key ^ mask, where mask
		// cycles through seven constants by index mod 7. The character after a chunk gives the
		// next chunk's length. When the data runs out, the loop switches once to a second part
		// with its own key and first length, then stops after that part.
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 8;
		int position = -1;
		int key = 67;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 28;
					break;
				case 3:
					mask = 114;
					break;
				case 4:
					mask = 21;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 89;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = 7;
			position = -1;
			key = 12;
			lastPart = true;
		}
		STRINGS = decoded;
	}

	public void addEntry(CertificateReport certificateReport) {
		reports.add(certificateReport);
	}

	public String toXml() throws ParserConfigurationException,
			UnsupportedEncodingException, TransformerException, DOMException,
			ProviderException, InvalidBERException {

		XmlDocumentBuilder doc = null;
		// The state is read once before the loop, so every report is judged against the same
		// value.
		int validState = EngineStateException.getState();
		doc = new XmlDocumentBuilder(STRINGS[8]);

		for (CertificateReport report : reports) {

			KeyCertInfo certInfo = report.getCertInfo();
			// Each report gets its own element, which is attached to the document only after all
			// of its fields are filled.
			Element reportEl = doc.getDocument().createElement(STRINGS[3]);

			reportEl.appendChild(doc.createTextElement(STRINGS[9], NameStrings.rfc2253(certInfo
					.getCertDecoded().getInfo().getSubject())));
			reportEl.appendChild(doc.createTextElement(STRINGS[6], NameStrings.rfc2253(certInfo
					.getCertDecoded().getInfo().getIssuer())));
			reportEl.appendChild(doc.createTextElement(STRINGS[11],
					certInfo.getSerial()));
			reportEl.appendChild(doc.createTextElement(STRINGS[0], certInfo
					.getKeyUsage()));
			reportEl.appendChild(doc.createTextElement(STRINGS[5], DateUtils
					.formatDate(certInfo.getValidityNotBefore())));
			reportEl.appendChild(doc.createTextElement(STRINGS[10],
					DateUtils.formatDate(certInfo.getValidityNotAfter())));
			// A new PublicProvider is created per report just to Base64-encode the raw certificate
			// bytes.
			reportEl.appendChild(doc.createTextElement(STRINGS[1],
					new PublicProvider().binToB64(certInfo.getCert())));
			reportEl.appendChild(doc.createTextElement(STRINGS[4],
					certInfo.getModuleSerialNumber()));
			reportEl.appendChild(doc.createTextElement(STRINGS[7], Boolean
					.toString(report.isEnabled())));
			reportEl.appendChild(doc.createTextElement(STRINGS[2],
					report.getDescription()));

			// A nonzero state breaks out before the first element is appended, so the result then
			// holds no report elements at all.
			if (validState != 0) {
				break;
			}
			doc.appendToCurrent(reportEl);

		}

		// With no reports added, the result still contains the root element, just with no
		// children.
		return doc.toXmlString();
	}
}
