/*
 * Holds a token, a signer, cookies and parameters, and encodes them as an XML fragment wrapped by
 * a caller-given key. The static mode, shared by every instance through setMode and getMode,
 * decides what encode writes. When computeMode() gives zero, encode writes the token attribute,
 * signer and parameters before the content; otherwise it writes only content and cookies. The two
 * strings encode uses come from a table decoded at class load.
 */
package pl.com.galmelix.xml.model.element;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.signing.FormField;
import pl.com.galmelix.xml.element2.Guard;
import pl.com.galmelix.xml.element2.Picture;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;

public abstract class AbstractRequest extends Guard {
	private String token = null;
	private FormField signer = null;
	private Picture cookies = null;
	private CanonicalizationMethod parameters = null;

	public CanonicalizationMethod getParameters() {
		return parameters;
	}

	public void setParameters(CanonicalizationMethod parameters) {
		this.parameters = parameters;
	}

	public FormField getSigner() {
		return signer;
	}

	public void setSigner(FormField signer) {
		this.signer = signer;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Picture getCookies() {
		return cookies;
	}

	public void setCookies(Picture cookies) {
		this.cookies = cookies;
	}

	public byte[] encode(String tab, String key, String tabInc, String format) {
		// A stored mode of 0 yields 56 and any other value yields 0. The default of 51 therefore
		// gives i = 0 and the full output.
		int i = computeMode();
		XmlWriter w = new XmlWriter(tabInc, format);
		w.writeIndented(tab + key);
		String key2 = strings[0];
		if (i == 0) {
			if (token != null) 
				w.writeAttribute(strings[1], token);
			w.writeBlankLine(true);
		}
		if (i == 0) {
		if (signer != null) {
			w.writeRawBytes(signer.encode(tab, tabInc+"", format));
		}
		}
		if (i == 0) {
		if (parameters != null) {
			w.writeRawBytes(parameters.encode(tab, tabInc+"", format));
		}
		}
		// Cookies follow content only in the nonzero mode. When content is null they are written
		// in either mode, so cookies must be non-null in those cases.
		if (content != null) {
			w.writeRawBytes(content.encode(tab, tabInc+"", format));
			if (i != 0) {
				w.writeRawBytes(cookies.encode(tab, tabInc+"", format));
			}
		} else {
			w.writeRawBytes(cookies.encode(tab, tabInc+"", format));
		}
		// The same key passed in is written again after all nested parts.
		w.writeOpenTag(tab + key);
		return w.getOutput();
	}
	
	/**
	 * Because this is static, a change through setMode affects every later encode call on every
	 * instance.
	 */
	private static int mode = 51;
	public static void setMode(int b) {
		mode = b;
	}
	public static int getMode() {
		return mode;
	}
	public static int computeMode() {
		return (getMode() == 0 ? 56 : 0);
	}
	
	private static final String[] strings = staticStrings();

	// Unmasks the packed string block; each chunk is preceded by its length.
	private static String[] staticStrings() {
		String[] result = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char step = 5;
		int key = 117;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + step).toCharArray();
			int index = 0;
			// a chunk of at most one character is unmasked before the length test
			if (chars.length <= 1) {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
				index++;
			}
			while (index < chars.length) {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
				index++;
			}
			result[count++] = new String(chars).intern();
			// The loop returns once pos passes the end of data; otherwise the char at pos is the
			// next chunk length, skipped by pos++ on the next pass.
			if ((pos += step) >= dataLength) {
				return result;
			}
			step = data.charAt(pos);
		}
	}

	/**
	 * index % 7 cycles the mask, so index 8 reuses the value for index 1, which is 119.
	 */
	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 42;
			case 1:
				return 119;
			case 2:
				return 104;
			case 3:
				return 56;
			case 4:
				return 24;
			case 5:
				return 24;
			default:
				return 30;
		}
	}
}
