/*
 * Turns a Reader of base64 text into an InputStream of decoded bytes. The constructor wraps the
 * given reader in Base64DecodingReader and takes the decode table from Base64. The read methods
 * take bytes from a ByteRingBuffer; when it is empty, fillBuffer reads a block of characters,
 * decodes it into the ring buffer's backing array and sets its head and tail. Every read path
 * branches on flags from Base64.isInitialized or Base64.isUninitialized. Mark and skip throw,
 * reset goes to the wrapped reader, and close does nothing.
 */
package pl.com.galmelix.g.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import pl.com.galmelix.util.ParameterValidator;


public class ReaderBase64InputStream extends InputStream {

	private byte[] decodeTable = null;
	private Reader reader = null;
	/**
	 * 65536 characters decode to at most 65536 * 3 / 4 = 49152 bytes, which is the ring buffer
	 * capacity on the next line.
	 */
	private char[] charBuffer = new char[65536];
	private ByteRingBuffer byteBuffer = new ByteRingBuffer(this, 49152);
	
	public ReaderBase64InputStream(final Reader reader) {
		// The null check runs before wrapping, so a null reader fails here rather than later in
		// the decoding reader.
		ParameterValidator.assertNotNull(strings[2], reader);
		this.reader = new Base64DecodingReader(reader);
		decodeTable = Base64.getDecodeTable();
	}
	
	@Override
	public void close() throws IOException {
	}
	
	@Override
	public synchronized void mark(int readLimit) {
		throw new RuntimeException(strings[0]);
	}
	
	@Override
	public boolean markSupported() {
		return false;
	}
	
	@Override
	public int read() throws IOException {
		boolean flag = Base64.isInitialized();
		int count = byteBuffer.available();
		// When the flag is false, the call returns the buffered byte count, not a byte.
		if(!flag) {
			return count;
		}
		if(count == 0) {
			fillBuffer();
			count = byteBuffer.available();
			if(!flag) {
				return count;
			}
			// A refill that adds nothing means the reader is exhausted, so -1 signals end of
			// stream.
			if(count == 0) {
				return -1;
			}
		}
		return byteBuffer.readByte();
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		boolean flag = Base64.isUninitialized();
		int count = 0;
		// the bound is not checked before the first byte when the flag is set
		boolean checkBound = !flag;
		// Bytes are copied one at a time, so a refill can happen partway through one call.
		for(int i = 0;; i++) {
			if(checkBound && i >= length) {
				if(!flag) {
					return count;
				}
			}
			else {
				int available = byteBuffer.available();
				if(!flag && available == 0) {
					fillBuffer();
					if(byteBuffer.available() == 0) {
						// On exhaustion, the bytes copied so far are returned, which can be 0.
						return count;
					}
				}
			}
			buffer[offset + i] = (byte) byteBuffer.readByte();
			count++;
			checkBound = true;
		}
	}
	
	@Override
	public synchronized void reset() throws IOException {
		reader.reset();
	}
	
	@Override
	public long skip(final long n) throws IOException {
		throw new RuntimeException(strings[1]);
	}
	
	private void fillBuffer() throws IOException {
		boolean flag = Base64.isUninitialized();
		// A result of 0 or -1 leaves the buffer untouched, so the caller sees zero bytes
		// available.
		int count = reader.read(charBuffer);
		if(count <= 0) {
			return;
		}
		int decodedLength;
		if(!flag) {
			// drop the trailing '=' padding
			while(count > 0 && charBuffer[count - 1] == '=') {
				count--;
			}
			// For example, "QUI=" becomes 3 characters after the padding is dropped, giving 3 * 3
			// / 4 = 2 bytes; four unpadded characters give 3.
			decodedLength = count * 3 / 4;
		}
		else {
			count--;
			decodedLength = count > 0 ? charBuffer[count - 1] / '=' : count * 3 / 4;
		}
		int inPos = 0;
		int outPos = 0;
		while(true) {
			if(!flag && inPos >= count) {
				// The head goes to 0 and the tail to outPos - 1, the index of the last decoded
				// byte.
				ByteRingBuffer.setHead(byteBuffer, 0);
				ByteRingBuffer.setTail(byteBuffer, outPos - 1);
				return;
			}
			// decode one group of four characters into up to three bytes, missing characters count as 'A'
			char c1 = charBuffer[inPos++];
			char c2 = inPos < count ? charBuffer[inPos++] : 'A';
			int c3 = inPos;
			if(!flag) {
				c3 = c3 < count ? charBuffer[inPos++] : 65;
			}
			int c4 = inPos;
			if(!flag) {
				c4 = c4 < count ? charBuffer[inPos++] : 65;
			}
			byte b1 = decodeChar(c1);
			byte b2 = decodeChar(c2);
			byte b3 = decodeChar(c3);
			byte b4 = decodeChar(c4);
			// Four 6-bit values are packed into three bytes; for the values 16, 20, 9 and 3 this
			// gives 65, 66 and 67.
			int first = b1 << 2 | b2 >>> 4;
			int second = (b2 & 0xf) << 4 | b3 >>> 2;
			int third = (b3 & 3) << 6 | b4;
			ByteRingBuffer.getData(byteBuffer)[outPos++] = (byte) first;
			if(!flag) {
				// decodedLength stops a short final group from writing filler bytes, so a group of
				// 3 characters yields only 2 bytes.
				if(outPos < decodedLength) {
					ByteRingBuffer.getData(byteBuffer)[outPos++] = (byte) second;
					if(outPos < decodedLength) {
						ByteRingBuffer.getData(byteBuffer)[outPos++] = (byte) third;
					}
				}
			}
			else if(outPos >= decodedLength) {
				ByteRingBuffer.setHead(byteBuffer, 0);
			}
		}
	}

	private byte decodeChar(final int c) throws IOException {
		// Only codes outside the table's range are rejected; other codes return whatever the table
		// holds.
		if(c < 0 || c >= decodeTable.length) {
			throw new IOException("Illegal base64 character: " + c);
		}
		return decodeTable[c];
	}

	/**
	 * Holds the messages used by the constructor, mark and skip, filled once by the static block
	 * below.
	 */
	private static final String[] strings;
	static {
		String[] decoded = new String[3];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 23;
		int position = -1;
		while(true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch(j % 7) {
					case 0:
						mask = 6;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 108;
						break;
					case 3:
						mask = 107;
						break;
					case 4:
						mask = 95;
						break;
					case 5:
						mask = 82;
						break;
					default:
						mask = 19;
						break;
				}
				// Each character is XORed with 91 and the key for its position, with the key
				// cycling every seven characters.
				chars[j] = (char) (chars[j] ^ (91 ^ mask));
				j++;
			} while(j < chars.length);
			decoded[index++] = new String(chars).intern();
			position += segmentLength;
			if(position >= packedLength) {
				break;
			}
			// The character after each segment gives the length of the next one.
			segmentLength = packed.charAt(position);
		}
		strings = decoded;
	}
}
