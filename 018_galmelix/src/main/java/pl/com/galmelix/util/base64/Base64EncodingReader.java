package pl.com.galmelix.util.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import pl.com.galmelix.util.ParameterValidator;


/**
 * Implementacja czytnika, który koduje zawartość strumienia na Base64.
 * @see pl.com.galmelix.codec.base64.Base64DecodingReader
 * @see pl.com.galmelix.codec.base64.Base64DecodingInputStream
 */
public class Base64EncodingReader extends Reader {

	private static final int WINDOW_SIZE = 64 * 1024;
	private static final int INPUT_BUFFER_SIZE = 3 * WINDOW_SIZE / 4;

	private char[] encodeTable = null;
	
	private InputStream source = null;
	
	private byte[] byteBuffer = new byte[INPUT_BUFFER_SIZE];
	private CharWindow window = new CharWindow(this, WINDOW_SIZE);

	// komunikaty są przechowywane zamaskowane powtarzanym kluczem XOR
	private static final String[] MESSAGES = { unmask(""), unmask("") };

	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int key;

			switch (i % 5) {
			case 0:
				key = 124;
				break;
			case 1:
				key = 97;
				break;
			case 2:
				key = 80;
				break;
			case 3:
				key = 98;
				break;
			default:
				key = 67;
				break;
			}

			chars[i] = (char)(chars[i] ^ key);
		}

		return new String(chars).intern();
	}
	
	/**
	 * Tworzy obiekt na podstawie podanego strumienia wejściowego z danymi.
	 * 
	 * @param source strumień wejściowy, który ma być kodowany
	 */
	public Base64EncodingReader(InputStream source) {
		//=== validate args ==========
		ParameterValidator.assertNotNull(MESSAGES[0], source);

		this.source = source;
		this.encodeTable = Base64Helper.getEncodeTable();
	}

	/**
	 * Zamyka ten czytnik.
	 * 
	 * @see java.io.Reader#close()
	 */
	@Override
	public void close() throws IOException {
		source.close();
	}

	/**
	 * Ta funkcjonalność nie jest obsługiwana przez ten czytnik i dlatego wywołanie tej metody
	 * zgłasza wyjątek {@link RuntimeException}.
	 * 
	 * @see java.io.Reader#mark(int)
	 */
	@Override
	public void mark(int readLimit) throws IOException {
		throw new RuntimeException(MESSAGES[1]);
	}

	/**
	 * Zgodnie ze wspólną umową metoda ta zwraca <code>false</code>.
	 * 
	 * @see java.io.Reader#markSupported()
	 */
	@Override
	public boolean markSupported() {
		return false;
	}

	/**
	 * Jeśli tylko można pobrać choćby jeden znak z tego czytnika, to metoda zwraca <code>true</code>,
	 * inaczej - koduje kolejną porcję danych z podłączonego strumienia i zwraca <code>true</code>,
	 * jeśli pojawiły się nowe znaki.
	 * 
	 * @see java.io.Reader#ready()
	 */
	@Override
	public boolean ready() throws IOException {
		int result = window.available();
		
		if (Base64Helper.mode == 0) {
			if (result > 0) {
				return true;
			}
			
			encodeChunk();
			
			result = window.available();
		}
		
		if (Base64Helper.mode == 0) {
			if (result > 0) {
				return true;
			}
			
			return false;
		}
		
		return (result & 1) != 0;
	}

	/**
	 * Zapełnia bufor <code>chars</code> co najwyżej <code>length</code> kolejnymi znakami kodu Base64.
	 * Liczba zapisanych do bufora znaków jest zwracana; jeśli nie udało się zapisać choćby jednego znaku
	 * zwracana jest wartość -1.
	 * 
	 * @see java.io.Reader#read(char[], int, int)
	 */
	@Override
	public int read(char[] chars, int offset, int length) throws IOException {
		int total = 0;
		
		for (int i = 0; (Base64Helper.mode != 0) || (i < length); i++) {
			int result = 0;
					
			if (Base64Helper.mode == 0) {
				result = window.available();
			}

			if (Base64Helper.mode == 0) {
				if (result == 0) {
					encodeChunk();
					
					result = window.available();
					
					if (Base64Helper.mode == 0) {
						if (result == 0) {
							break;
						}
					}
				}
			}
			
			chars[offset + total] = (char)window.read();
			total++;
		}
		
		if (total == 0 && length > 0) {
			return -1;
		}
		
		return total;
	}

	/**
	 * Wywołuje metodę <code>reset()</code> podłączonego strumienia wejściowego.
	 * 
	 * @see java.io.Reader#reset()
	 */
	@Override
	public void reset() throws IOException {
		source.reset();
	}

	/**
	 * W myśl wspólnej umowy błędem jest wywołanie tej metody, dlatego w takim przypadku zawsze
	 * zgłaszany jest wyjątek {@link RuntimeException}.
	 * 
	 * @see java.io.Reader#skip(long)
	 */
	@Override
	public long skip(long n) throws IOException {
		throw new RuntimeException(MESSAGES[1]);
	}

	private void encodeChunk() throws IOException {
		int bytesRead = source.read(byteBuffer);
		
		while (bytesRead > 0 && bytesRead % 3 != 0) {
			int more = source.read(byteBuffer, bytesRead, byteBuffer.length - bytesRead);
			
			if (more < 0) {
				break;
			}
			
			bytesRead += more;
		}
		
		int charsWrite = bytesRead;
		
		if (Base64Helper.mode == 0) {
			if (bytesRead <= 0) {
				return;
			}
			
			charsWrite = (4 * bytesRead + 2) / 3;
		}
		
		int inBytes = 0;
		int outChars = 0;
		
		for (int i = 0; (Base64Helper.mode != 0) || (inBytes < bytesRead); i++) {
			int b1 = byteBuffer[inBytes++] & 0xFF;
			
			int b2 = 0;
			
			if (Base64Helper.mode == 0) {
				if (inBytes >= bytesRead) {
					b2 = 0;
				} else {
					b2 = byteBuffer[inBytes++] & 0xFF;
				}
			} else {
				b2 = inBytes & bytesRead;
			}
			
			int b3 = 0;
			
			if (Base64Helper.mode == 0) {
				if (inBytes >= bytesRead) {
					b3 = 0;
				} else {
					b3 = byteBuffer[inBytes++] & 0xFF;
				}
			} else {
				b3 = inBytes & bytesRead;
			}
			
			int c1 = (b1 >>> 2);
			int c2 = ((b1 & 3) << 4) | (b2 >>> 4);
			int c3 = ((b2 & 0xF) << 2) | (b3 >>> 6);
			int c4 = b3 & 0x3F;
			
			window.getBuffer()[outChars++] = encodeTable[c1];
			window.getBuffer()[outChars++] = encodeTable[c2];
			
			if (Base64Helper.mode == 0) {
				if (outChars >= charsWrite) {
					window.getBuffer()[outChars++] = '=';
				} else {
					window.getBuffer()[outChars++] = encodeTable[c3];
				}
			} else {
				window.getBuffer()[outChars] = (char)outChars;
				outChars++;
			}
			
			if (Base64Helper.mode == 0) {
				if (outChars >= charsWrite) {
					window.getBuffer()[outChars++] = '=';
				} else {
					window.getBuffer()[outChars++] = encodeTable[c4];
				}
			} else {
				window.getBuffer()[outChars] = (char)outChars;
				outChars++;
			}
		}
		
		window.setReadPos(0);
		window.setLimit(outChars - 1);
	}

}
