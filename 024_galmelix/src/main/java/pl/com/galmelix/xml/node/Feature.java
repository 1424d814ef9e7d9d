/*
 * Base for elements that write a start name with an optional href attribute, then a required body
 * and metadata, then a closing name that is also tagName. It has no parse, so subclasses or
 * callers fill the protected fields. Its names come from one xor-packed string, split into
 * length-prefixed segments with a fixed salt of 63.
 */
package pl.com.galmelix.xml.node;

import java.net.URI;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class Feature extends XmlNodeBase {

	public static final String tagName;

	protected LinkElement body = null;
	protected Extension meta = null;
	protected URI href = null;

	private static final String[] tagNames;
	static {
		// the names are stored xor-packed, each following segment is preceded by its length
		String temp = "";
		int[] key = { 49, 60, 97, 20, 84, 91, 95 };
		String[] tags = new String[3];
		int ti = 0;
		int kl = 6;
		for (int ki = 0;; ki++) {
			char[] chars = temp.substring(ki, ki + kl).toCharArray();
			int n = 0;
			do {
				// Each char is xored with 63 combined with a key entry chosen by its position in
				// the segment, so the key restarts per segment.
				chars[n] = (char) (chars[n] ^ (63 ^ key[n % 7]));
			} while (++n < chars.length);
			tags[ti++] = new String(chars).intern();
			if ((ki += kl) >= temp.length())
				break;
			kl = temp.charAt(ki);
		}
		tagNames = tags;
		tagName = Feature.tagNames[2];
	}

	public URI getHref() {
		return href;
	}

	public void setHref(URI href) {
		this.href = href;
	}

	public LinkElement getBody() {
		return body;
	}

	public void setBody(LinkElement body) {
		this.body = body;
	}

	public Extension getMeta() {
		return meta;
	}

	public void setMeta(Extension meta) {
		this.meta = meta;
	}

	public byte[] write(String tag, String prefix, String encoding) {
		XmlWriter fw = new XmlWriter(prefix, encoding);
		fw.writeIndented(tag + tagNames[0]);
		if (href != null)
			fw.writeAttribute(tagNames[1], href.toASCIIString());
		fw.writeBlankLine(valid);
		fw.writeRawBytes(body.toBytes(tag, prefix + "", encoding));
		// Both body and meta are used without a null check, so both must be set before write is
		// called.
		fw.writeRawBytes(meta.toBytes(tag, prefix + "", encoding));
		fw.writeOpenTag(tag + tagNames[2]);
		return fw.getOutput();
	}
}
