package pl.com.galmelix.crypto.library.wrappers;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import pl.com.galmelix.xml.XmlDocumentBuilder;

/**
 * Klasa reprezentująca wynik wykonania żądania.
 * 
 */
public class RequestResultWrapper {
	/**
	 * Komunikat
	 */
	private String message = null;

	/**
	 * Żądanie zapisane w postaci XML zabezpieczone XML DSIG
	 */
	private String signedRequest = null;

	/**
	 * Dokument "Informacja prawna o naliczanych opłatach"
	 */
	private String signedInformacjaPrawna = null;
	
	/**
	 * Czy udało się wykonać żądanie
	 */
	private boolean result = true;
	
	/**
	 * Opis klucza, na którym wykonano żądanie
	 */
	private String keyUsage = null;
	
	/**
	 * Nazwa żądania
	 */
	private String operationName = "";
	
	/**
	 * Meta-dane przed operacją
	 */
	private String preOperationData = "";
	
	/**
	 * Meta-dane po operacji
	 */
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
		return result;
	}

	/**
	 * Ustawia komunikat
	 * 
	 * @param message
	 *            komunikat
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Podaje komunikat
	 * 
	 * @return komunikat
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Ustawia żądanie zapisane w postaci XML zabezpieczone XML DSIG
	 * 
	 * @param signedRequest
	 *            żądanie zapisane w postaci XML zabezpieczone XML DSIG
	 */
	public void setSignedRequest(String signedRequest) {
		this.signedRequest = signedRequest;
	}

	/**
	 * Podaje żądanie zapisane w postaci XML zabezpieczone XML DSIG
	 * 
	 * @return żądanie zapisane w postaci XML zabezpieczone XML DSIG
	 */
	public String getSignedRequest() {
		return signedRequest;
	}

	public String getSignedInformacjaPrawna() {
		return signedInformacjaPrawna;
	}

	public void setSignedInformacjaPrawna(String signedInformacjaPrawna) {
		this.signedInformacjaPrawna = signedInformacjaPrawna;
	}

	/**
	 * @return the preOperationData
	 */
	public String getPreOperationData() {
		return preOperationData;
	}

	/**
	 * @param preOperationData the preOperationData to set
	 */
	public void setPreOperationData(String preOperationData) {
		this.preOperationData = preOperationData;
	}

	/**
	 * @return the postOperationData
	 */
	public String getPostOperationData() {
		return postOperationData;
	}

	/**
	 * @param postOperationData the postOperationData to set
	 */
	public void setPostOperationData(String postOperationData) {
		this.postOperationData = postOperationData;
	}

	/**
	 * @return the operationName
	 */
	public String getOperationName() {
		return operationName;
	}

	/**
	 * @param operationName the operationName to set
	 */
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
    /**
     * Serializuje wynik żądania do postaci XML
     * 
     * @return wynik żądania w postaci XML
     * @throws ParserConfigurationException
     * @throws UnsupportedEncodingException
     * @throws TransformerException
     */
    public String toXmlString() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException {
    	XmlDocumentBuilder builder = new XmlDocumentBuilder(labels[5]);
    	builder.appendElement(builder.createElement(labels[2], message));
    	builder.appendElement(builder.createElement(labels[3], signedRequest));
    	builder.appendElement(builder.createElement(labels[0], signedInformacjaPrawna));
    	builder.appendElement(builder.createElement(labels[7], Boolean.toString(result)));
    	builder.appendElement(builder.createElement(labels[1], operationName));
    	builder.appendElement(builder.createElement(labels[6], preOperationData));
    	builder.appendElement(builder.createElement(labels[4], postOperationData));
    	return builder.build();
    }

	private static final String[] labels;
	static {
		// odszyfrowanie etykiet z dwóch źródeł, każde z własnym kluczem
		String[] values = new String[8];
		int valueIndex = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = 22;
		int pos = -1;
		int keyBase = 67;
		boolean lastSource = false;
		while (true) {
			String chunk = source.substring(++pos, pos + chunkLength);
			char chars[] = chunk.toCharArray();
			int charPos = 0;
			do {
				chars[charPos] = (char) ((keyBase ^ chars[charPos]) ^ (charPos % 7 == 0 ? '^'
						: (charPos % 7 == 1 ? '{' : (charPos % 7 == 2 ? ']'
								: (charPos % 7 == 3 ? 's'
										: (charPos % 7 == 4 ? ' '
												: (charPos % 7 == 5 ? 'E'
														: 14)))))));
				charPos++;
			} while (charPos < chars.length);
			values[valueIndex++] = new String(chars).intern();
			if ((pos += chunkLength) < sourceLength) {
				chunkLength = source.charAt(pos);
				continue;
			}
			if (lastSource)
				break;
			lastSource = true;
			source = "";
			sourceLength = source.length();
			chunkLength = 16;
			pos = -1;
			keyBase = 21;
		}

		labels = values;
	}
	

}
