package pl.com.galmelix.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.a.f;
import org.mozilla.jss.d.c.l;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

public class Guard implements j {

	public static final int TAG_0 = 0;
	public static final int TAG_1 = 1;
	public static final int TAG_2 = 2;
	public static final int TAG_3 = 3;
	public static final int TAG_4 = 4;
	public static final int TAG_5 = 5;
	public static final int TAG_6 = 6;
	public static final int TAG_7 = 7;
	public static final int TAG_8 = 8;

	private int tag;

	private w numberValue;
	private l nameValue;
	private V bytesValue;
	private T stringValue;

	private static final ChoiceDecoder instance;
	private static final String[] labels;

	// Unpacks the label table: each length-prefixed chunk is XOR-masked with a per-part key.
	static {
		String[] decoded = new String[11];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 9;
		int offset = -1;
		int key = 49;
		boolean lastPart = false;

		while (true) {
			offset++;
			char[] elements = encoded.substring(offset, offset + chunkLength).toCharArray();

			int r = 0;
			do {
				int a;
				switch (r % 7) {
				case 0:
					a = 54;
					break;
				case 1:
					a = 44;
					break;
				case 2:
					a = 59;
					break;
				case 3:
					a = 89;
					break;
				case 4:
					a = 95;
					break;
				case 5:
					a = 52;
					break;
				default:
					a = 122;
				}
				elements[r] = (char) (elements[r] ^ (key ^ a));
				r++;
			} while (r < elements.length);

			decoded[count++] = new String(elements).intern();

			offset += chunkLength;
			if (offset < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (lastPart)
				break;

			lastPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 22;
			offset = -1;
			key = 76;
		}

		labels = decoded;
		instance = new ChoiceDecoder();
	}

	public Guard(int tag, j v) {
		this.tag = tag;

		if (tag == TAG_0 || tag == TAG_1 || tag == TAG_2 || tag == TAG_6)
			numberValue = (w) v;
		else if (tag == TAG_4)
			nameValue = (l) v;
		else if (tag == TAG_7)
			bytesValue = (V) v;
		else if (tag == TAG_8)
			stringValue = (T) v;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();

		if (tag == TAG_0 || tag == TAG_1 || tag == TAG_2 || tag == TAG_6) {
			stringBuilder.append(labels[4]);
			stringBuilder.append(numberValue);
		} else if (tag == TAG_4) {
			stringBuilder.append(labels[6]);
			try {
				stringBuilder.append(nameValue.o());
			} catch (InvalidBERException e) {
				stringBuilder.append(e.getMessage());
			}
		} else if (tag == TAG_7) {
			stringBuilder.append(labels[1]);
			stringBuilder.append(ByteArrayUtil.toHexString(bytesValue.a_4()));
		} else if (tag == TAG_8) {
			stringBuilder.append(labels[7]);
			stringBuilder.append(stringValue.b());
		}

		return stringBuilder.toString();
	}

	@Override
	public ai a_3() {
		if (tag == TAG_0)
			return ai.a(0L);
		if (tag == TAG_1)
			return ai.a(1L);
		if (tag == TAG_2)
			return ai.a(2L);
		if (tag == TAG_3)
			return ai.a(3L);
		if (tag == TAG_4)
			return ai.a(4L);
		if (tag == TAG_5)
			return ai.a(5L);
		if (tag == TAG_6)
			return ai.a(6L);
		if (tag == TAG_7)
			return ai.a(7L);
		return ai.a(8L);
	}

	@Override
	public void a(OutputStream stream) throws IOException {
		// Tags 0, 3 and 5 write nothing.
		if (tag == TAG_0)
			return;
		if (tag == TAG_1) {
			numberValue.a(ai.a(1L), stream);
			return;
		}
		if (tag == TAG_2) {
			numberValue.a(ai.a(2L), stream);
			return;
		}
		if (tag == TAG_3)
			return;
		if (tag == TAG_4) {
			new K(ai.a(4L), nameValue).a(stream);
			return;
		}
		if (tag == TAG_5)
			return;
		if (tag == TAG_6) {
			numberValue.a(ai.a(6L), stream);
			return;
		}
		if (tag == TAG_7) {
			bytesValue.a(ai.a(7L), stream);
			return;
		}
		stringValue.a(ai.a(8L), stream);
	}

	@Override
	public void a(ai tag, OutputStream stream) throws IOException {
		this.a(stream);
	}

	public int getTag() {
		return tag;
	}

	public j getSelected() {
		if (tag == TAG_0 || tag == TAG_1 || tag == TAG_2 || tag == TAG_6)
			return numberValue;
		if (tag == TAG_4)
			return nameValue;
		if (tag == TAG_7)
			return bytesValue;
		if (tag == TAG_8)
			return stringValue;
		return null;
	}


	public static ChoiceDecoder getInstance() {
		return instance;
	}

	public static void main(String[] args) throws Exception {

		String[] labels_ss = labels;

		byte[] bytes = DataReader.readFromFile(labels_ss[8]);

		a cert = (a) org.mozilla.jss.asn1.i.a(a.f(), bytes);

		f extension = cert.e().b(new T(labels_ss[0]));

		bytes = extension.c().a_4();

		DataWriter.writeData(labels_ss[5], bytes);

		ElementList keyUsageList = (ElementList) org.mozilla.jss.asn1.i.a(ElementList.getTemplate(), bytes);

		for (int i = 0; i < keyUsageList.getElements().a_4(); i++) {

			Guard element = (Guard) keyUsageList.getElements().a(i);
			FileOutputStream so = new FileOutputStream(labels[9] + i);

			element.a(so);
		}

		FileOutputStream fo = new FileOutputStream(labels[10]);
		keyUsageList.a(fo);

		String fileToReadSignature = labels[2];
		bytes = DataReader.readFromFile(fileToReadSignature);

		ChoiceDecoder keyUsageDecoder = Guard.getInstance();

		Guard guard = (Guard) org.mozilla.jss.asn1.i.a(keyUsageDecoder, bytes);

		String filePath = labels[3];
		fo = new FileOutputStream(filePath);

		guard.a(fo);
	}



}
