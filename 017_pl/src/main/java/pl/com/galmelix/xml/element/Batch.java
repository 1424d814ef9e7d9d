package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * <b>Batch</b> element: a collection of Signature2 entries and Messages.
 */

public class Batch extends XmlNodeHolder {
	private static final char[] KEYS = new char[] { 19, 100, 3, 100, 93 };

	public static String namespace;

	private ArrayList entries = new ArrayList();
	private ArrayList messages = new ArrayList();

	private static final String[] STRINGS;

	static {
		STRINGS = new String[] { decodeString(toCharsXor("")),
				decodeString(toCharsXor("")), decodeString(toCharsXor("")),
				decodeString(toCharsXor("")) };
		namespace = decodeString(toCharsXor(""));
	}

	/**
	 * Returns arraylist of Messages
	 */

	public ArrayList getMessages() {
		return messages;
	}

	/**
	 * Returns Messages as an array
	 */

	public Message[] getMessageArray() {
		Message[] result = new Message[messages.size()];
		return (Message[]) messages.toArray(result);
	}

	/**
	 * Sets arraylist to Messages
	 */

	public void setMessages(ArrayList messages) {
		this.messages = messages;
	}

	/**
	 * Returns arraylist of Entries
	 */

	public ArrayList getEntries() {
		return entries;
	}

	/**
	 * Returns Entries as an array
	 */

	public Signature2[] getEntryArray() {
		Signature2[] result = new Signature2[entries.size()];
		return (Signature2[]) entries.toArray(result);
	}

	/**
	 * Sets arraylist to Entries
	 */

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}

	/**
	 * Returns serialised Batch
	 * 
	 * @param business
	 *            - business name passed on to the entries and messages
	 * @param signingMethod
	 *            - signing method passed on to the entries and messages
	 */

	public byte[] serialize(final String business, final String signingMethod) {

		boolean g = Message.flag;
		XmlWriter xw = new XmlWriter(business, signingMethod);

		xw.writeText(StringUtil.replace(STRINGS[0], STRINGS[1], signingMethod),
				true);

		xw.writeIndentedLine(namespace, active);

		int index = 0;

		if (!g) {

			while (index < getEntryArray().length) {

				xw.writeEscaped(getEntryArray()[index].build(business + "",
						signingMethod));

				index++;
			}

			index = 0;
		}

		while (true) {

			if (g) {
				break;
			}

			if (index < getMessageArray().length) {

				xw.writeEscaped(getMessageArray()[index].serialize(business
						+ "", signingMethod));

				index++;
				continue;
			}

			break;
		}

		xw.writeOpenTag(namespace);

		return xw.toBytes();

	}

	/**
	 * Parses an XML Element to create an instance of Batch
	 * 
	 * @throws XmlException
	 */

	public static Batch parse(Node batch) throws XmlException {

		boolean g = Message.flag;

		try {

			Batch ba = new Batch();
			ba.setNode(batch);

			NodeList nl = batch.getChildNodes();

			for (int index = 0; index < nl.getLength(); index++) {

				if (!g) {

					if (nl.item(index).getLocalName() != null) {

						if (!g) {
							if (nl.item(index).getLocalName()
									.equals(Message.namespace)) {

								if (!g) {
									Message message = Message.parse(nl
											.item(index));

									ba.getMessages().add(message);

								}
								continue;

							}
						}

						if (nl.item(index).getLocalName()
								.equals(Signature2.namespace)) {

							Signature2 signature = Signature2.parse(nl
									.item(index));

							ba.getEntries().add(signature);

						}
					}
				}
			}

			return ba;
		} catch (Exception e) {
			throw new XmlException(STRINGS[3]+namespace+STRINGS[2]);
		}

	}

	private static char[] toCharsXor(final String data)
	{
		char[] array = data.toCharArray();
		if (array.length >= 2)
			return array;
		if (array.length == 0)
			return array;
		// a single character is masked once more
		array[0] ^= 93;
		return array;
	}

	private static String decodeString(final char[] array)
	{
		for (int index = 0; index < array.length; index++)
			array[index] ^= getKey(index);
		return new String(array).intern();
	}

	private static char getKey(final int index)
	{
		return KEYS[index
				% KEYS.length];
	}
}
