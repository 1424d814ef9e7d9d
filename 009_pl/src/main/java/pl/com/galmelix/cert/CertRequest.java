package pl.com.galmelix.cert;

import pl.com.galmelix.timestamp.RevocationChecker;

import pl.com.galmelix.encoding.NameStrings;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlDocumentBuilder;

public class CertRequest {
	public CertRequest () {
		super();
	}

	public CertRequest (KeyCertInfo aCertInfo, boolean aEnabled, String aNote) {
		super();
		setCertInfo(aCertInfo);
		enabled	=	aEnabled;
		note	=	aNote;
	}

	public KeyCertInfo getCertInfo() {
		return certInfo;
	}
	public void setCertInfo(KeyCertInfo certInfo) {
		this.certInfo = certInfo;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}

	private KeyCertInfo	certInfo;
	private String label;
	private boolean enabled	=	true;
	private String note	=	"";



	public String toXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, InvalidBERException, ProviderException {
		XmlDocumentBuilder certXml	=	new XmlDocumentBuilder(strings[10]);
		certXml.appendToCurrent(certXml.createTextElement(strings[6],NameStrings.rfc2253(certInfo.getCertDecoded().getInfo().getSubject())));
		boolean engineEnabled = EngineCodeException.isEnabled();
		certXml.appendToCurrent(certXml.createTextElement(strings[11],NameStrings.rfc2253(certInfo.getCertDecoded().getInfo().getIssuer())));
		certXml.appendToCurrent(certXml.createTextElement(strings[7],certInfo.getSerial()));
		certXml.appendToCurrent(certXml.createTextElement(strings[4],certInfo.getKeyUsage()));
		certXml.appendToCurrent(certXml.createTextElement(strings[2],DateUtils.formatDate(certInfo.getValidityNotBefore())));
		certXml.appendToCurrent(certXml.createTextElement(strings[8],DateUtils.formatDate(certInfo.getValidityNotAfter())));
		certXml.appendToCurrent(certXml.createTextElement(strings[3],new PublicProvider().binToB64(certInfo.getCert())));
		certXml.appendToCurrent(certXml.createTextElement(strings[0],certInfo.getModuleSerialNumber()));
		certXml.appendToCurrent(certXml.createTextElement(strings[9],label));
		certXml.appendToCurrent(certXml.createTextElement(strings[1],Boolean.toString(enabled)));
		certXml.appendToCurrent(certXml.createTextElement(strings[12],note));
		String xml = certXml.toXmlString();
		if (engineEnabled) {
			AbstractXmlNode.setBaseUri("");
		}
		return xml;
	}

	public static CertRequest create(KeyCertInfo aCertInfo, RevocationChecker aChecker) {
		CertRequest request	=	new CertRequest();
		request.setCertInfo(aCertInfo);
		try {
			aChecker.verifyCertificate(aCertInfo.getCertDecoded(),true,1,null);
			request.setNote(strings[5]);
		} catch (Exception e) {
			request.setNote(e.getMessage());
			request.setEnabled(false);
		}
		return request;
	}

	private static final String[] strings;

	// Builds the string table from the encoded constants at class load.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0012';
		int pos = -1;
		outer:
		while (true) {
			int key = 91;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 65;
						break;
					case 1:
						mask = 116;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 107;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 47;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (mode) {
				case 0:
					decoded[count++] = value;
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
						break;
					}
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\u0006';
					pos = -1;
					break;
				}
				key = 38;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
		strings = decoded;
	}
}
