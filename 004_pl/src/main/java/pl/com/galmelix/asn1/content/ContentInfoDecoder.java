package pl.com.galmelix.asn1.content;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;

import pl.com.galmelix.xml.NodeHolder;

public class ContentInfoDecoder implements h {

	private static final String errorMessage;
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// each character is XORed with 9 and a key cycling over seven values
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 62;
				break;
			case 1:
				key = 28;
				break;
			case 2:
				key = 84;
				break;
			case 3:
				key = 19;
				break;
			case 4:
				key = 10;
				break;
			case 5:
				key = 56;
				break;
			default:
				key = 88;
				break;
			}
			chars[index] = (char) (chars[index] ^ (9 ^ key));
			index++;
		} while (index < chars.length);
		String s = (new String(chars)).intern();
		errorMessage = s;
	}

	Z template;

	public ContentInfoDecoder() {
		template = new Z();
		this.template.a(S.e());
		this.template.b(e.d());
	}

	@Override
	public boolean tagMatch(ah tag) {
		return ContentInfo2.contentTag.equals(tag);
	}

	@Override
	public i decode(InputStream istream)
			throws InvalidBERException, IOException {
		return decode(ContentInfo2.contentTag, istream);
	}

	@Override
	public i decode(ah implicitTag, InputStream istream)
			throws InvalidBERException, IOException {
		i inner;
		ac seq = (ac) template.decode(implicitTag,
				istream);
		boolean b = DumpingDecoder.isEnabled();
		boolean b2 = b;
		ContentInfo2 contentInfo = new ContentInfo2();

		inner = seq.a(0);
		if (!b2) {
			if (inner != null) {
				contentInfo.setContent(((S) seq.a(0)));
			}
			inner = seq.a(1);
		}
		if (inner != null) {
			contentInfo.setExtra(((e) seq.a(1)));
		}

		if (NodeHolder.getInstances()==null) {
			DumpingDecoder.setEnabled(b2 ^ true);
		}

		return (contentInfo);
	}

	public i decodeFile(File file)
			throws IOException, InvalidBERException {
		throw new IOException(errorMessage);
	}

}
