package pl.com.galmelix.xml.element;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.parse.KeyInfo;

/**
 * <b>Request</b> element.
 */

public class Request extends XmlNodeHolder {
	private static final char[] KEYS = new char[] { 84, 79, 110, 14, 8 };
	public static String namespace;
	private URI location = null;
	private KeyInfo signature = null;
	private Payload content = null;
	private static final String[] STRINGS;

	static {
		STRINGS = new String[] { decodeString(toCharsXor("")),
				decodeString(toCharsXor("")), decodeString(toCharsXor("")),
				decodeString(toCharsXor("")) };
		namespace = decodeString(toCharsXor(""));
	}

	/**
	 * Returns KeyInfo from signature element
	 */
	public KeyInfo getSignature() {
		return signature;
	}

	/**
	 * Sets KeyInfo of signature element
	 */
	public void setSignature(KeyInfo signature) {
		this.signature = signature;
	}

	/**
	 * Returns Payload from content element
	 */

	public Payload getContent() {
		return content;
	}

	/**
	 * Sets Payload of content element
	 */
	public void setContent(Payload content) {
		this.content = content;
	}

	/**
	 * Returns URI from location attribute
	 */

	public URI getLocation() {

		return location;
	}

	/**
	 * Sets URI to location attribute
	 */
	public void setLocation(URI location) {
		this.location = location;
	}

	/**
	 * Returns serialised Request element.
	 * 
	 * @param business
	 *            - business name passed on to the nested elements
	 * @param signingMethod
	 *            - signing method passed on to the nested elements
	 */

	public byte[] serialize(String business, String signingMethod) {

		XmlWriter xw = new XmlWriter(business, signingMethod);
		xw.writeIndented(namespace);

		if (!Message.flag) {
			if (location != null)
				xw.writeAttribute(STRINGS[2], location.toASCIIString());

			xw.writeIndent(active);

			xw.writeEscaped(signature.serialize(business + "", signingMethod));

			xw.writeEscaped(content.build(business + "", signingMethod));

			xw.writeOpenTag(namespace);
		}

		return xw.toBytes();
	}

	/**
	 * Parses an XML Element to create an instance of Request
	 */

	public static Request parse(Node request) throws XmlException {
		boolean g = Message.flag;
		try {
			Request rq = new Request();
			rq.setNode(request);
			NamedNodeMap namedNodeMap = request.getAttributes();

			Node location = null;
			location = namedNodeMap.getNamedItem(STRINGS[2]);

			if (!g) {

				if (location != null) {
					rq.setLocation(new URI(namedNodeMap.getNamedItem(
							STRINGS[2]).getNodeValue()));
				}

				// the children are read from the request node itself
				location = request;

			}

			NodeList nl = location.getChildNodes();

			for (int index = 0; index < nl.getLength(); index++) {

				if (!g) {

					if (nl.item(index).getLocalName() != null) {

						if (!g) {

							if (nl.item(index).getLocalName()
									.equals(STRINGS[3])) {

								rq.setSignature(KeyInfo.parse(nl.item(index)));
								continue;
							}
						}

						if (nl.item(index).getLocalName()
								.equals(Payload.namespace))
							rq.setContent(Payload.parse(nl.item(index)));

					}
				}

			}
			return rq;
		} catch (Exception e) {
			throw new XmlException(STRINGS[0] + namespace + STRINGS[1]);
		}
	}

	private static char[] toCharsXor(final String data) {
		char[] array = data.toCharArray();
		if (array.length >= 2)
			return array;
		if (array.length == 0)
			return array;
		// a single character is masked once more
		array[0] ^= 8;
		return array;
	}

	private static String decodeString(final char[] array) {
		for (int index = 0; index < array.length; index++)
			array[index] ^= getKey(index);
		return new String(array).intern();
	}

	private static char getKey(final int index) {
		return KEYS[index % KEYS.length];
	}
}
