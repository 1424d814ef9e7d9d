package pl.com.galmelix.crypto.provider.toolkit;

import pl.com.galmelix.xml.XmlBase;

/**
 * Configuration info of data container.
 */
public class DataObject2 extends TokenObject {

	/**
	 * Zawartość objektu
	 */
	private byte[] data;

	/**
	 * Nazwa objektu
	 */
	private String dataName;

	/**
	 * Czy obiekt reprezentuje certyfikat ?
	 */
	private boolean certificate = false;

	/**
	 * Typ objektu
	 */
	private String contentType = "";

	/**
	 * Nazwa dla tego typu obiektu
	 */
	private String contentName = "";

	private static final String[] TO_STRING_PARTS;

	static {
		// Decodes the obfuscated texts used by toString(); the packed text
		// holds length-prefixed segments
		String[] parts = new String[3];
		String packed = "";
		int count = 0;
		int segmentLength = 11;
		int position = 0;
		while (true) {
			parts[count++] = decode(packed.substring(position, position + segmentLength));
			position += segmentLength;
			if (position >= packed.length()) {
				break;
			}
			segmentLength = packed.charAt(position);
			position++;
		}
		TO_STRING_PARTS = parts;
	}

	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 14;
				break;
			case 1:
				mask = 34;
				break;
			case 2:
				mask = 6;
				break;
			case 3:
				mask = 25;
				break;
			case 4:
				mask = 59;
				break;
			case 5:
				mask = 80;
				break;
			default:
				mask = 71;
				break;
			}
			chars[index] = (char) (chars[index] ^ (66 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Constructor.
	 */
	public DataObject2() {
		type = ItemType.DATA_TYPE;
	}

	/**
	 * @return Returns the data.
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * @param data
	 *            The data to set.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * @return Returns the dataName.
	 */
	public String getDataName() {
		return dataName;
	}

	/**
	 * @param dataName
	 *            The dataName to set.
	 */
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	/**
	 * @return Returns the certificate.
	 */
	public boolean isCertificate() {
		return certificate;
	}

	/**
	 * @param certificate
	 *            The certificate to set.
	 */
	public void setCertificate(boolean certificate) {
		this.certificate = certificate;
		type = ItemType.DATA_TYPE_CERT;
	}

	/**
	 * @return Returns the contentType.
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param contentType
	 *            The contentType to set.
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return Returns the contentName.
	 */
	public String getContentName() {
		return contentName;
	}

	/**
	 * @param contentName
	 *            The contentName to set.
	 */
	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	@Override
	public String toString() {
		XmlBase[] opts = getXmlOptions();
		StringBuilder result = new StringBuilder();
		result.append(getType().toString());
		result.append(TO_STRING_PARTS[1]);
		result.append(getDescription());
		if (opts == null) {
			if (certificate) {
				result.append("" + contentName);
			}
			String[] parts = TO_STRING_PARTS;
			result.append(parts[2]);
			result.append(parts[0]);
			result.append(dataName);
		}
		return result.toString();
	}
}
