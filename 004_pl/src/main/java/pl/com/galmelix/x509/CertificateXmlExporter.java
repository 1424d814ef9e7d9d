package pl.com.galmelix.x509;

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
import pl.com.galmelix.xml.DomBuilder;

public class CertificateXmlExporter {
	private List<CertificateReport> handlers = new ArrayList<CertificateReport>();
	public void addHandler(CertificateReport ch) {
		this.handlers.add(ch);
	}
	private static final String[] strings;
	public String toXml()
			throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, DOMException,
			ProviderException, InvalidBERException {
		DomBuilder result = new DomBuilder(CertificateXmlExporter.strings[6]);
		for (CertificateReport report : this.handlers) {
			KeyCertInfo cert = report.getCertInfo();
			Element contextRoot = result.getDocument().createElement(CertificateXmlExporter.strings[11]);
			contextRoot.appendChild(result.createTextElement(CertificateXmlExporter.strings[3],
					cert.getCertDecoded().getInfo().getSubject().getRFC1485()));
			contextRoot.appendChild(result.createTextElement(CertificateXmlExporter.strings[9],
					cert.getCertDecoded().getInfo().getIssuer().getRFC1485()));
			contextRoot.appendChild(result.createTextElement(CertificateXmlExporter.strings[7], cert.getSerial()));
			contextRoot.appendChild(result.createTextElement(CertificateXmlExporter.strings[2], cert.getKeyUsage()));
			contextRoot.appendChild(result.createTextElement(CertificateXmlExporter.strings[5],
					DateUtils.formatUtcDate(cert.getValidityNotBefore())));
			contextRoot.appendChild(result.createTextElement(CertificateXmlExporter.strings[0],
					DateUtils.formatUtcDate(cert.getValidityNotAfter())));
			contextRoot.appendChild(result.createTextElement(CertificateXmlExporter.strings[4],
					new PublicProvider().binToB64(cert.getCert())));
			contextRoot.appendChild(result.createTextElement(CertificateXmlExporter.strings[1], cert.getModuleSerialNumber()));
			contextRoot.appendChild(result.createTextElement(CertificateXmlExporter.strings[10], Boolean.toString(report.isValid())));
			contextRoot.appendChild(result.createTextElement(CertificateXmlExporter.strings[8], report.getDescription()));
			result.appendToRoot(contextRoot);
		}
		return result.toText();
	}
	static {
		// decodes the string table: chunks are XORed with a per-part key and a seven-value cycling mask
		String[] stringsArray = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		int key = 59;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] charArray = encoded.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int charMask = 0;
				if (i % 7 == 0)
					charMask = 120;
				if (i % 7 == 1)
					charMask = 40;
				if (i % 7 == 2)
					charMask = 120;
				if (i % 7 == 3)
					charMask = 73;
				if (i % 7 == 4)
					charMask = 93;
				if (i % 7 == 5)
					charMask = 70;
				if (i % 7 == 6)
					charMask = 69;
				charArray[i] = (char) (charArray[i] ^ (key ^ charMask));
				i++;
			} while (i < charArray.length);
			stringsArray[count++] = new String(charArray).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0005';
			position = -1;
			key = 37;
			lastPart = true;
		}
		strings = stringsArray;
	}
}
