/*
 * Holds two AlgorithmIdentifiers and two INTEGERs and encodes them as one SEQUENCE built in the
 * constructor. The setters change only what the getters return; encoding always uses the body
 * captured at construction. main reads one file, writes an encoded AlgorithmIdentifier to another,
 * tries to decode the first file with QuadDecoder, prints a string and exits. A static block
 * rebuilds the four strings main uses and sets the tag.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class QuadMessage implements org.mozilla.jss.asn1.ASN1Value {
	private AlgorithmIdentifier firstPart;
	private AlgorithmIdentifier secondPart;
	private org.mozilla.jss.asn1.INTEGER thirdPart;
	private org.mozilla.jss.asn1.INTEGER fourthPart;
	private org.mozilla.jss.asn1.SEQUENCE body;
	/**
	 * Not final and package-visible; QuadDecoder reads it for tag matching, so both classes see
	 * any change.
	 */
	static org.mozilla.jss.asn1.Tag tag;
	/**
	 * In main, index 0 is printed, 1 is the input file, 2 is the output file and 3 is the text
	 * given to OBJECT_IDENTIFIER.
	 */
	private static final String[] strings;

	public AlgorithmIdentifier getFirstPart() {
		return this.firstPart;
	}

	public void setFirstPart(AlgorithmIdentifier firstPart) {
		this.firstPart = firstPart;
	}

	public AlgorithmIdentifier getSecondPart() {
		return this.secondPart;
	}

	public void setSecondPart(AlgorithmIdentifier secondPart) {
		this.secondPart = secondPart;
	}

	public org.mozilla.jss.asn1.INTEGER getThirdPart() {
		return this.thirdPart;
	}

	public void setThirdPart(org.mozilla.jss.asn1.INTEGER thirdPart) {
		this.thirdPart = thirdPart;
	}

	public org.mozilla.jss.asn1.INTEGER getFourthPart() {
		return this.fourthPart;
	}

	public void setFourthPart(org.mozilla.jss.asn1.INTEGER fourthPart) {
		this.fourthPart = fourthPart;
	}

	/**
	 * All four values go into the body in this order, and a null fourthPart is added as it is.
	 */
	public QuadMessage(AlgorithmIdentifier firstPart, AlgorithmIdentifier secondPart, org.mozilla.jss.asn1.INTEGER thirdPart, org.mozilla.jss.asn1.INTEGER fourthPart) {
		this.body = new org.mozilla.jss.asn1.SEQUENCE();
		this.firstPart = firstPart;
		this.secondPart = secondPart;
		this.thirdPart = thirdPart;
		this.fourthPart = fourthPart;
		this.body.addElement(firstPart);
		this.body.addElement(secondPart);
		this.body.addElement(thirdPart);
		this.body.addElement(fourthPart);
	}

	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return QuadMessage.tag;
	}

	@Override
	public void encode(final OutputStream outputStream) throws IOException {
		// Delegates with the class tag, so the default encoding carries the universal SEQUENCE
		// tag.
		this.encode(QuadMessage.tag, outputStream);
	}

	@Override
	public void encode(final org.mozilla.jss.asn1.Tag tag, final OutputStream outputStream)
			throws IOException {
		this.body.encode(tag, outputStream);
	}

	/**
	 * The exit status is 0 whether or not decoding succeeds; a decoding failure only prints its
	 * stack trace.
	 */
	public static void main(final String[] array) throws Exception {
		final byte[] readFromFile = DataReader.readFromFile(QuadMessage.strings[1]);
		final AlgorithmIdentifier identifier = new AlgorithmIdentifier(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(QuadMessage.strings[3]));
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		identifier.encode(byteArrayOutputStream);
		DataWriter.writeData(QuadMessage.strings[2], byteArrayOutputStream.toByteArray());
		try {
			// The decoded result is not used further; the call only shows whether the file's bytes
			// parse with QuadDecoder.
			final QuadMessage quadMessage = (QuadMessage)org.mozilla.jss.asn1.ASN1Util.decode(new QuadDecoder(), readFromFile);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println(QuadMessage.strings[0]);
		System.exit(0);
	}

	static {
		// decodes the string constants: every chunk is XOR-ed with a key and a position-dependent mask
		final String[] decoded = new String[4];
		// Continues across the two blocks, so the first block's strings take the lowest indices.
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 7;
		int position = -1;
		int key = 10;
		boolean secondBlock = false;
		while (true) {
			position++;
			final char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: {
					mask = 24;
					break;
				}
				case 1: {
					mask = 84;
					break;
				}
				case 2: {
					mask = 27;
					break;
				}
				case 3: {
					mask = 100;
					break;
				}
				case 4: {
					mask = 50;
					break;
				}
				case 5: {
					mask = 16;
					break;
				}
				default: {
					mask = 96;
					break;
				}
				}
				// The XOR value depends on the key and on index % 7, so a chunk's characters cycle
				// through seven masks.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				++index;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// For a first chunk of 7, the chunk covers indices 0 to 6; position becomes 7,
			// charAt(7) is the next length L, and the following pass reads from index 8.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// the remaining constants come from a second block with its own key
			data = "";
			dataLength = "".length();
			// The second block restarts at position -1 with its own first length (13) and key
			// (32).
			chunkLength = 13;
			position = -1;
			key = 32;
			secondBlock = true;
		}
		strings = decoded;
		// Set at class load, after the strings, before QuadDecoder can read it.
		tag = org.mozilla.jss.asn1.SEQUENCE.TAG;
	}
}
