package pl.com.galmelix.crypto.settings;

import pl.com.galmelix.xml.XmlWriter;

public abstract class SettingsCodec {
	public static final int STATE_NONE = 0;
	public static final int STATE_FIRST = 1;
	public static final int STATE_SECOND = 2;
	public static final int STATE_THIRD = 3;
	public static final int STATE_FOURTH = 4;
	private KeyCertSettings handler = null;
	private int state = -1;
	private static final String[] tagNames;

	static {
		// The tag names are packed as length-prefixed, XOR-masked parts in two blocks;
		// the first block uses mask key 60, the second 124.
		String[] varTagNames = new String[8];
		int tagNumber = 0;

		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000e';
		int index = -1;
		int maskKey = 60;
		boolean secondBlock = false;
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 57;
						break;
					case 1:
						mask = 66;
						break;
					case 2:
						mask = 50;
						break;
					case 3:
						mask = 82;
						break;
					case 4:
						mask = 115;
						break;
					case 5:
						mask = 63;
						break;
					default:
						mask = 73;
						break;
				}
				chars[i] = (char) (chars[i] ^ (maskKey ^ mask));
			}
			varTagNames[tagNumber++] = new String(chars).intern();
			if ((index += partLength) < packedLength) {
				partLength = packed.charAt(index);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u001a';
			index = -1;
			maskKey = 124;
			secondBlock = true;
		}
		tagNames = varTagNames;
	}

	public void setHandler(KeyCertSettings handler) {
		this.handler = handler;
		state = STATE_THIRD;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public byte[] encode(String topTag, String coder) throws Exception {
		try {
			String[] nms = Settings.getNames();
			XmlWriter xw = new XmlWriter("", coder);
			xw.writeIndented(topTag);
			xw.writeBlankLine(true);
			if ((nms == null ? getState() == 0 : false)) {
				xw.writePrefixed(tagNames[7], false);
				xw.writeOpenTag(tagNames[0]);
			} else if ((nms == null ? getState() == 1 : false)) {
				xw.writePrefixed(tagNames[2], false);
				xw.writeOpenTag(tagNames[4]);
			} else if ((nms == null ? getState() == 2 : false)) {
				xw.writePrefixed(tagNames[6], false);
				xw.writeOpenTag(tagNames[5]);
			} else if ((nms == null ? getState() == 4 : false)) {
				xw.writePrefixed(tagNames[3], false);
				xw.writeOpenTag(tagNames[1]);
			} else if ((nms == null ? getState() == 3 : getState() == 1)) {
				xw.writeRawBytes(handler.encode(coder));
			}
			xw.writeOpenTag(topTag);
			return xw.getOutput();
		} catch (Exception e) {
			throw wrapException(e);
		}
	}

	public KeyCertSettings getHandler() {
		return handler;
	}

	private static Exception wrapException(Exception e) {
		return e;
	}
}
