package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.certificate.NullValue;

/**
 * Decodes a GeneralName CHOICE into GeneralNameChoice, keeping the tag number as the choice index.
 */
public class GeneralNameDecoder implements ASN1Template {
	private static String[] strings;

	public static void setStrings(String[] strings) {
		GeneralNameDecoder.strings = strings;
	}

	public static String[] getStrings() {
		return strings;
	}

	private static final String text;
	static {
		setStrings((String[]) null);
		char[] chars = "".toCharArray();
		int index = 0;
		// each character is XORed with 84 and a key cycling over seven values
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 110;
				break;
			case 1:
				key = 25;
				break;
			case 2:
				key = 27;
				break;
			case 3:
				key = 85;
				break;
			case 4:
				key = 59;
				break;
			case 5:
				key = 119;
				break;
			default:
				key = 59;
				break;
			}
			chars[index] = (char) (chars[index] ^ (84 ^ key));
			index++;
		} while (index < chars.length);
		String s = (new String(chars)).intern();
		text = s;
	}

	private CHOICE.Template choice;

	public GeneralNameDecoder() {
		choice = new CHOICE.Template();

		choice.addElement(Tag.get(0L), NullValue.decoder());
		choice.addElement(Tag.get(1L), IA5String.getTemplate());
		choice.addElement(Tag.get(2L), IA5String.getTemplate());
		// Tag [4] is EXPLICIT because Name is itself a CHOICE. The other alternatives are implicit
		// and carry their inner type directly.
		EXPLICIT.Template template = new EXPLICIT.Template(Tag.get(4L), Name.getTemplate());
		choice.addElement(template);
		choice.addElement(Tag.get(6L), IA5String.getTemplate());
		choice.addElement(Tag.get(7L), OCTET_STRING.getTemplate());
		choice.addElement(Tag.get(8L), OBJECT_IDENTIFIER.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return choice.tagMatch(tag);
	}

	@Override
	public ASN1Value decode(InputStream signature) throws IOException,
			InvalidBERException {
		// With getStrings() null, as the static block sets it, each tag maps to the same index.
		// Tags 3 and 5, and any case that matches nothing, give null.
		String[] b = getStrings();
		CHOICE inner = (CHOICE) choice.decode(signature);
		CHOICE aux = inner;
		Tag tag = aux.getTag();
		if (b == null) {
			if (tag.equals(Tag.get(0L))) {
				// The content under tag [0] is not kept; the result holds the fixed text instead.
				return (new GeneralNameChoice(0, (new IA5String(text))));
			}
		}
		if (b == null) {
			if (tag.equals(Tag.get(1L))) {
				return (new GeneralNameChoice(1, aux.getValue()));
			}
		}
		if (b == null) {
			if (tag.equals(Tag.get(2L))) {
				return (new GeneralNameChoice(2, aux.getValue()));
			}
		}
		if (b == null) {
			if (tag.equals(Tag.get(3L))) {
				return (null);
			}
		}
		if (b == null) {
			if (tag.equals(Tag.get(4L))) {
				EXPLICIT name = (EXPLICIT) aux.getValue();
				// The EXPLICIT wrapper is dropped, so choice 4 holds the Name itself.
				return (new GeneralNameChoice(4, name.getContent()));
			}
		}
		if (b == null) {
			if (tag.equals(Tag.get(5L))) {
				return (null);
			}
		}
		if (b == null) {
			if (tag.equals(Tag.get(6L))) {
				return (new GeneralNameChoice(6, aux.getValue()));
			}
		}
		if (b == null) {
			if (tag.equals(Tag.get(7L))) {
				return (new GeneralNameChoice(7, aux.getValue()));
			}
		}
		if (b == null) {
			if (tag.equals(Tag.get(8L))) {
				return (new GeneralNameChoice(8, aux.getValue()));
			}
		} else if (tag.equals(Tag.get(0L))) {
			return (new GeneralNameChoice(8, aux.getValue()));
		}
		return (null);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream signature)
			throws IOException, InvalidBERException {
		// The tag argument is ignored. A CHOICE has no tag of its own, and the inner template
		// matches its alternatives' tags.
		return decode(signature);
	}
}
