/*
 * Summary is an Envelope that takes over another envelope's schedule, meta, signature, status,
 * extras, attributes and node, then serializes them under its own summaryTag element. Output
 * depends on static state shared with Envelope and XmlElement: Envelope's tokens decide whether
 * extras and signature are written, and this class resets those tokens when XmlElement has no
 * markers.
 */
package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;

public class Summary extends Envelope {
	
	/**
	 * Local name written as this element's tag and matched by Envelope.fromNode to recognise
	 * nested summaries.
	 */
	public static String summaryTag;
	
	// decodes the element name
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0: mask = 38; break;
				case 1: mask = 73; break;
				case 2: mask = 95; break;
				case 3: mask = 125; break;
				case 4: mask = 117; break;
				case 5: mask = 36; break;
				default: mask = 78; break;
			}
			chars[index] = (char) (chars[index] ^ (73 ^ mask));
			index++;
		} while (index < chars.length);
		summaryTag = new String(chars).intern();
	}

	/**
	 * Constructor for a summary
	 * @param derived Envelope to derive the summary info from
	 */
	public Summary(Envelope derived) {
		// Details and parent are not taken over, so both stay null in a new Summary.
		setSchedule(derived.getSchedule());
		setMeta(derived.getMeta());
		setSignature(derived.getSignature());
		setStatus(derived.getStatus());
		setExtras(derived.getExtras());
		setAttributes(derived.getAttributes());
		setNode(derived.getNode());
	}
	
	@Override
	public byte[] toBytes(String spaces, String prefix) {
		XmlWriter ret = new XmlWriter(spaces, prefix);
		ret.writePrefixed(summaryTag, attributes);
		String[] tokens = getTokens();
		// Meta, schedule and status are written unconditionally, so all three must be set
		// beforehand.
		ret.writeRawBytes(meta.toBytes(spaces + "", prefix));
		ret.writeRawBytes(schedule.toBytes(spaces + "", prefix));
		ret.writeRawBytes(status.toBytes(spaces + "", prefix));	
		if (tokens != null) {
			if (extras != null) ret.writeRawBytes(extras.toBytes(spaces + "", prefix));
			ret.writeRawBytes(signature.toBytes(spaces + "", prefix)); 
		}
		// The parent is written when one is set, and also whenever tokens is null.
		if (tokens == null || parent != null) ret.writeRawBytes(parent.toBytes(spaces + "", prefix));
		ret.writeOpenTag(summaryTag);
		byte[] ret_ = ret.getOutput();
		// A fresh four-slot array makes later Envelope and Summary calls see non-null tokens.
		if (XmlElement.getMarkers() == null) Envelope.setTokens(new String[4]);
		return ret_;
	}
}
