package pl.com.galmelix.asn1.content;

import org.mozilla.jss.pkcs7.DigestInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.NodeHolder;

public class DumpingDecoder implements ASN1Template {


	private static final String[] messages;

	static {
		String[] strings = new String[2];
		int idx = 0;
		String str = "";
		int len = str.length();
		// the first part has length 13, each further length is stored before its part
		char start = '\r';
		setEnabled(false);
		int i = -1;

		while (true) {
			i++;
			char[] chars = str.substring(i, i + start).toCharArray();
			int index = 0;
			// each character is XORed with 90 and a key cycling over seven values
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 98;
					break;
				case 4:
					key = 60;
					break;
				case 5:
					key = 81;
					break;
				default:
					key = 44;
					break;
				}
				chars[index] = (char) (chars[index] ^ (90 ^ key));
				index++;
			} while (index < chars.length);

			String aux = new String(chars);
			String s = (aux).intern();

			strings[idx++] = s;

			if ((i += start) < len) {
				start = str.charAt(i);
			}
			else
				break;
		}
		messages = strings;
	}


	private static boolean enabled;

	public static void setEnabled(boolean b) {
		enabled = b;
	}
	public static boolean isEnabled() {
		return enabled;
	}
	public static boolean isDisabled() {
		if (isEnabled())
			return false;
		else
			return true;
	}


	SEQUENCE.Template template;
	public DumpingDecoder() {
		template = new SEQUENCE.Template();
		template.addElement(ContentInfo2.getDecoder());
		template.addElement(DigestInfo.getTemplate());

	}

	@Override
	public boolean tagMatch(Tag tag) {
		if (RawContent.TAG.equals(tag)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException {
		return decode(RawContent.TAG, istream);
	}

	@Override
	public ASN1Value decode(Tag implicitTag, InputStream istream)
			throws InvalidBERException, IOException {

		ASN1Value inner;
		boolean disabled;
		SEQUENCE seq;
		byte[] buffer;

		disabled = DumpingDecoder.isDisabled();
		RawContent rawContent = new RawContent();


		istream.mark(4096);

		ASN1Header cis = new ASN1Header(istream);
		long length = cis.getContentLength();
		if (length < 0 || length > Integer.MAX_VALUE) {
			throw new InvalidBERException("Invalid encoded length: " + length);
		}
		int len = (int) length;

		buffer = readExactly(istream, len);
		rawContent.setEncoded(buffer);

		InputStream r = new ByteArrayInputStream(buffer);

		try {
			DataWriter.writeData(DumpingDecoder.messages[0], buffer);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		istream.reset();

		seq = (SEQUENCE)
				template.decode(implicitTag, istream);

		inner = seq.elementAt(0);

		if (disabled) {
			if (inner != null) {
				rawContent.setContentInfo((ContentInfo2) seq.elementAt(0));
			}
			inner = seq.elementAt(1);
		}

		if (inner != null)
			rawContent.setPkcs7Data((DigestInfo) seq.elementAt(1));

		if (!disabled)
			NodeHolder.setInstances(new NodeHolder[3]);

		return (rawContent);
	}

	public ASN1Value decodeFile(File file)
			throws IOException, InvalidBERException {
		throw new IOException(DumpingDecoder.messages[1]);
	}

	private static byte[] readExactly(InputStream in, int len) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] chunk = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

}
