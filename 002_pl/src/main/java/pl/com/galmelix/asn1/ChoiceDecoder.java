package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

public class ChoiceDecoder implements org.mozilla.jss.asn1.h {
	private  org.mozilla.jss.asn1.r template;
	private static int mode;
	private static final String typeKey;
	
	static {
		{
			ChoiceDecoder.setMode(87);

			{
				// Deobfuscate the key string
				String value = new String();
				int pos = 0;
				char x[] = value.toCharArray();
				int y = x.length;
				char z = 100;
				do {
					switch(pos % 7) {
						case 0:
						x[pos] ^= 76 ^z;
						break;
						case 1:
						x[pos] ^= 117 ^z;
						break;
						case 2:
						x[pos] ^= 4 ^z;
						break;
						case 3:
						x[pos] ^= 122 ^z;
						break;
						case 4:
						x[pos] ^= 90 ^z;
						break;
						case 5:
						x[pos] ^= 75 ^z;
						break;
						default:
						x[pos] ^= 77 ^z;
						break;
					}
					pos++;
				} while (pos < y);
				value = new String(x);
				typeKey = value.intern();
			}

		}
	}

	public ChoiceDecoder(){
		template = new org.mozilla.jss.asn1.r();
		template.a(org.mozilla.jss.asn1.ai.a(0L), Build.a_4());
		template.a(org.mozilla.jss.asn1.ai.a(1L), org.mozilla.jss.asn1.w.a_5());
		template.a(org.mozilla.jss.asn1.ai.a(2L), org.mozilla.jss.asn1.w.a_5());
		org.mozilla.jss.asn1.L seq = new org.mozilla.jss.asn1.L(org.mozilla.jss.asn1.ai.a(4L), org.mozilla.jss.d.c.l.q());
		template.a(seq);
		template.a(org.mozilla.jss.asn1.ai.a(6L), org.mozilla.jss.asn1.w.a_5());
		template.a(org.mozilla.jss.asn1.ai.a(7L), org.mozilla.jss.asn1.V.d());
		template.a(org.mozilla.jss.asn1.ai.a(8L), org.mozilla.jss.asn1.T.e());
	}

	@Override
	public boolean a(org.mozilla.jss.asn1.ai tag) {
		return template.a(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream stream) throws IOException, org.mozilla.jss.asn1.InvalidBERException {
		int m = getMode();
		org.mozilla.jss.asn1.q choice = (org.mozilla.jss.asn1.q) template.a(stream);
		org.mozilla.jss.asn1.ai cTag = choice.a_3();
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.ai.a(0L)) == true) {
				ChoiceValue cv = new ChoiceValue(0, new org.mozilla.jss.asn1.w(typeKey));
				return cv;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.ai.a(1L)) == true) {
				ChoiceValue cv = new ChoiceValue(1, choice.a_4());
				return cv;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.ai.a(2L)) == true) {
				ChoiceValue cv = new ChoiceValue(2, choice.a_4());
				return cv;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.ai.a(3L)) == true) {
				return null;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.ai.a(4L)) == true) {
				org.mozilla.jss.asn1.K seq = (org.mozilla.jss.asn1.K) choice.a_4();
				ChoiceValue cv = new ChoiceValue(4, seq.a_4());
				return cv;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.ai.a(5L)) == true) {
				return null;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.ai.a(6L)) == true) {
				ChoiceValue cv = new ChoiceValue(6, choice.a_4());
				return cv;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.ai.a(7L)) == true) {
				ChoiceValue cv = new ChoiceValue(7, choice.a_4());
				return cv;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.ai.a(8L)) == true) {
				ChoiceValue cv = new ChoiceValue(8, choice.a_4());
				return cv;
			}
		}
		// With mode 0 only the comparison against tag 0 is made, and a match selects alternative 8.
		if(m == 0) {
			if(cTag.equals(org.mozilla.jss.asn1.ai.a(0L)) == true) {
				ChoiceValue cv = new ChoiceValue(8, choice.a_4());
				return cv;
			}
		}
		return null;
	}

	@Override
	public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.ai tag, InputStream stream) throws IOException, org.mozilla.jss.asn1.InvalidBERException {
		return a(stream);
	}
	
	public static void setMode(int i) {
		mode = i;
	}
	
	public static int getMode() {
		return mode;
	}

	public static int modeCode() {
		if(ChoiceDecoder.getMode() == 0) return 76;
		return 0;
	}
}
