package pl.com.galmelix.x509;

import pl.com.galmelix.timestamp.RevocationChecker;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlDocumentBuilder;

public class CertificateRecord {
	private KeyCertInfo keyCertInfo;
	private String name;
	private boolean valid = true;
	private String comment = "";

	/** Constructor - pusty */
	public CertificateRecord() { }

	/**
	 * Constructor
	 * @param keyCertInfo
	 * @param valid
	 * @param comment
	 */
	public CertificateRecord(KeyCertInfo keyCertInfo, boolean valid, String comment) {
		this.setKeyCertInfo(keyCertInfo);
		this.valid = valid;
		this.comment = comment;
	}

	/**
	 * getter - KeyCertInfo
	 * @return
	 */
	public KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}
	/**
	 * setter - KeyCertInfo
	 * @param keyCertInfo
	 */
	public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}
	/**
	 * getter - Nazwa
	 * @return
	 */
	public String getName() {
		return name;
	}
	/**
	 * setter - Nazwa
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/** getter - isValid */
	public boolean isValid() {
		return this.valid;
	}

	/** setter - isValid */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/** getter - comment */
	public String getComment() {
		return this.comment;
	}

	/** setter - comment */
	public void setComment(String comment) {
		this.comment = comment;
	}

	private static final String[] strings;

	// Dekodowanie stałych tekstowych
	static {
		String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\f';
		int offset = -1;
		int seed = 85;
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 79;
					break;
				case 1:
					mask = 88;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 13;
					break;
				case 4:
					mask = 117;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 123;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0006';
			offset = -1;
			seed = 64;
			secondPart = true;
		}
		strings = decoded;
	}

	/**
	 * Buduje dokument XML z zawartością rekordu
	 * @return
	 */
	public String toXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, InvalidBERException, ProviderException {
		XmlDocumentBuilder result = new XmlDocumentBuilder(strings[7]);
		result.appendToCurrent(result.createTextElement(strings[10], keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC1485()));
		result.appendToCurrent(result.createTextElement(strings[11], keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC1485()));
		result.appendToCurrent(result.createTextElement(strings[6], keyCertInfo.getSerial()));
		result.appendToCurrent(result.createTextElement(strings[9], keyCertInfo.getKeyUsage()));
		result.appendToCurrent(result.createTextElement(strings[5], 	DateUtils.formatDate(keyCertInfo.getValidityNotBefore())));
		result.appendToCurrent(result.createTextElement(strings[3], 	DateUtils.formatDate(keyCertInfo.getValidityNotAfter())));
		result.appendToCurrent(result.createTextElement(strings[0], 			new PublicProvider().binToB64(keyCertInfo.getCert())));
		result.appendToCurrent(result.createTextElement(strings[2], 			keyCertInfo.getModuleSerialNumber()));
		result.appendToCurrent(result.createTextElement(strings[4], 	name));
		result.appendToCurrent(result.createTextElement(strings[1], 	Boolean.toString(valid)));
		result.appendToCurrent(result.createTextElement(strings[12], comment));
		String res = result.toXmlString();
		return res;
	}

	/**
	 * Tworzy rekord, weryfikując certyfikat
	 * @param keyCertInfo
	 * @param verifier
	 * @return
	 */
	public static CertificateRecord verify(final KeyCertInfo keyCertInfo, final RevocationChecker verifier) {
		final CertificateRecord result = new CertificateRecord();
		result.setKeyCertInfo(keyCertInfo);
		try {
			verifier.verifyCertificate(keyCertInfo.getCertDecoded(), true, 1, null);
			result.setComment(strings[8]);
		}
		catch (Exception e) {
			result.setComment(e.getMessage());
			result.setValid(false);
		}
		return result;
	}
}
