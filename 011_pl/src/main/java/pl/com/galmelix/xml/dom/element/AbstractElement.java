package pl.com.galmelix.xml.dom.element;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Guard;
import pl.com.galmelix.xml.element2.Picture;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;

public abstract class AbstractElement extends Guard {

	private String label = null;
	private AttributeNode context = null;
	private Picture content = null;
	private CanonicalizationMethod handler = null;
	private static int[] flags;
	private static final String[] strings;

	static {
		String[] decoded = new String[2];
		int count = 0;
		// packed block; every part is followed by the length of the next one
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0002';
		int pos = -1;
		setFlags(null);
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int body = 0;
			do {
				int mask;
				switch (body % 7) {
				case 0:
					mask = 95;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 68;
					break;
				case 3:
					mask = 46;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 118;
					break;
				default:
					mask = 58;
				}
				chars[body] = (char) (chars[body] ^ (58 ^ mask));
				body++;
			} while (body < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	public CanonicalizationMethod getHandler() {
		return handler;
	}

	public void setHandler(CanonicalizationMethod handler) {
		this.handler = handler;
	}

	public AttributeNode getContext() {
		return context;
	}

	public void setContext(AttributeNode context) {
		this.context = context;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Picture getContent() {
		return content;
	}

	public void setContent(Picture content) {
		this.content = content;
	}

	public byte[] serialize(String prefix, String suffix, String namespace,
			String postfix) {
		XmlWriter xw = new XmlWriter(namespace, postfix);
		xw.writeIndented(prefix + suffix);
		String key = strings[1];
		int flagArray[] = getFlags();
		if (flagArray == null) {
			if (label != null) {
				xw.writeAttribute(strings[0], label);
			}
			xw.writeBlankLine(true);
		}
		if (flagArray == null) {
			if (context != null) {
				xw.writeRawBytes(context.serialize(prefix, namespace + "", postfix));
			}
		}
		if (flagArray == null) {
			if (handler != null) {
				xw.writeRawBytes(handler.encode(prefix, namespace + "", postfix));
			}
		}
		if (super.content != null) {
			xw.writeRawBytes(super.content.encode(prefix, namespace + "", postfix));
			if (flagArray != null) {
				xw.writeRawBytes(content.encode(prefix, namespace + "", postfix));
			}
		} else {
			xw.writeRawBytes(content.encode(prefix, namespace + "", postfix));
		}
		xw.writeOpenTag(prefix + suffix);
		return xw.getOutput();
	}

	public static void setFlags(int[] flags) {
		AbstractElement.flags = flags;
	}

	public static int[] getFlags() {
		return flags;
	}

}
