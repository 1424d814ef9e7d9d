/*
 * Holds a raw data object read from a token as a mutable bean, with its description, alias,
 * comment and a certified flag. Its type starts as the plain data type and switches to the
 * certificate-data type once setCertified is called. toString always shows the type and note. It
 * adds the comment, captions and description only while the shared TokenItem mode is nonzero.
 */
package pl.com.galmelix.crypto.provider.toolkit;

/**
 * Treść certyfikatu lub dowolnego innego obiektu na tokenie
 * 
 */
public class DataItem extends TokenItem {

	private byte[] data;
	private String description;
	private boolean certified = false;
	/**
	 * alias and comment start empty, not null, so an unset comment adds nothing to toString.
	 */
	private String alias = "";
	private String comment = "";
	
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isCertified() {
		return certified;
	}

	/**
	 * The type becomes DATA_TYPE_CERT for either argument, true or false, and no method here sets
	 * it back to DATA_TYPE.
	 */
	public void setCertified(boolean certified) {
		this.certified = certified;
		type = ItemType.DATA_TYPE_CERT;
	}

	public DataItem() {
		super();
		type = ItemType.DATA_TYPE;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The array reference itself is kept, so later changes the caller makes to it show through
	 * getData.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private final static String[] captions;
	static {
		// length-prefixed parts of one packed block
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = 2;
		int pos = -1;
		// Walks a single block of length-prefixed parts with one fixed set of seven constants,
		// stopping when the block runs out; its three parts fill captions 0 to 2 in order.
		while (true) {
			char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
			int index = 0;
			do {
	            switch (index%7) {
	            case 0: chars[index] ^= 44^62; break;
	            case 1: chars[index] ^= 113^62; break;
	            case 2: chars[index] ^= 52^62; break;
	            case 3: chars[index] ^= 119^62; break;
	            case 4: chars[index] ^= 92^62; break;
	            case 5: chars[index] ^= 75^62; break;
	            default:chars[index] ^= 123^62; break;
	            }
	            index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
			} else {
				break;
			}
		}
		captions = decoded;
	}
	
	@Override
	public String toString() {
		StringBuilder dl = new StringBuilder();

		int mode = TokenItem.getMode();
		dl.append(getType().toString());
		dl.append(captions[1]);
		dl.append(getNote());
		// TokenItem's initializer leaves the mode at 2, so this branch normally runs; after
		// setMode(0), only the type, captions[1] and the note are shown.
		if (mode != 0) {
			if (certified) {
				dl.append(""+comment);
			}
			dl.append(captions[0]);
			dl.append(captions[2]);
			dl.append(this.description);
		}
		return dl.toString();
	}
}
