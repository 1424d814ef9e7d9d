package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.pkix.primitive.Name;

public class ChoiceDecoder2 implements h {
	private static String[] strings;

	public static void setStrings(String[] strings) {
		ChoiceDecoder2.strings = strings;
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

	private q choice;

	public ChoiceDecoder2() {
		choice = new q();

		choice.a(ah.a(0L), NullValue.getTemplate());
		choice.a(ah.a(1L), v.a_3());
		choice.a(ah.a(2L), v.a_3());
		K template = new K(ah.a(4L), Name.getTemplate());
		choice.a(template);
		choice.a(ah.a(6L), v.a_3());
		choice.a(ah.a(7L), U.d());
		choice.a(ah.a(8L), S.e());
	}

	@Override
	public boolean tagMatch(ah tag) {
		return choice.tagMatch(tag);
	}

	@Override
	public i decode(InputStream signature) throws IOException,
			InvalidBERException {
		String[] b = getStrings();
		p inner = (p) choice.decode(signature);
		p aux = inner;
		ah tag = aux.getTag();
		if (b == null) {
			if (tag.equals(ah.a(0L))) {
				return (new GeneralNameChoice(0, (new v(text))));
			}
		}
		if (b == null) {
			if (tag.equals(ah.a(1L))) {
				return (new GeneralNameChoice(1, aux.a()));
			}
		}
		if (b == null) {
			if (tag.equals(ah.a(2L))) {
				return (new GeneralNameChoice(2, aux.a()));
			}
		}
		if (b == null) {
			if (tag.equals(ah.a(3L))) {
				return (null);
			}
		}
		if (b == null) {
			if (tag.equals(ah.a(4L))) {
				J name = (J) aux.a();
				return (new GeneralNameChoice(4, name.a()));
			}
		}
		if (b == null) {
			if (tag.equals(ah.a(5L))) {
				return (null);
			}
		}
		if (b == null) {
			if (tag.equals(ah.a(6L))) {
				return (new GeneralNameChoice(6, aux.a()));
			}
		}
		if (b == null) {
			if (tag.equals(ah.a(7L))) {
				return (new GeneralNameChoice(7, aux.a()));
			}
		}
		if (b == null) {
			if (tag.equals(ah.a(8L))) {
				return (new GeneralNameChoice(8, aux.a()));
			}
		} else if (tag.equals(ah.a(0L))) {
			return (new GeneralNameChoice(8, aux.a()));
		}
		return (null);
	}

	@Override
	public i decode(ah tag, InputStream signature)
			throws IOException, InvalidBERException {
		return decode(signature);
	}
}
