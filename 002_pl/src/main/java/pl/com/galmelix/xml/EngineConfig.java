package pl.com.galmelix.xml;

/**
 * Base of 002's text element {@code elements.TextElement6} (in no part; written from that subclass):
 * the element base with the flag its start tag is written with, and the empty output of an element
 * that has no value.
 */
public abstract class EngineConfig extends XmlElement {

	/**
	 * This stays false unless a subclass sets it before its start tag is written.
	 */
	protected boolean prefix = false;

	/**
	 * A new empty array is returned on each call, never null.
	 */
	protected byte[] serializeEmpty() {
		return new byte[0];
	}
}
