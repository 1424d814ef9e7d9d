package pl.com.galmelix.asn1.content;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.xml.NodeHolder;

public class ContentInfoDecoder implements ASN1Template {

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

	SEQUENCE.Template template;

	public ContentInfoDecoder() {
		template = new SEQUENCE.Template();
		this.template.addElement(OBJECT_IDENTIFIER.getTemplate());
		this.template.addOptionalElement(ANY.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return ContentInfo2.contentTag.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException {
		return decode(ContentInfo2.contentTag, istream);
	}

	@Override
	public ASN1Value decode(Tag implicitTag, InputStream istream)
			throws InvalidBERException, IOException {
		ASN1Value inner;
		SEQUENCE seq = (SEQUENCE) template.decode(implicitTag,
				istream);
		boolean b = DumpingDecoder.isEnabled();
		boolean b2 = b;
		ContentInfo2 contentInfo = new ContentInfo2();

		inner = seq.elementAt(0);
		if (!b2) {
			if (inner != null) {
				contentInfo.setContent(((OBJECT_IDENTIFIER) seq.elementAt(0)));
			}
			inner = seq.elementAt(1);
		}
		if (inner != null) {
			contentInfo.setExtra(((ANY) seq.elementAt(1)));
		}

		if (NodeHolder.getInstances()==null) {
			DumpingDecoder.setEnabled(b2 ^ true);
		}

		return (contentInfo);
	}

	public ASN1Value decodeFile(File file)
			throws IOException, InvalidBERException {
		throw new IOException(errorMessage);
	}

}
