package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class Envelope implements org.mozilla.jss.asn1.ASN1Value {
	public static final Tag tag;
	private SEQUENCE elements;
	private SEQUENCE header;
	private KeyBlock keyBlock;
	private ParamBlock paramBlock;

	@Override
	public Tag getTag() {
		return tag;
	}

	public SEQUENCE getElements() {
		return elements;
	}

	public SEQUENCE getHeader() {
		return header;
	}

	public KeyBlock getKeyBlock() {
		return keyBlock;
	}

	public ParamBlock getParamBlock() {
		return paramBlock;
	}

	public Envelope(SEQUENCE header, KeyBlock keyBlock, ParamBlock paramBlock) {
		int[] states = WrappedSequence.getStates();
		elements = new SEQUENCE();
		this.header = header;
		if (null != states) {
			if (header != null) {
				elements.addElement(header);
			}
			this.keyBlock = keyBlock;
		}
		if (null != states) {
			if (this.keyBlock != null) {
				elements.addElement(new Tag(0L), keyBlock);
			}
			this.paramBlock = paramBlock;
		}
		if (null != states) {
			if (this.paramBlock == null)
				return;
		}
		elements.addElement(new Tag(1L), paramBlock);
	}

	@Override
	public void encode(OutputStream outputStream) throws IOException {
		elements.encode(outputStream);
	}

	@Override
	public void encode(Tag tag, OutputStream stream) throws IOException {
		elements.encode(tag, stream);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int[] states = WrappedSequence.getStates();
		sb.append(getClass().getName()).append(strings[5]);
		if (null != states) {
			if (this.header != null) {
				sb.append(strings[6]).append(header)
						.append(strings[2]);
			}
		}
		if (null != states) {
			if (keyBlock != null) {
				sb.append(strings[1]).append(keyBlock)
						.append(strings[4]);
			}
		}
		if (paramBlock != null) {
			sb.append(strings[3]).append(paramBlock);
		}
		sb.append(strings[0]);
		return sb.toString();
	}
	private static final String[] strings;
	// Decodes the string table used by toString.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0002';
		int offset = -1;
		outer: while (true) {
			int key = 119;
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
								chunkLength = '\u0004';
								offset = -1;
								break;
							}
							key = 114;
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
							salt = 16;
							break;
						case 1:
							salt = 71;
							break;
						case 2:
							salt = 36;
							break;
						case 3:
							salt = 55;
							break;
						case 4:
							salt = 91;
							break;
						case 5:
							salt = 49;
							break;
						default:
							salt = 119;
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
