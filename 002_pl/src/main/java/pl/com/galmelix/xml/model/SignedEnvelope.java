/*
 * A nested envelope kept as another envelope's parent, with its own element name decoded when the
 * class loads. It serializes signature, attachment and timestamp with no check on the encoding,
 * then extension and security, then its own parent.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.XmlWriter;

public class SignedEnvelope extends Envelope 
{
	static {
		elementName = decode("", 26);
	}

	public static String elementName;
	
	/**
	 * Copies attachment, signature, security, timestamp, extension, prefix and namespace URI from
	 * env; info and parent are not copied.
	 */
	public SignedEnvelope(Envelope env) {
		this.setAttachment(env.getAttachment());
		this.setSignature(env.getSignature());
		this.setSecurity(env.getSecurity());
		this.setTimestamp(env.getTimestamp());
		this.setExtension(env.getExtension());
		this.setPrefix(env.getPrefix());
		this.setNamespaceUri(env.getNamespaceUri());
	}

	/** Decodes the element name. */
	private static String decode(String text, int key) {
		int[] masks = {54, 22, 58, 12, 58, 30, 46};
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	@Override
	public byte[] serialize(String spaces, String nl) 
	{
		XmlWriter xml = new XmlWriter(spaces, nl);
		String e = getEncoding();
		// Unlike Envelope, this writes no info child, and it writes signature, attachment and
		// timestamp whether or not an encoding is set.
		xml.writePrefixed(elementName, dirty);
		xml.writeRawBytes(signature.serialize(spaces + "", nl));
		xml.writeRawBytes(attachment.serialize(spaces + "", nl));
		xml.writeRawBytes(timestamp.toBytes(spaces + "", nl));
		if (e != null) {
			if(extension != null) {
				xml.writeRawBytes(extension.toBytes(spaces + "", nl));
			}
			xml.writeRawBytes(security.serialize(spaces + "", nl));
		}
		if (e == null || parent != null) {
			xml.writeRawBytes(parent.serialize(spaces + "", nl));
		}
		xml.writeOpenTag(elementName);
		byte[] buff = xml.getOutput();
		// When token() is true, the shared encoding is reset to the value the static initializer
		// gave it.
		if (token()) {
			 setEncoding("");
		}
		return buff;
	}
}
