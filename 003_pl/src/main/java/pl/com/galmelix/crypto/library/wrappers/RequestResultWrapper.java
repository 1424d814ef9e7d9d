package pl.com.galmelix.crypto.library.wrappers;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import pl.com.galmelix.xml.XmlDocument;

public class RequestResultWrapper {

	private String message = null;		// błąd
	private String signedRequest = null;
	private String signedInformacjaPrawna = null; // InformacjaPrawna
	private boolean result = true;		//wynik operacji
	private String keyUsage = null;
	private String operationName = "";
	private String preOperationData = "";
	private String postOperationData = "";

	private static final String[] labels;

	static {
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 6;
		int position = -1;
		int key = 78;
		boolean lastPart = false;
		while (true) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// second packed part
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 17;
			position = -1;
			key = 89;
		}
		labels = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 73;
					break;
				case 2:
					mask = 67;
					break;
				case 3:
					mask = 87;
					break;
				case 4:
					mask = 18;
					break;
				case 5:
					mask = 19;
					break;
				default:
					mask = 100;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public String getKeyUsage() {
		return keyUsage;
	}

	public void setKeyUsage(String keyUsage) {
		this.keyUsage = keyUsage;
	}

	/**
	 * Ustala wynik operacji: true - w przypadku powodzenia, false w przypadku błędu
	 * 
	 * @param result Wynik operacji
	 */
	public void setResult(boolean result) {
		this.result = result;		
	}
	/**
	 * Odczytuje wynik operacji: true - w przypadku powodzenia, false w przypadku błędu
	 * 
	 * @return true lub false
	 */
	public boolean getResult() {
		return this.result;
	}
	/**
	 * Ustala komunikat błędu 
	 * 
	 * @param s Komunikat błędu
	 */
	public void setMessage(String s) {
		this.message = s;
	}
	/**
	 * Zwraca komunikat błędu
	 * 
	 * @return Komunikat
	 */
	public String getMessage() {
		return this.message;
	}
	/**
	 * Ustala podpisane żądanie
	 * 
	 * @param s Podpisane żądanie
	 */
	public void setSignedRequest(String s) {
		this.signedRequest = s;
	}
	/**
	 * Zwraca podpisane żądanie
	 * 
	 * @return Podpisane żądanie
	 */
	public String getSignedRequest() {
		return this.signedRequest;
	}
	/**
	 * Returns signed InformacjaPrawna
	 * @return signed InformacjaPrawna
	 */
	public String getSignedInformacjaPrawna() {
		return signedInformacjaPrawna;
	}
	/**
	 * Sets signed InformacjaPrawna
	 * @param signedInformacjaPrawna signed InformacjaPrawna
	 */
	public void setSignedInformacjaPrawna(String signedInformacjaPrawna) {
		this.signedInformacjaPrawna = signedInformacjaPrawna;
	}

	public String getPreOperationData() {
		return preOperationData;
	}

	public void setPreOperationData(String preOperationData) {
		this.preOperationData = preOperationData;
	}

	public String getPostOperationData() {
		return postOperationData;
	}

	public void setPostOperationData(String postOperationData) {
		this.postOperationData = postOperationData;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	/**
	 * Serializuje obiekt do formatu XML
	 *
	 * @return Obiekt jako XML
	 *
	 * @throws ParserConfigurationException Wyjątek rzucany gdy wystąpi problem podczas serializacji
	 * @throws UnsupportedEncodingException Wyjątek rzucany gdy wystąpi niewspierane kodowanie
	 * @throws TransformerException Wyjątek rzucany gdy wystąpi problem z transformerem
	 */
	public String toXmlString() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException{
		XmlDocument doc=new XmlDocument(labels[3]);
		doc.appendElement(doc.createElement(labels[2], message));
		doc.appendElement(doc.createElement(labels[4], signedRequest));
		doc.appendElement(doc.createElement(labels[7], signedInformacjaPrawna));

		String s = Boolean.toString(result);
		doc.appendElement(doc.createElement(labels[0], s));

		doc.appendElement(doc.createElement(labels[5], operationName));
		doc.appendElement(doc.createElement(labels[1], preOperationData));
		doc.appendElement(doc.createElement(labels[6], postOperationData));
		
		return doc.serialize();
	}
}
