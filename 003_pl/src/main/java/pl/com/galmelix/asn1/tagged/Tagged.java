package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import pl.com.galmelix.envelope.MetaElement;
import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * Klasa zawijająca wartość w jawną etykietę [0].
 * 
 *
 */
public class Tagged implements org.mozilla.jss.asn1.ASN1Value {

	private EXPLICIT body;
	
	// zawartość
	private MetaElement payload;
	
	/**
	 * Tworzy obiekt zewnętrzny do zawijania danych.
	 * 
	 * @param key zawartość
	 */
	public Tagged(MetaElement key) {
		
		// zawartość
		this.payload = key;

		// zawija zawartość w jawną etykietę [0]
		this.body = new EXPLICIT(
						new Tag(0L), payload);
	}
	
	/**
	 * Metoda zwraca etykietę wartości.
	 * 
	 * @return
	 */
	@Override
	public Tag getTag() {
		
		return body.getTag();
	}

	/**
	 * Metoda zapisuje wartość do strumienia.
	 * 
	 * @param out		strumień
	 * @throws IOException
	 */
	@Override
	public void encode(OutputStream out) throws IOException {
		
		body.encode(out);
		
	}

	/**
	 * Metoda zapisuje wartość do strumienia.
	 * 
	 * @param identifier etykieta (pomijana)
	 * @param oStr		strumień
	 * @throws IOException
	 */
	@Override
	public void encode(Tag identifier, OutputStream oStr) throws IOException {
	
		this.encode(oStr);
		
	}
	
	private static XmlNodeHolder[] tables = null;

	public static void setTables (XmlNodeHolder[] t) {
		tables = t;
	}
	
	public static XmlNodeHolder[] getTables () {
		return tables;
	}
	
	@Override
	public String toString() {

		StringBuilder retval = new StringBuilder();
		
		XmlNodeHolder[] t = Tagged.getTables();

		retval.append(strings[0]);

		if (t == null && body != null) {
			retval.append(strings[2]).append(body).append(strings[3]);
		}

		if (payload != null) {
			retval.append(strings[4]).append(payload);
		}

		retval.append(strings[1]);

		return retval.toString();
	}

	public MetaElement getPayload() {
		return payload;
	}

	private static final String[] strings;
	static {
		setTables(null);
		String[] texts = new String[5];
		int count = unpack("", 17, 20, texts, 0);
		unpack("", 2, 117, texts, count);
		strings = texts;
	}

	// rozpakowuje teksty poprzedzone długością i odszyfrowuje je
	private static int unpack(String packed, int length, int key, String[] out, int index) {
		int position = 0;
		while (true) {
			out[index++] = decode(packed.substring(position, position + length), key);
			position += length;
			if (position >= packed.length()) {
				return index;
			}
			length = packed.charAt(position++);
		}
	}

	// odszyfrowuje zapisany tekst
	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 33;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 10;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 58;
					break;
				case 5:
					mask = 54;
					break;
				default:
					mask = 81;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
