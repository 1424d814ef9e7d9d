package pl.com.galmelix.crypto.provider.toolkit;

public class DataEntry extends CertificateEntry {
	private byte data[];
	private String label;

	public DataEntry() {
		type = EntryType.DATA_TYPE;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte data[]) {
		this.data = data;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	private boolean certificate = false;
	public boolean isCertificate() {
		return certificate;
	}

	public void setCertificate(boolean certificate) {
		this.certificate = certificate;
		type = EntryType.DATA_TYPE_CERT;
	}

	private String mimeType = "";
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	private String encoding = "";
	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	@Override
	public String toString() {
		String[] ss = getState();
		StringBuilder sb = new StringBuilder();
		sb.append(getType().toString());
		sb.append(labels[1]);
		sb.append(getDescription());

		if (ss != null) {
			return sb.toString();
		}

		if (certificate) {
			sb.append("" + encoding);
		}

		sb.append(labels[2]);
		sb.append(labels[0]);
		sb.append(label);
		return sb.toString();
	}

	private static final String[] labels;
	static {
		String[] ss = new String[3];
		int ib = 0;
		// packed string made of length-prefixed segments
		String packed = "";
		int length = packed.length();
		char delim = '\u000b';
		int pos = -1;

		while (true) {
			pos++;
			char[] buf = packed.substring(pos, pos + delim).toCharArray();
			int ic = 0;

			// the first character is decoded before the length is checked
			do {
				char c = buf[ic];
				c ^= 37;
				switch (ic % 7) {
				case 0:
					buf[ic] = (char) (c ^ 86);
					break;
				case 1:
					buf[ic] = (char) (c ^ 1);
					break;
				case 2:
					buf[ic] = (char) (c ^ 64);
					break;
				case 3:
					buf[ic] = (char) (c ^ 12);
					break;
				case 4:
					buf[ic] = (char) (c ^ 126);
					break;
				case 5:
					buf[ic] = (char) (c ^ 42);
					break;
				default:
					buf[ic] = (char) (c ^ 44);
					break;
				}
				ic++;
			} while (ic < buf.length);

			ss[ib++] = new String(buf).intern();
			if ((pos += delim) < length) {
				delim = packed.charAt(pos);
			} else break;
		}
		labels = ss;
	}
}
