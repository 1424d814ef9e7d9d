package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.IA5String;

/**
 * Klasa Choice przechowuje jedną z dwóch alternatywnych wartości:
 * element albo sekwencję komponentów.
 * @see org.mozilla.jss.asn1.ASN1Value
 *
 */
public class Choice implements ASN1Value {
	
	public static final int KIND_ELEMENT = 0;
	public static final int KIND_SEQUENCE = 1;

	private int kind = -1;
	private IA5String element;
	private ComponentSequence sequence;
	
	// wartość wybrana
	ASN1Value value = null;
	
	// kodek
	private static final ChoiceValueDecoder DECODER = new ChoiceValueDecoder();

	/**
	 * Konstruktor Choice.
	 * 
	 * @param value
	 * 
	 */
	public Choice (ASN1Value value) {
		this.setValue(value);
	}
	
	/**
	 * Konstruktor Choice.
	 * 
	 * @param value
	 * 
	 */
	public Choice (IA5String value) {
		this.element = value;
		this.value = value;
		this.kind = KIND_ELEMENT;
	}

	/**
	 * Konstruktor Choice.
	 * 
	 * @param value
	 * 
	 */
	public Choice (ComponentSequence value) {
		this.sequence = value;
		this.value = value;
		this.kind = KIND_SEQUENCE;
	}

	/**
	 * Metoda zwraca wybrana wartość
	 * 
	 * @return
	 */
	public ASN1Value getValue() {
		return value;
	}
	
	/**
	 * Metoda zwraca rodzaj wybranej wartości
	 * 
	 * @return
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * Metoda zwraca element (niekodowany).
	 * 
	 * @return
	 */
	public IA5String getElement() {
		return element;
	}

	/**
	 * Metoda zwraca sekwencję (niekodowaną).
	 * 
	 * @return
	 */
	public ComponentSequence getSequence() {
		return sequence;
	}
	
	/**
	 * Metoda ustawia wartość i rozpoznaje jej rodzaj
	 * 
	 * @param value
	 */
	public void setValue(ASN1Value value) {
		
		this.value = value;
		
		if (value instanceof IA5String) {
			this.element = (IA5String)value;
			this.kind = KIND_ELEMENT;
		} else if (value instanceof ComponentSequence) {
			this.sequence = (ComponentSequence)value;
			this.kind = KIND_SEQUENCE;
		} else {
			throw new IllegalArgumentException(message);
		}

	}

	/**
	 * Metoda zwraca etykietę wartości.
	 * 
	 * @return
	 */
	@Override
	public Tag getTag() {
		return value.getTag();
	}

	/**
	 * Metoda zapisuje wartość do strumienia.
	 * 
	 * @param out		strumień
	 * @throws IOException
	 */
	@Override
	public void encode(OutputStream out) throws IOException {

		value.encode(out);
		
	}

	/**
	 * Metoda zapisuje wartość do strumienia.
	 * 
	 * @param identifier etykieta
	 * @param oStr		strumień
	 * @throws IOException
	 */
	@Override
	public void encode(Tag identifier, OutputStream oStr) throws IOException {

			value.encode(identifier, oStr);
	}

	/**
	 * Metoda zwraca dekoder.
	 * 
	 * @return
	 */
	public static ChoiceValueDecoder getDecoder() {
		return DECODER;
	}

	// komunikat
	private final static String message;
	static {
		message = decode("", 94);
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
					mask = 116;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 98;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 15;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
