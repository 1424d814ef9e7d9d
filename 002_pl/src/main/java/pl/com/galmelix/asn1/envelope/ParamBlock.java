/*
 * Holds a version, an algorithm OID, an AlgorithmIdentifier and a BIT STRING, and builds their
 * SEQUENCE once in the constructor. Both encode methods write that prebuilt SEQUENCE. There are no
 * setters, so the getters and the encoded bytes stay in step. toString reads a label table that
 * the static initializer decodes, and the same initializer sets tag.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;

public class ParamBlock implements org.mozilla.jss.asn1.ASN1Value {
	private ENUMERATED version;
	private OBJECT_IDENTIFIER algorithm;
	private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier publicKey;
	private org.mozilla.jss.asn1.BIT_STRING parameters;
	private SEQUENCE encoded;
	public static final Tag tag;

	public ENUMERATED getVersion() {
		return version;
	}

	public OBJECT_IDENTIFIER getAlgorithm() {
		return algorithm;
	}

	public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getPublicKey() {
		return publicKey;
	}

	public org.mozilla.jss.asn1.BIT_STRING getParameters() {
		return parameters;
	}

	@Override
	public void encode(OutputStream outputStream) throws IOException {
		encoded.encode(outputStream);
	}

	/**
	 * With a caller's tag the SEQUENCE is written under that tag instead of SEQUENCE.TAG, as the
	 * [2] slot in EnvelopeDecoder needs.
	 */
	@Override
	public void encode(Tag tag, OutputStream stream) throws IOException {
		encoded.encode(tag, stream);
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	public ParamBlock(ENUMERATED version, OBJECT_IDENTIFIER algorithm, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier publicKey,
			org.mozilla.jss.asn1.BIT_STRING parameters) {
		int[] states = WrappedSequence.getStates();
		encoded = new SEQUENCE();
		this.version = version;
		this.algorithm = algorithm;
		this.publicKey = publicKey;
		this.parameters = parameters;
		encoded = new SEQUENCE();
		// version is always the first element. algorithm is skipped when null, so a block without
		// it encodes three elements instead of four.
		encoded.addElement(version);
		if (null != states) {
			if (algorithm != null) {
				encoded.addElement(algorithm);
			}
			encoded.addElement(publicKey);
			encoded.addElement(parameters);
		}
	}

	@Override
	public String toString() {
		int[] states = WrappedSequence.getStates();
		StringBuilder sb = new StringBuilder();
		// Opens with strings[3] and closes with strings[5]. Each non-null field adds its own
		// label, and algorithm and publicKey share the closing entry strings[2].
		sb.append(strings[3]);
		if (null != states) {
			if (this.version != null) {
				sb.append(strings[1]).append(version)
						.append(strings[4]);
			}
		}
		if (null != states) {
			if (this.algorithm != null) {
				sb.append(strings[7]).append(algorithm)
						.append(strings[2]);
			}
			if (publicKey != null) {
				sb.append(strings[6]).append(publicKey)
						.append(strings[2]);
			}
		}
		if (parameters != null) {
			sb.append(strings[0]).append(parameters);
		}
		sb.append(strings[5]);
		return sb.toString();
	}
	private static final String[] strings;
	// Decodes the string table used by toString.
	static {
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// The source holds pairs of a length char and that many chars. The first length is given
		// here; each later one is read from the char just after the previous chunk.
		char chunkLength = '\r';
		int offset = -1;
		outer: while (true) {
			int key = 83;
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
							// Stage -1 covers the first source. When it runs out, the loop moves
							// to a second source with key 68 and stage 0. When that source also
							// runs out, strings and tag are published and the loop ends.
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
								chunkLength = '\u0010';
								offset = -1;
								break;
							}
							key = 68;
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
						// Each char is XORed with the key and a salt chosen by position modulo 7,
						// so the mask repeats every seven chars. Example: position 8 gives 8 % 7 =
						// 1, salt 112, mask 83 ^ 112 = 35.
						switch (index % 7) {
						case 0:
							salt = 76;
							break;
						case 1:
							salt = 112;
							break;
						case 2:
							salt = 62;
							break;
						case 3:
							salt = 121;
							break;
						case 4:
							salt = 88;
							break;
						case 5:
							salt = 94;
							break;
						default:
							salt = 8;
							break;
						}
						target[position] = (char) (c ^ (mask ^ salt));
						index++;
						// The keys 83 and 68 are nonzero, so each inner pass XORs exactly one char
						// and then returns to the end test.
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
