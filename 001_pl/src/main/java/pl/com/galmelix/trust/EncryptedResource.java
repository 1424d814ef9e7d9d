/*
 * Holds a content string as an envelope sealer and decrypts values through the inherited
 * buildEnvelope. The static block decodes two strings into TEXTS: the operation name passed to
 * buildEnvelope, and the public default key name.
 */
package pl.com.galmelix.trust;

import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

/**
 * Zasob zaszyfrowany kluczem.
 */
public class EncryptedResource extends AbstractEnvelopeSealer
{

	public static final String DEFAULT_KEY_NAME;
	/** Tablica napisow. */
	private static final String TEXTS[];

	/*
	 * Laduje dane.
	 */
	static
	{
		String[] t = new String[2];
		int idx = 0;
		String s = "";
		int n = 11;
		int p = 0;
		while(true)
		{
			// Each segment is XORed with 71 ^ k, k chosen by index mod 7. The char after a segment
			// sets the next segment's length, and the loop ends when the source is consumed.
			char[] ca = s.substring(p, p + n).toCharArray();
			for(int is = 0; is < ca.length; is++)
			{
				int k = 0;
				switch(is % 7)
				{
					case 0:
						k = 0xe;
						break;
					case 1:
						k = 0x49;
						break;
					case 2:
						k = 0x36;
						break;
					case 3:
						k = 0x1a;
						break;
					case 4:
						k = 0x3d;
						break;
					case 5:
						k = 0x1a;
						break;
					default:
						k = 0x47;
						break;
				}
				ca[is] = (char)(ca[is] ^ (71 ^ k));
			}
			t[idx++] = new String(ca).intern();

			p += n;
			if(p >= s.length())
				break;
			n = s.charAt(p);
			p++;
		}
		TEXTS = t;
		DEFAULT_KEY_NAME = TEXTS[1];
	}

	/**
	 * Parsuje zawartosc.
	 * 
	 * @param content
	 *            zawartosc
	 */
	public EncryptedResource(String content)
	{
		setValue(content);
	}

	/**
	 * Odszyfrowanie.
	 * 
	 * @param value
	 *            zaszyfrowana wartosc
	 * @param keyName
	 *            nazwa klucza
	 * @return bufor odszyfrowanych danych
	 */
	public byte[] decrypt(String value, String keyName)
	{
		// TEXTS[0] is always passed as the first argument; the caller supplies only the value and
		// key name.
		return buildEnvelope(TEXTS[0], value, keyName);
	}
}
