package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

public class KeyBlock implements org.mozilla.jss.asn1.ASN1Value {
	public static final Tag tag;
	private SEQUENCE header;
	private INTEGER payload;
	private org.mozilla.jss.asn1.BIT_STRING trailer;
	private SEQUENCE elements;

	public SEQUENCE getHeader() {
		return header;
	}

	public INTEGER getPayload() {
		return payload;
	}

	public org.mozilla.jss.asn1.BIT_STRING getTrailer() {
		return trailer;
	}

	public KeyBlock(SEQUENCE header, INTEGER payload, org.mozilla.jss.asn1.BIT_STRING trailer) {
		int[] states = WrappedSequence.getStates();
		elements = new SEQUENCE();
		this.header = header;
		this.payload = payload;
		elements.addElement(header);
		elements.addElement(payload);
		if (null != states) {
			if (trailer == null)
				return;
			this.trailer = trailer;
		}
		elements.addElement(trailer);
	}

	@Override
	public void encode(OutputStream outputstream) throws IOException {
		elements.encode(outputstream);
	}

	@Override
	public void encode(Tag tag, OutputStream stream) throws IOException {
		elements.encode(tag, stream);
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(strings[0]);
		int[] states = WrappedSequence.getStates();
		if (null != states) {
			if (this.header != null) {
				sb.append(strings[4]).append(header)
						.append(strings[3]);
			}
		}
		if (null != states) {
			if (this.payload != null) {
				sb.append(strings[2]).append(payload)
						.append(strings[5]);
			}
		}
		if (trailer != null) {
			sb.append(strings[6]).append(trailer);
		}
		sb.append(strings[1]);
		return sb.toString();
	}
	private static final String[] strings;
	// Decodes the string table used by toString.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0018';
		int offset = -1;
		outer: while (true) {
			int key = 29;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int bufferKey = key;
				int checkEnd;
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						if (limit <= index) {
							String value = new String(buffer).intern();
							switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((offset += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(offset);
									break;
								}
								strings = decoded;
								tag = SEQUENCE.TAG;
								break outer;
							default:
								decoded[count++] = value;
								if ((offset += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(offset);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0002';
								offset = -1;
								break;
							}
							key = 57;
							offset++;
							chunk = encoded.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int mask = bufferKey;
					char[] target = buffer;
					int position = index;
					while (true) {
						char c = target[position];
						int salt;
						switch (index % 7) {
						case 0:
							salt = 87;
							break;
						case 1:
							salt = 76;
							break;
						case 2:
							salt = 53;
							break;
						case 3:
							salt = 20;
							break;
						case 4:
							salt = 61;
							break;
						case 5:
							salt = 97;
							break;
						default:
							salt = 91;
							break;
						}
						target[position] = (char) (c ^ (mask ^ salt));
						index++;
						if (bufferKey != 0) {
							checkEnd = 1;
							break;
						}
						mask = bufferKey;
						target = buffer;
						position = bufferKey;
					}
				}
			}
		}
	}
}
