/*
 * Turns Base64 text from a Reader into a stream of decoded bytes. The constructor wraps the given
 * reader in a Base64DecodingReader, so decodeChunk receives only characters that filter accepts.
 * Each call to decodeChunk reads up to 65536 of those characters into charBuffer. It decodes them
 * into the shared ByteWindow and resets the window's read position and limit. Both read methods
 * drain the window first and call decodeChunk only when it is empty. A window that is still empty
 * after a refill is treated as end of stream.
 */
package pl.com.galmelix.util.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import pl.com.galmelix.util.ParameterValidator;


public class Base64DecodingInputStream extends InputStream {

	private final static int CHUNK_SIZE = 64 * 1024;
	/**
	 * Four Base64 characters yield three bytes, so a full chunk of 65536 characters decodes to at
	 * most 49152 bytes and fits the window.
	 */
	private final static int WINDOW_SIZE = 3 * CHUNK_SIZE / 4;

	private byte[] decodeTable = null;
	
	private Reader source = null;
	
	private char[] charBuffer = new char[CHUNK_SIZE];
	private ByteWindow window = new ByteWindow(this, WINDOW_SIZE);

	// messages are kept masked with a repeating five-value XOR key
	private static final String[] MESSAGES = { unmask(""), unmask("") };

	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int key;

			switch (i % 5) {
			case 0:
				key = 94;
				break;
			case 1:
				key = 11;
				break;
			case 2:
				key = 28;
				break;
			case 3:
				key = 27;
				break;
			default:
				key = 94;
				break;
			}

			chars[i] = (char)(chars[i] ^ key);
		}

		return new String(chars).intern();
	}
	
	public Base64DecodingInputStream(Reader source) {
		//=== validate args ==========
		ParameterValidator.assertNotNull(MESSAGES[1], source);

		// Decoding reads through the filtering reader, so characters it rejects never reach
		// charBuffer.
		this.source = new Base64DecodingReader(source);
		this.decodeTable = Base64Helper.getDecodeTable();
	}
	
	/**
	 * 
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException {
	}

	/**
	 * 
	 * @see java.io.InputStream#mark(int)
	 */
	@Override
	public synchronized void mark(int readLimit) {
		throw new RuntimeException(MESSAGES[0]);
	}

	/**
	 * 
	 * @see java.io.InputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {
		return false;
	}

	/**
	 * 
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		// The window is refilled only when exhausted; if it is still empty after decodeChunk, the
		// source has no more characters and -1 is returned.
		int value = window.available();
		
		if (Base64Helper.mode == 0) {
			if (value == 0) {
				decodeChunk();
				value = window.available();
				
				if (Base64Helper.mode == 0) {
					if (value == 0) {
						return -1;
					}
				}
			}
		}
		
		if (Base64Helper.mode == 0) {
			// Masking with 0xFF returns the byte as 0..255, so a decoded 0xFF is not mistaken for
			// the -1 end marker.
			value = window.read() & 0xFF;
		}
		
		return value;
	}

	/**
	 * 
	 * @see java.io.InputStream#read(byte[])
	 */
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	/**
	 * 
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// Copies one byte per iteration and refills between chunks. A request for zero bytes
		// returns 0, while reaching end of stream before any byte is copied returns -1.
		int total = 0;

		for (int i = 0; i < length; i++) {
			int value = 0;
			
			if (Base64Helper.mode == 0) {
				value = window.available();
			}
			
			if (Base64Helper.mode == 0) {
				if (value == 0) {
					decodeChunk();
					
					value = window.available();
					
					if (Base64Helper.mode == 0) {
						if (value == 0) {
							break;
						}
					}
				}
			}
			
			buffer[offset + total] = (byte)window.read();
			
			total++;
		}
		
		if (total == 0 && length > 0) {
			return -1;
		}
		
		return total;
	}

	/**
	 * 
	 * @see java.io.InputStream#reset()
	 */
	@Override
	public synchronized void reset() throws IOException {
		// Delegates to the wrapped Base64DecodingReader; bytes already decoded into the window are
		// left in place.
		source.reset();
	}

	/**
	 * 
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(long n) throws IOException {
		throw new RuntimeException(MESSAGES[0]);
	}

	private void decodeChunk() throws IOException {
		int charsRead = source.read(charBuffer);
		
		// When the source returns nothing, the window is left untouched, so it stays empty and
		// callers report end of stream.
		if (charsRead <= 0) {
			return;
		}
		
		while (true) {
			int bytes = 0;
			
			if (Base64Helper.mode == 0) {
				// drop trailing padding characters
				if (charsRead > 0) {
					// Each trailing '=' is removed and the loop restarts, so "TWE=" shrinks to
					// three characters before the byte count is computed.
					if (charBuffer[charsRead - 1] == '=') {
						--charsRead;
						continue;
					}
				}
				
				// The byte count is charsRead * 3 / 4 rounded down: a final group of three
				// characters gives 2 bytes, and a group of two gives 1.
				bytes = charsRead * 3;
			}
			
			bytes /= 4;
			
			int inChars = 0;
			int outBytes = 0;
			
			for (; Base64Helper.mode != 0 || inChars < charsRead; inChars += 4) {
				char c1 = charBuffer[inChars + 0];
				char c2 = charBuffer[inChars + 1];
				// Missing third and fourth characters of a final partial group default to 'A';
				// their bits land only in bytes beyond the computed count, which are not written.
				char c3 = 'A';
				char c4 = 'A';
				
				if (Base64Helper.mode == 0) {
					if (inChars + 2 < charsRead) {
						c3 = charBuffer[inChars + 2];
					}
					
					if (inChars + 3 < charsRead) {
						c4 = charBuffer[inChars + 3];
					}
				}
				
				byte b1 = decodeTable[c1];
				byte b2 = decodeTable[c2];
				byte b3 = decodeTable[c3];
				byte b4 = decodeTable[c4];
				
				// Each character carries six bits: o1 takes all of b1 and the top two bits of b2,
				// o2 the low four of b2 and top four of b3, and o3 the low two of b3 and all of
				// b4.
				byte o1 = (byte)((b1 << 2) | (b2 >>> 4));
				byte o2 = (byte)(((b2 & 0xF) << 4) | (b3 >>> 2));
				byte o3 = (byte)(((b3 & 0x3) << 6) | b4);
				
				window.getBuffer()[outBytes++] = o1;
				
				if (Base64Helper.mode == 0) {
					// o2 and o3 are written only while outBytes is below bytes, so for "TWE"
					// (bytes = 2) the group yields o1 and o2 only.
					if (outBytes < bytes) {
						window.getBuffer()[outBytes++] = o2;
					}
				}
				
				if (Base64Helper.mode == 0) {
					if (outBytes < bytes) {
						window.getBuffer()[outBytes++] = o3;
					}
				}
			}
			
			window.setReadPos(0);
			// limit holds the index of the last valid byte, so 2 decoded bytes give limit 1, and
			// ByteWindow.available() then reports 2.
			window.setLimit(outBytes - 1);
			break;
		}
	}
	
}
