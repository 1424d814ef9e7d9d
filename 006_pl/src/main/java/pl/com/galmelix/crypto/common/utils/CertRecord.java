package pl.com.galmelix.crypto.common.utils;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;

import org.mozilla.jss.pkcs7.SignerInfo;

/**
 * The certificate record.
 */
public class CertRecord {
	private byte[] data = null;
	private Date date;
	private String name;
	private String comment = null;
	private boolean enabled = false;
	private SignerInfo[] certificates = null;
	private String issuer;
	private byte[] hash = null;
	private LinkedHashMap<String, byte[]> attachments = new LinkedHashMap<String, byte[]>();
	private static final String[] STRINGS;

	// decodes the string table used by this class
	static {
		String[] strings = new String[9];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 79;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 49;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 25;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u001c';
			position = -1;
			key = 27;
		}
		STRINGS = strings;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public CertRecord() {
	}

	public CertRecord(String name, Date date, boolean enabled) {
		this.date = date;
		this.name = name;
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public SignerInfo[] getCertificates() {
		return certificates;
	}

	public void setCertificates(SignerInfo[] certificate) {
		this.certificates = certificate;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public byte[] getHash() {
		return hash;
	}

	public void setHash(byte[] hash) {
		this.hash = hash;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(STRINGS[7]);
		if (name != null) {
			builder.append(STRINGS[3]);
			builder.append(name);
			builder.append(STRINGS[5]);
		}
		if (date != null) {
			builder.append(STRINGS[1]);
			builder.append(date);
			builder.append(STRINGS[6]);
		}
		builder.append(STRINGS[4]);
		builder.append(enabled);
		builder.append(STRINGS[6]);
		if (issuer != null) {
			builder.append(STRINGS[2]);
			builder.append(issuer);
			builder.append(STRINGS[6]);
		}
		if (hash != null) {
			builder.append(STRINGS[8]);
			builder.append(Arrays.toString(hash));
		}
		builder.append(STRINGS[0]);
		return builder.toString();
	}

	public LinkedHashMap<String, byte[]> getAttachments() {
		return attachments;
	}

	public void putAttachment(String name, byte[] data) {
		attachments.put(name, data);
	}
}
