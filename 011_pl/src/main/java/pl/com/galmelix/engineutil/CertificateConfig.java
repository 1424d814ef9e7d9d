package pl.com.galmelix.engineutil;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.xml.XmlDocumentBuilder;
import pl.com.galmelix.xml.XmlNodeBase;

public class CertificateConfig {
	private KeyCertInfo certInfo;
	private String label;
	private boolean enabled = true;
	private String comment = "";
	
	private static final String[] messages;

	// decode the string table
	static {
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\b';
		int position = -1;
		int key = 74;
		boolean secondPass = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 94;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 101;
						break;
					case 3:
						mask = 21;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 10;
						break;
					default:
						mask = 19;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			if (secondPass) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\u0007';
			position = -1;
			key = 72;
			secondPass = true;
		}
		messages = decoded;
	}
	
	public CertificateConfig() {
	}

	public CertificateConfig(KeyCertInfo certInfo, boolean enabled, String comment) {
		setCertInfo(certInfo);
		this.enabled = enabled;
		this.comment = comment;
	}

	/**
	 * @return the certInfo
	 */
	public KeyCertInfo getCertInfo() {
		return certInfo;
	}

	/**
	 * @param certInfo
	 *            the certInfo to set
	 */
	public void setCertInfo(KeyCertInfo certInfo) {
		this.certInfo = certInfo;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	
	public String toXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, InvalidBERException, ProviderException{
		XmlDocumentBuilder xml = new XmlDocumentBuilder(messages[10]);
		int state = EngineStateException.checkState();
		xml.appendToCurrent(xml.createTextElement(messages[9], NameStrings.attribute(certInfo.getCertDecoded().getInfo()
				.getSubject(), Name.commonName)));
		xml.appendToCurrent(xml.createTextElement(messages[6], NameStrings.attribute(certInfo.getCertDecoded().getInfo().getIssuer(), Name.commonName)));
		xml.appendToCurrent(xml.createTextElement(messages[2], certInfo.getSerial()));
		xml.appendToCurrent(xml.createTextElement(messages[0], certInfo.getKeyUsage()));
		xml.appendToCurrent(xml.createTextElement(messages[1], DateUtils.formatDate(certInfo.getValidityNotBefore())));
		xml.appendToCurrent(xml.createTextElement(messages[3], DateUtils.formatDate(certInfo.getValidityNotAfter())));
		xml.appendToCurrent(xml.createTextElement(messages[5], new PublicProvider().binToB64(certInfo.getCert())));
		xml.appendToCurrent(xml.createTextElement(messages[7], certInfo
				.getModuleSerialNumber()));
		xml.appendToCurrent(xml.createTextElement(messages[12], label));
		xml.appendToCurrent(xml.createTextElement(messages[4], Boolean.toString(enabled)));
		xml.appendToCurrent(xml.createTextElement(messages[11], comment));
		String result = xml.toXmlString();
		if (state == 0) {
			XmlNodeBase.setStrings(new String[5]);
		}
		return result;
	}
	
	public static CertificateConfig fromCertInfo(KeyCertInfo certInfo, RevocationChecker verifier) {
		CertificateConfig conf = new CertificateConfig();
		conf.setCertInfo(certInfo);
		try {
			verifier
					.verifyCertificate(certInfo.getCertDecoded(), true, 1, null);
			conf.setComment(messages[8]);
		} catch (Exception ex) {
			conf.setComment(ex.getMessage());
			conf.setEnabled(false);
		}
		return conf;
	}

}
