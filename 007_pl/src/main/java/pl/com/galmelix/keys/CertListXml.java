package pl.com.galmelix.keys;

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

/**
 * Klasa zarządzania listą certyfikatów.
 * Implementuje operacje dodawania wpisów oraz tworzenia dokumentu XML.
 */
public class CertListXml
{
	private List<CertEntry> entries=new ArrayList<CertEntry>();

	/**
	 * Dodaje definicję wpisu do listy wyjściowej.
	 * @param ce Obiekt wpisu.
	 */
	public void add(CertEntry ce) {
		entries.add(ce);
	}


	public String toXml() throws ParserConfigurationException,
			UnsupportedEncodingException, TransformerException, DOMException, ProviderException, InvalidBERException
	{
		int state = CodedException.getState();

		XmlDocumentBuilder xmlT=new XmlDocumentBuilder(strings[9]);

		for (CertEntry ce : entries)
		{
			KeyCertInfo keyCert=ce.getKeyCertInfo();
			Document d = xmlT.getDocument();

			Element certEl = d.createElement(strings[3]);

			certEl.appendChild(xmlT.createTextElement(strings[10], keyCert.getCertDecoded().getInfo().getSubject().getRFC1485()));
			certEl.appendChild(xmlT.createTextElement(strings[1], keyCert.getCertDecoded().getInfo().getIssuer().getRFC1485()));
			certEl.appendChild(xmlT.createTextElement(strings[11], keyCert.getSerial()));
			certEl.appendChild(xmlT.createTextElement(strings[5], keyCert.getKeyUsage()));
			certEl.appendChild(xmlT.createTextElement(strings[7], DateUtils.formatDate(keyCert.getValidityNotBefore())));
			certEl.appendChild(xmlT.createTextElement(strings[0], DateUtils.formatDate(keyCert.getValidityNotAfter())));
			certEl.appendChild(xmlT.createTextElement(strings[6], new PublicProvider().binToB64(keyCert.getCert())));

			certEl.appendChild(xmlT.createTextElement(strings[2], keyCert.getModuleSerialNumber()));
			certEl.appendChild(xmlT.createTextElement(strings[4], Boolean.toString(ce.isEnabled())));
			certEl.appendChild(xmlT.createTextElement(strings[8], ce.getDescription()));

			if (state == 0)
				break;
			xmlT.appendToCurrent(certEl);
		}

		String xml = xmlT.toXmlString();

		return xml;
	}
	private static final String[] strings;

	static {
		// Odszyfrowanie napisów: kolejne fragmenty poprzedzone są znakiem z ich długością.
		String[] packed = { "", "" };
		char[] firstLengths = { '\u0007', '\u0007' };
		int[] keys = { 108, 6 };
		int[] mask = { 119, 93, 91, 52, 26, 32, 43 };
		String[] decoded = new String[12];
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
