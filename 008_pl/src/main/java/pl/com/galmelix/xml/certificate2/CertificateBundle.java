/*
 * Holds a list of Entry objects and a list of SignatureProperties blocks, and converts between
 * them and one XML element. decode walks the element's child nodes, parses the children whose
 * local name matches Entry.tagName or SignatureProperties.elementName, and appends them in
 * document order. encodeXML writes the element named by tagName around the encoded entries
 * followed by the encoded blocks. The static initializer fills strings and tagName when the class
 * loads, before either method can run.
 */
package pl.com.galmelix.xml.certificate2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Bundle of certificate entries and signature properties blocks.
 */
public class CertificateBundle extends XmlBase {

	/**
	 * Element name used by encodeXML and in decode's error message; assigned once in the static
	 * initializer from strings[1].
	 */
	public static String tagName;

	/**
	 * Internal list of entries.
	 */
	private ArrayList entries;

	/**
	 * Internal list of signatures properties objects
	 */
	private ArrayList<SignatureProperties> blocks;

	/**
	 * Both lists start empty, so encodeXML on a fresh instance returns the writer's output without
	 * writing the element at all.
	 */
	public CertificateBundle() {
		entries = new ArrayList();
		blocks = new ArrayList<SignatureProperties>();
	}

	/**
	 * Returns array of entries
	 */
	public Entry[] getEntries() {
		// Sizing the array to the list lets toArray fill it in place; the list is raw, so the cast
		// holds only while every stored object is an Entry, as addEntry and decode add.
		Entry[] entries = new Entry[this.entries.size()];
		return (Entry[]) this.entries.toArray(entries);
	}

	/**
	 * Stores the caller's list itself, so later changes made through either reference are shared;
	 * a null list makes getEntries and encodeXML throw NullPointerException on size().
	 */
	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}

	public SignatureProperties[] getBlocks() {
		SignatureProperties[] blocks = new SignatureProperties[this.blocks.size()];
		return this.blocks.toArray(blocks);
	}

	public void addBlock(SignatureProperties block) {
		this.blocks.add(block);
	}

	public void addEntry(Entry entry) {
		entries.add(entry);
	}

	public byte[] encodeXML(String lineBreak, String prefix) {
		XmlWriter writer = new XmlWriter(lineBreak, prefix);
		// nothing is written when there are neither entries nor blocks
		if (entries.size() <= 0 && blocks.size() <= 0) {
			return writer.getOutput();
		}
		writer.writePrefixed(tagName, dirty);
		// Entries are written before the blocks, each group in list order, so decoding the output
		// rebuilds both lists in the same order.
		for (int index = 0; index < this.getEntries().length; index++) {
			writer.writeRawBytes(this.getEntries()[index].encode(lineBreak + "", prefix));
		}
		SignatureProperties[] sps = getBlocks();
		for (int i = 0; i < sps.length; i++) {
			writer.writeRawBytes(sps[i].serialize(lineBreak + "", prefix));
		}

		writer.writeOpenTag(tagName);
		return writer.getOutput();
	}

	/**
	 * Decodes {@link CertificateBundle} XML element.
	 * <p>
	 * 
	 * @param node
	 *            XML element,
	 */
	public static CertificateBundle decode(Node node) throws XmlException {
		try {
			CertificateBundle value = new CertificateBundle();
			value.setNode(node);

			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				// Text, comment and other nodes without a local name are skipped, and element
				// names matching neither type are ignored.
				if ((nodes.item(i).getLocalName() == null)) {
				} else if (nodes.item(i).getLocalName().equals(Entry.tagName)) {
					{
						Entry entry = Entry.parse(nodes.item(i));
						value.entries.add(entry);
					}
				} else if (nodes.item(i).getLocalName().equals(SignatureProperties.elementName)) {
					{
						SignatureProperties block = SignatureProperties.parse(nodes.item(i));
						value.addBlock(block);
					}
				}
			}
			return value;

		} catch (Exception ex) {
			// Any failure while parsing a child, runtime exceptions included, becomes an
			// XmlException whose message joins strings[0], tagName and strings[2]; the cause is
			// not chained.
			throw new XmlException(strings[0] + tagName + strings[2]);
		}
	}

	// decodes the string table of this class
	static {
		{
			String[] clearStrings = new String[3];
			int clearIndex = 0;
			String encodedString0 = "";
			int length = encodedString0.length();
			char xorKey0 = 24;
			int i0 = -1;
			while (true) {
				i0++;
				// Each chunk's length comes from xorKey0, first the initial value and then the
				// character that follows the previous chunk.
				String toDecode = encodedString0.substring(i0, i0 + xorKey0);
				char[] array = toDecode.toCharArray();
				int k = 0;
				do {
					char encodedByte = array[k];
					int bitsToString;

					switch (k % 7) {
					case 0:
						bitsToString = 77;
						break;
					case 1:
						bitsToString = 40;
						break;
					case 2:
						bitsToString = 68;
						break;
					case 3:
						bitsToString = 120;
						break;
					case 4:
						bitsToString = 127;
						break;
					case 5:
						bitsToString = 64;
						break;
					default:
						bitsToString = 87;
						break;
					}

					// Each char is XORed with 119 combined with a value picked by its position
					// modulo 7.
					array[k] = (char) (encodedByte ^ (119 ^ bitsToString));
					k++;
				} while (k < array.length);
				String clearString = new String(array).intern();
				clearStrings[clearIndex++] = clearString;
				i0 += xorKey0;
				if (i0 >= length) {
					break;
				}
				xorKey0 = encodedString0.charAt(i0);
			}
			strings = clearStrings;
		}

		// Must follow the assignment of strings, since tagName is read from its second slot.
		tagName = CertificateBundle.strings[1];
	}

	private static final String[] strings;
}
