package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * Klasa przechowująca parę wartości kodowaną jako SEQUENCE.
 * 
 *
 */
public class Pair implements org.mozilla.jss.asn1.ASN1Value {

	// etykieta SEQUENCE
	public static final Tag TAG = SEQUENCE.TAG;

	// pierwszy element
	private GeneralizedTime first;
	
	// drugi element
	private GeneralizedTime second;

	// encoder
	private SEQUENCE encoder = new SEQUENCE();

	public GeneralizedTime getFirst() {
		return first;
	}
	
	public GeneralizedTime getSecond() {
		return second;
	}
	
	/**
	 * Tworzy obiekt zewnętrzny do zawijania danych. 
	 * 
	 * @param first
	 * @param second
	 */
	public Pair (GeneralizedTime first, GeneralizedTime second) {
		
		this.encoder = new SEQUENCE();
		

		// drugi element
		this.second = second;
		
		// pierwszy element
		this.first = first;
		
		encoder.addElement(first);
		encoder.addElement(second);
	}
	
	/**
	 * Metoda zapisuje wartość do strumienia.
	 * 
	 * @param outStream		strumień
	 * @throws IOException
	 */
	@Override
	public void encode(OutputStream outStream) throws IOException {
		
		encoder.encode(outStream);
	}

	/**
	 * Metoda zapisuje wartość do strumienia.
	 * 
	 * @param tag		etykieta
	 * @param out		strumień
	 * @throws IOException
	 */
	@Override
	public void encode(Tag tag, OutputStream out) throws IOException {
		
		encoder.encode(tag, out);
	}

	/**
	 * Metoda zwraca etykietę wartości.
	 * 
	 * @return
	 */
	@Override
	public Tag getTag() {
		return TAG;
	}

	/**
	 * Metoda zwraca kodek klasy Pair.
	 * 
	 * @return
	 */
	public static PairDecoder getDecoder() {
		return decoder;
	}

	// dekoder
	private final static PairDecoder decoder = new PairDecoder();

	@Override
	public String toString() {

		StringBuilder retval = new StringBuilder();
		
		XmlNodeHolder[] t = Tagged.getTables();
		
		retval.append(strings[3]);

		GeneralizedTime checked = first;
		if (t == null) {

			// записать ключ если он не нулевой
			if (first != null) {
				retval.append(strings[0]).append(first).append(strings[4]);
			}
			checked = second;
		}
		
		if (checked != null) {

			retval.append(strings[1]).append(second);
		}

		retval.append(strings[2]);

		return retval.toString();
	}

	private static final String[] strings;
	static {
		String[] texts = new String[5];
		int count = unpack("", 14, 17, texts, 0);
		unpack("", 25, 94, texts, count);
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
					mask = 30;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 68;
					break;
				case 4:
					mask = 41;
					break;
				case 5:
					mask = 22;
					break;
				default:
					mask = 101;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
