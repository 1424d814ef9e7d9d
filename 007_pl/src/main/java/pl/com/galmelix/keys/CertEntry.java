package pl.com.galmelix.keys;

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
import pl.com.galmelix.xml.XmlSettings;

/**
 * Wpis opisujący certyfikat wraz z nazwą modułu, stanem i opisem.
 */
public class CertEntry
{
	private KeyCertInfo keyCertInfo;
	private String moduleName;
	private boolean enabled = true;
	private String description = "";

	public CertEntry() {
		super();
	}

	/**
	 * Tworzy wpis o wskazanych parametrach.
	 * @param info Obiekt certyfikatu opisywanego przez wpis.
	 * @param enabled Informacja, czy ta pozycja ma być oznaczona jako {@code "aktywna"}.
	 * @param description Tekst opisu.
	 */
	public CertEntry(KeyCertInfo info, boolean enabled, String description) {
		super();
		this.setKeyCertInfo(info);
		this.enabled = enabled;
		this.description = description;
	}


	public KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}

	public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Generuje sekcję XML z opisem obiektu.
	 * @return Tekst XML.
	 * @throws ParserConfigurationException
	 * @throws UnsupportedEncodingException
	 * @throws TransformerException
	 * @throws InvalidBERException
	 * @throws ProviderException
	 */
	public String toXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, InvalidBERException, ProviderException
	{
		XmlDocumentBuilder xmlT=new XmlDocumentBuilder(strings[12]);
		int checkCode = CodedException.getCheckCode();
		xmlT.appendToCurrent(xmlT.createTextElement(strings[9], keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC1485()));
		xmlT.appendToCurrent(xmlT.createTextElement(strings[8], keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC1485()));
		xmlT.appendToCurrent(xmlT.createTextElement(strings[10], keyCertInfo.getSerial()));
		xmlT.appendToCurrent(xmlT.createTextElement(strings[3], keyCertInfo.getKeyUsage()));
		xmlT.appendToCurrent(xmlT.createTextElement(strings[11], DateUtils.formatDate(keyCertInfo.getValidityNotBefore())));
		xmlT.appendToCurrent(xmlT.createTextElement(strings[6], DateUtils.formatDate(keyCertInfo.getValidityNotAfter())));
		xmlT.appendToCurrent(xmlT.createTextElement(strings[5], new PublicProvider().binToB64(keyCertInfo.getCert())));
		xmlT.appendToCurrent(xmlT.createTextElement(strings[0], keyCertInfo.getModuleSerialNumber()));
		xmlT.appendToCurrent(xmlT.createTextElement(strings[7], moduleName));
		xmlT.appendToCurrent(xmlT.createTextElement(strings[2], Boolean.toString(enabled)));
		xmlT.appendToCurrent(xmlT.createTextElement(strings[4], description));
		String xml = xmlT.toXmlString();
		if (checkCode != 0)
			XmlSettings.setValue("");
		return xml;
	}

	/**
	 * Tworzy wpis dla wskazanego certyfikatu i weryfikuje certyfikat.
	 * Gdy weryfikacja się nie powiedzie, opisem wpisu jest komunikat błędu, a wpis jest nieaktywny.
	 * @param cert Obiekt certyfikatu, który ma być opisywany.
	 * @param context Obiekt wykonujący weryfikację certyfikatu.
	 * @return Wygenerowany obiekt.
	 */
	public static CertEntry fromCertificate(KeyCertInfo cert, RevocationChecker context)
	{
		CertEntry ce = new CertEntry();
		ce.setKeyCertInfo(cert);

		try {
			context.verifyCertificate(cert.getCertDecoded(), true, 1, null);
			ce.setDescription(strings[1]);
		}
		catch (Exception e)
		{
			ce.setDescription(e.getMessage());
			ce.setEnabled(false);
		}

		return ce;
	}
	private static final String[] strings;

	static {
		// Odszyfrowanie napisów: kolejne fragmenty poprzedzone są znakiem z ich długością.
		String[] packed = { "", "" };
		char[] firstLengths = { '\u0012', '\t' };
		int[] keys = { 81, 11 };
		int[] mask = { 127, 30, 71, 31, 17, 52, 67 };
		String[] decoded = new String[13];
		int count = 0;
		for (int part = 0; part < packed.length; part++)
		{
			String s = packed[part];
			int pos = 0;
			int len = firstLengths[part];
			while (true)
			{
				char[] cs = s.substring(pos, pos + len).toCharArray();
				for (int k = 0; k < cs.length; k++)
					cs[k] = (char) (cs[k] ^ (keys[part] ^ mask[k % 7]));
				decoded[count++] = new String(cs).intern();
				pos += len;
				if (pos >= s.length())
					break;
				len = s.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
	}

}
