/*
 * Holds the outcome of one request operation and turns it into XML. The outcome is a message, a
 * signed request, signedInformacjaPrawna, a boolean result, an operation name and the data before
 * and after it. Element names come from a static table filled when the class loads. toXmlString
 * reads seven of its eight slots at fixed indexes, so the order of that table decides which tag
 * each field gets. keyUsage is kept only for its getter and setter and is not written to the XML.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import pl.com.galmelix.xml.XmlBuilder;

public class RequestResultWrapper {
	private String message = null;
	private String signedRequest = null;
	private String signedInformacjaPrawna = null;
	/**
	 * Starts true, so a wrapper whose setResult is never called reports success.
	 */
	private boolean result = true;
	private String keyUsage = null;
	/**
	 * The operation name and the pre/post data start as empty strings, while message and the two
	 * signed texts start as null.
	 */
	private String operationName = "";
	private String preOperationData = "";
	private String postOperationData = "";

	public String getKeyUsage() {
		return keyUsage;
	}

	public void setKeyUsage(String keyUsage) {
		this.keyUsage = keyUsage;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean getResult() {
		return this.result;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	public void setSignedRequest(String signedRequest) {
		this.signedRequest = signedRequest;
	}

	public String getSignedRequest() {
		return this.signedRequest;
	}

	public String getSignedInformacjaPrawna() {
		return this.signedInformacjaPrawna;
	}

	public void setSignedInformacjaPrawna(String signedInformacjaPrawna) {
		this.signedInformacjaPrawna = signedInformacjaPrawna;
	}

	public String getPreOperationData() {
		return this.preOperationData;
	}

	public void setPreOperationData(String preOperationData) {
		this.preOperationData = preOperationData;
	}

	public String getPostOperationData() {
		return this.postOperationData;
	}

	public void setPostOperationData(String postOperationData) {
		this.postOperationData = postOperationData;
	}

	public String getOperationName() {
		return this.operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	/**
	 * Eight names filled by the static block below. toXmlString uses index 2 for the root, 1 for
	 * message, 5 for signedRequest, 4 for signedInformacjaPrawna, 7 for result, 3 for
	 * operationName, 0 for preOperationData and 6 for postOperationData.
	 */
	private static final String[] xmlElementNames;
	// decodes the XOR-encoded element names
	static {
		String[] decoded = new String[8];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0010';
		int position = -1;
		// Source is read as length-prefixed chunks. The char at position gives the next chunk's
		// length, and position++ skips that char before the substring is taken. Each decoded chunk
		// is interned into decoded. When the first source runs out, the default branch switches to
		// a second source with key 102 and stage 0. Stage 0 publishes the array to xmlElementNames
		// once that source ends.
		outer: while (true) {
			int key = 77;
			position++;
			// substring throws if a stored length runs past the end of source, and that exception
			// would abort class initialization.
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				boolean decodedChunk = chars.length > 1;
				while (true) {
					if (decodedChunk) {
						if (chars.length <= index) {
							String value = new String(chars).intern();
							switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								xmlElementNames = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0011';
								position = -1;
								break;
							}
							key = 102;
							position++;
							chunk = source.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						decodedChunk = false;
						continue;
					}
					// Because key is never zero here, the inner loop always breaks after one
					// character. decodedChunk then sends control back to the end-of-chunk check,
					// giving one character per pass.
					int decodeIndex = index;
					int decodeKey = key;
					while (true) {
						char encodedChar = chars[decodeIndex];
						int mask;
						switch (index % 7) {
						case 0:
							mask = 82;
							break;
						case 1:
							mask = 107;
							break;
						case 2:
							mask = 21;
							break;
						case 3:
							mask = 88;
							break;
						case 4:
							mask = 93;
							break;
						case 5:
							mask = 45;
							break;
						default:
							mask = 47;
							break;
						}
						// Worked value: at index 3 the mask is 88, so with key 77 the char is
						// XORed with 77^88 = 21, and with key 102 it is XORed with 102^88 = 62.
						chars[decodeIndex] = (char) (encodedChar ^ (decodeKey ^ mask));
						index++;
						if (key != 0) {
							decodedChunk = true;
							break;
						}
						decodeKey = key;
						decodeIndex = key;
					}
				}
			}
		}
	}

	/**
	 * The root uses name 2 and the seven children are appended in a fixed order, with result
	 * written as Boolean.toString text "true" or "false". Checked exceptions from the XML builder
	 * propagate unchanged.
	 */
	public String toXmlString() throws ParserConfigurationException,
			UnsupportedEncodingException, TransformerException {
		XmlBuilder xb = new XmlBuilder(xmlElementNames[2]);
		xb.appendElement(xb.createElement(xmlElementNames[1], this.message));
		xb.appendElement(xb.createElement(xmlElementNames[5], this.signedRequest));
		xb.appendElement(xb.createElement(xmlElementNames[4], this.signedInformacjaPrawna));
		xb.appendElement(xb.createElement(xmlElementNames[7], Boolean.toString(this.result)));
		xb.appendElement(xb.createElement(xmlElementNames[3], this.operationName));
		xb.appendElement(xb.createElement(xmlElementNames[0], this.preOperationData));
		xb.appendElement(xb.createElement(xmlElementNames[6], this.postOperationData));
		return xb.toXmlString();
	}
}
