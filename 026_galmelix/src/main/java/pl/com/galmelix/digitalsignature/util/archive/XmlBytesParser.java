/*
 * Turns a byte array holding XML into a list of formatted lines, using a PrettyXmlWriter as the
 * SAX handler. parse first extracts a marked fragment as text and hands it to the writer, then
 * parses the raw bytes. If that throws or yields null, it decodes the bytes to a string,
 * re-encodes them with the encoding name found in that text, and parses once more. The constants
 * used for the parser property, charset and encoding lookup are filled once by the static
 * initializer.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlFactories;

/**
 * Klasa ustala, czy drzewo XML musi być sformatowane. Jeśli tak, to formatuje
 * je i zwraca opakowane w {@link List} gotowe linie.
 */
class XmlBytesParser extends XmlListParser {

	public XmlBytesParser() {
	}
	
	/**
	 * Metoda ustala, czy w podanej tablicy bajtów występuje drzewo DOM w XML.
	 * Jeśli tak, to zwracana jest lista linii, gotowych do wyświetlenia w JList,
	 * zawierających formatowanie XML. Jeśli obie próby przetworzenia danych
	 * zakończą się wyjątkiem, rzucany jest {@link IllegalArgumentException}.
	 * 
	 * @param byteArray
	 *  tablica bajtów z danymi.
	 * @return
	 *  lista linii po sformatowaniu XML.
	 */
	public List parse(byte[] byteArray) {
		
		List ret;
		
		// The fragment is null when no marker pair is found; both attempts pass it to the writer
		// as is.
		String xml = this.extractXml(byteArray);
		
		// pierwsza próba
        try {
			
            PrettyXmlWriter pxw = new PrettyXmlWriter(XmlBytesParser.this);
            pxw.setText(xml);
			
            SAXParser spf = XmlFactories.getSAXParserFactory().newSAXParser();
			// The same writer object is both the property value and the content handler.
			spf.setProperty(constants[0], pxw);
			spf.parse(new ByteArrayInputStream(byteArray), pxw);
			ret = pxw.getResult();
		} catch (Exception e) {
			// Any failure, including parser creation, leads to the second attempt, as does a null
			// result from getResult.
			ret = null;
		}
		
		// druga (i ostatnia) próba
		if (ret == null) {
			String str = StringUtil.toString(byteArray);
			String encoding = this.extractEncodingName(str);
			try {
				PrettyXmlWriter pxw = new PrettyXmlWriter(XmlBytesParser.this);
				pxw.setText(xml);
				SAXParser spf = XmlFactories.getSAXParserFactory().newSAXParser();
				spf.setProperty(constants[2], pxw);
			
				// With a found encoding name the string is re-encoded with it; otherwise the
				// platform default charset is used.
				if (encoding != null) {
					spf.parse(new ByteArrayInputStream(str.getBytes(encoding)), pxw);
				} else {
					spf.parse(new ByteArrayInputStream(str.getBytes()), pxw);
				}
	
				ret = pxw.getResult();
			} catch (Exception e) {
				throw new IllegalArgumentException();
			}
		}
		
		return ret;
	}
	
	private String extractXml(byte[] byteArray) {
		
		String result = null;
		
		try {			
			// The first marker pair is tried; if either marker is missing, a second pair is tried,
			// and null is returned if that also fails.
			int posOpen = ByteArrayUtil.search(byteArray, new byte[] {});
			int posClose = ByteArrayUtil.search(byteArray, new byte[] {});
			
			if ((posOpen < 0) || (posClose <= 0)) {
				posOpen = ByteArrayUtil.search(byteArray, new byte[] {});
				posClose = ByteArrayUtil.search(byteArray, new byte[] {});
				
				if ((posOpen < 0) || (posClose <= 0)) {
					return null;
				}

				// This slice runs from posOpen to three bytes past posClose, gets one zero byte in
				// front, and is decoded with the charset named by constants[1]; posOpen 4 and
				// posClose 20 give 19 bytes, then 20 with the prefix.
				byte[] bytes = ByteArrayUtil.sum(new byte[] { 0 }, ByteArrayUtil.getArray(byteArray, posOpen, posClose - posOpen + 3));
				result = new String(bytes, constants[1]);
			} else {
				// This slice runs from posOpen to two bytes past posClose and uses the default
				// charset; posOpen 0 and posClose 10 give 12 bytes.
				byte[] bytes = ByteArrayUtil.getArray(byteArray, posOpen, posClose - posOpen + 2);
				result = new String(bytes);
			}
		} catch (Exception e) {
			// Any exception, such as an unsupported charset name, yields null.
			result = null;
		}
		
		return result;
	}
	
	private String extractEncodingName(String line) {
		
		String ret = null;
		
		try {
			// Takes the text between two delimiters after constants[3]; when the bounds are bad,
			// substring throws and null is returned.
			int posOpen = line.indexOf("", line.indexOf(constants[3])) + 1;
			int posClose = line.indexOf("", posOpen + 1);		
			ret = line.substring(posOpen, posClose);
		} catch (Exception e) {
			// brak nazwy kodowania
		}
		
		return ret;
	}
	
	private static final String[] constants;
	
	// odtworzenie zaszyfrowanych stałych tekstowych
	static {
		// Each part's length is read from the char before it. Every char is XORed with key ^ mask,
		// where the mask is one of seven values chosen by index % 7. The result is interned into
		// the next slot, with key 10 on the first run and 56 on the second.
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '-';
		int pos = -1;
		outer: while (true) {
			int key = 10;
			pos++;
			String part = packed.substring(pos, pos + partLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = part.toCharArray();
				int limit = chars.length;
				int index = 0;
				int currentKey = key;
				int checkLimit;
				if (limit <= 1) {
					checkLimit = 0;
				} else {
					checkLimit = 1;
				}
				while (true) {
					if (checkLimit != 0) {
						if (limit <= index) {
							String value = new String(chars).intern();
							switch (currentMode) {
								case 0:
									decoded[count++] = value;
									if ((pos += partLength) < packedLength) {
										partLength = packed.charAt(pos);
										break;
									}
									constants = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += partLength) < packedLength) {
										partLength = packed.charAt(pos);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									partLength = '-';
									pos = -1;
									break;
							}
							key = 56;
							pos++;
							part = packed.substring(pos, pos + partLength);
							mode = 0;
							break;
						}
						checkLimit = 0;
						continue;
					}
					int charKey = currentKey;
					int charIndex = index;
					while (true) {
						char ch = chars[charIndex];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 78;
								break;
							case 1:
								mask = 110;
								break;
							case 2:
								mask = 42;
								break;
							case 3:
								mask = 48;
								break;
							case 4:
								mask = 57;
								break;
							case 5:
								mask = 123;
								break;
							default:
								mask = 55;
								break;
						}
						chars[charIndex] = (char) (ch ^ (charKey ^ mask));
						index++;
						if (currentKey != 0) {
							checkLimit = 1;
							break;
						}
						charKey = currentKey;
						charIndex = currentKey;
					}
				}
			}
		}
	}
}
