/*
 * Filters text from a Reader, or from an InputStream, passing on only Base64 alphabet characters
 * and '='. read refills a CharCursor of 49152 characters from the source whenever it runs dry. It
 * then copies the accepted characters into the caller's buffer until the request is met or the
 * source ends.
 */
package pl.com.galmelix.util.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import pl.com.galmelix.util.ParameterValidator;


public class Base64DecodingReader extends Reader {

	private byte[] decodeTable = null;
	
	private Reader source = null;
	
	private CharCursor window = new CharCursor(this, 3 * 64 * 1024 / 4);

	// messages are kept masked with a repeating five-value XOR key
	private static final String[] MESSAGES = { unmask(""), unmask(""), unmask("") };

	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int key;

			switch (i % 5) {
			case 0:
				key = 29;
				break;
			case 1:
				key = 14;
				break;
			case 2:
				key = 26;
				break;
			case 3:
				key = 49;
				break;
			default:
				key = 48;
				break;
			}

			chars[i] = (char)(chars[i] ^ key);
		}

		return new String(chars).intern();
	}
	
	public Base64DecodingReader(InputStream source) {
		//=== validate args ==========
		ParameterValidator.assertNotNull(MESSAGES[0], source);
		
		// An InputStreamReader built without a charset uses the platform default, so byte input is
		// read as text in that encoding.
		this.source = new InputStreamReader(source);
		this.decodeTable = Base64Helper.getDecodeTable();
	}

	public Base64DecodingReader(Reader source) {
		//=== validate args ==========
		ParameterValidator.assertNotNull(MESSAGES[2], source);
		
		this.source = source;
		this.decodeTable = Base64Helper.getDecodeTable();
	}
	
	// accepts characters of the Base64 alphabet and the padding character '='
	private boolean isBase64Char(int c) {
		// Negative values, such as a -1 end marker, are rejected here. Values above 127 are
		// rejected before the table lookup, so decodeTable is only indexed at 0..127.
		boolean result = (c >= 0) ? true : Boolean.valueOf(false);
		
		if (Base64Helper.mode == 0) {
			if (result) {
				result = (c <= 127) ? true : Boolean.valueOf(false);
				
				if (Base64Helper.mode == 0) {
					if (!result) {
						return result;
					}
					
					// A non-negative table entry marks an alphabet character; otherwise only '='
					// is accepted.
					result = ((decodeTable[c]) >= 0) ? true : Boolean.valueOf(false);
					
					if (Base64Helper.mode == 0) {
						if (!result) {
							return c == '=';
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 
	 * @see java.io.Reader#close()
	 */
	@Override
	public void close() throws IOException {
		if (Base64Helper.mode == 0) {
			if (source == null) {
				return;
			}
		}
		
		source.close();
	}

	/**
	 * 
	 * @see java.io.Reader#mark(int)
	 */
	@Override
	public void mark(int readAheadLimit) throws IOException {
		throw new RuntimeException(MESSAGES[1]);
	}

	/**
	 * 
	 * @see java.io.Reader#markSupported()
	 */
	@Override
	public boolean markSupported() {
		return false;
	}

	/**
	 * 
	 * @see java.io.Reader#ready()
	 */
	@Override
	public boolean ready() throws IOException {
		// Reports only the source's readiness, not whether an accepted character is waiting.
		return source.ready();
	}

	/**
	 * 
	 * @see java.io.Reader#read(char[], int, int)
	 */
	@Override
	public int read(char[] buffer, int offset, int length) throws IOException {
		int total = 0;

		while (total < length) {
			if (window.remaining() <= 0) {
				// The limit is set to count - 1. A count of zero or less ends the call with the
				// characters gathered so far, or -1 if none were gathered.
				int count = source.read(CharCursor.getBuffer(window));
				CharCursor.setPosition(window, 0);
				CharCursor.setLimit(window, count - 1);
				
				if (count <= 0) {
					return (total > 0) ? total : -1;
				}
			}
			
			// characters outside the Base64 alphabet are skipped
			while (total < length && window.remaining() > 0) {
				// Rejected characters still consume input, so a refill holding only rejected
				// characters leaves total unchanged and the outer loop reads again.
				int c = window.read();
				
				if (isBase64Char(c)) {
					buffer[offset + total] = (char)c;
					total++;
				}
			}
		}
		
		return total;
	}

}
