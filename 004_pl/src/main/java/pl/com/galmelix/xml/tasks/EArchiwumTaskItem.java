/*
 * Binds one task-list item element to an EArchiwumTaskItem. decode reads the item's id attribute
 * and hands each named child element to the signature, signed-data or metadata decoder. encodeXML
 * writes the id, those three children and the result back out. The result is set directly, cached
 * by getResult, or derived from the attached Archive's status. Element and attribute names come
 * from the string table that the static initializer fills at class load.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.archive.Archive;
import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML binding for the e-Archive task item element.
 */
public class EArchiwumTaskItem extends NodeHolder {
	public static final String ELEMENT_NAME;
	private EArchiwumSignedData signedData = null;
	private EArchiwumSignature signature = null;
	private EarchiwumMetadata metadata = null;
	/**
	 * Archive whose status feeds getResult when no result is cached; it is set through
	 * setEArchiwumFile.
	 */
	private Archive file = null;
	private String id = null;
	/**
	 * Cached by getResult and replaced by setResult; while DataObject.isDisabled() is false, a
	 * non-null value is returned without any lookup.
	 */
	private Result result = null;
	// the locations the task-list window's copy job reads; no element of the task list carries them, so they stay unset
	private URI source = null;
	private URI destination = null;
	private URI archive = null;
	/**
	 * Filled once by the static initializer with nine parts; decode and encodeXML use them as
	 * names and as the exception message.
	 */
	private static final String[] strings;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public URI getSource() {
		return source;
	}

	public URI getDestination() {
		return destination;
	}

	public URI getArchive() {
		return archive;
	}

	/**
	 * When isDisabled() is false, a cached result wins, and with no file a result built from
	 * strings[4] and Status.NONE's code is cached. Otherwise the result is rebuilt from the file's
	 * current status description and code on each call, overwriting any cache.
	 */
	public Result getResult() {
		boolean ignore = DataObject.isDisabled();
		if (!ignore) {
			if (result != null)
				return result;
			if (file == null) {
				result = new Result(strings[4], Status.NONE.getCode());
				return result;
			}
		}
		result = new Result(file.getStatus().getDescription(), file.getStatus().getCode());
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public void setEArchiwumFile(Archive encryptedFile) {
		this.file = encryptedFile;
	}

	public EArchiwumSignedData getEArchiwumSignedData() {
		return this.signedData;
	}

	public void setEArchiwumSignedData(EArchiwumSignedData signedData) {
		this.signedData = signedData;
	}

	public EArchiwumSignature getEArchiwumSignature() {
		return this.signature;
	}

	public void setEArchiwumSignature(EArchiwumSignature signature) {
		this.signature = signature;
	}

	public EarchiwumMetadata getEArchiwumMetadata() {
		return this.metadata;
	}

	public void setEArchiwumMetadata(EarchiwumMetadata metaData) {
		this.metadata = metaData;
	}

	/**
	 * Children with a null local name, such as text and comments, are skipped. A node with no
	 * child nodes at all is rejected after the loop, while one holding only whitespace passes with
	 * all three parts left null.
	 */
	public static EArchiwumTaskItem decode(Node node) throws XmlException {
		boolean f = DataObject.isEnabled();
		EArchiwumTaskItem item = new EArchiwumTaskItem();
		item.setNode(node);
		NamedNodeMap attributes = node.getAttributes();
		Node id = attributes.getNamedItem(strings[2]);
		Node parent = id;
		if (f) {
			if (id != null)
				item.setId(attributes.getNamedItem(strings[5]).getNodeValue());
			parent = node;
		}
		NodeList items = parent.getChildNodes();
		// Every child is visited, so when an element name repeats, the last decoded one is kept.
		for (int i = 0; f && i < items.getLength(); i++) {
			if (items.item(i).getLocalName() != null) {
				if (items.item(i).getLocalName().equals(strings[1])) {
					EArchiwumSignature signature = EArchiwumSignature
							.decode(items.item(i));
					item.setEArchiwumSignature(signature);
				} else if (items.item(i).getLocalName().equals(
								strings[7])) {
					EArchiwumSignedData signedData = EArchiwumSignedData
							.decode(items.item(i));
					item.setEArchiwumSignedData(signedData);
				} else if (items.item(i).getLocalName().equals(
								strings[6])) {
					EarchiwumMetadata metadata = EarchiwumMetadata
							.decode(items.item(i));
					item.setEArchiwumMetadata(metadata);
				}
			}
		}
		if (items.getLength() == 0)
			throw new XmlException(strings[8]);
		return item;
	}

	public byte[] encodeXML(String encoding, String prefix) {
		XmlWriter xw = new XmlWriter(encoding, prefix);
		xw.writeIndented(strings[3]);
		xw.writeAttribute(strings[5], id);
		// Children are written in a fixed order: signed data, signature, metadata, result. The
		// first three must be set beforehand, because encodeXML is called on each without a null
		// check.
		xw.writeBlankLine(super.modified);
		xw.writeRawBytes(signedData.encodeXML(encoding + "", prefix));
		xw.writeRawBytes(signature.encodeXML(encoding + "", prefix));
		xw.writeRawBytes(metadata.encodeXML(encoding + "", prefix));
		// getResult may compute and cache a result here, so encoding can change the item's state.
		xw.writeRawBytes(getResult().encodeXML(encoding + "", prefix));
		xw.writeOpenTag(strings[0]);
		return xw.getOutput();
	}

	// Decodes the packed string table: two blocks of length-prefixed parts,
	// each character XOR-ed with the block key and a 7-entry table.
	static {
		String[] decodedStrings = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 17;
		// Starting at -1 lets the increment at the loop top land on 0, so the first part spans
		// characters 0 to 16; the character after each part gives the next part's length and is
		// skipped by that same increment.
		int position = -1;
		int key = 71;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] characters = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask = index % 7;
				characters[index] ^= key ^ (mask == 0 ? 2 : mask == 1 ? 21
						: mask == 2 ? 113 : mask == 3 ? 92 : mask == 4 ? 91
								: mask == 5 ? 81 : 52);
				index++;
			} while (index < characters.length);
			// Parts are stored in decoding order across both blocks, so a part's index in strings
			// is its position in that order.
			decodedStrings[count++] = new String(characters).intern();
			// At the end of the first block, the second block is loaded with its own first length
			// of 10 and key 86; at the end of the second, decoding stops.
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			secondBlock = true;
			packed = "";
			packedLength = packed.length();
			partLength = 10;
			position = -1;
			key = 86;
		}
		strings = decodedStrings;
		// ELEMENT_NAME exposes the first decoded part.
		ELEMENT_NAME = strings[0];
	}
}
