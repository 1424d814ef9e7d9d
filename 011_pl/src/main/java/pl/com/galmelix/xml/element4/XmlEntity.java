/*
 * Reads a DOM element into an entity made of an optional name attribute and four optional child
 * parts (signed data, payload section, signing result, signature payload), and writes them back
 * out as XML bytes. parse fills the object through setters by matching each child's local name
 * against the static keys table. encodeXML writes the keys[7] text first, then the attribute,
 * body, section, header and signing result, and ends with a keys[6] tag. Both methods branch on
 * whether the static checkFlags array is null. The static initializer makes that array non-null
 * before it builds keys, so both methods need the class to be fully loaded.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.binary.Payload;
import pl.com.galmelix.xml.tasks.binary.SignaturePayload;

public class XmlEntity extends AbstractSigningItem {

	/**
	 * Builds the entity in one pass. The name is taken from the keys[8] attribute only when a
	 * keys[5] attribute exists. When checkFlags is null, the child list comes from that attribute
	 * node instead, and the loop stops on its first turn.
	 */
	public static XmlEntity parse(Node srcNode) throws XmlException {
		XmlEntity changeGPSinMeta = new XmlEntity();
		int[] isItActuallyFine = XmlEntity.getCheckFlags();
		changeGPSinMeta.setNode(srcNode);
		Node checkIDFLAG = null;
		NamedNodeMap getAttribute = srcNode.getAttributes();
		
		checkIDFLAG = getAttribute.getNamedItem(keys[5]);

		if (isItActuallyFine != null) {
			if (checkIDFLAG != null) {
				changeGPSinMeta.setName(getAttribute
											.getNamedItem(keys[8])
											.getNodeValue());
			}

			// Child matching below runs on the element itself, not on the attribute looked up
			// above.
			checkIDFLAG = srcNode;
		}

		NodeList nodeList = null;
		int nodeListLength = 0;
		nodeList = checkIDFLAG.getChildNodes();

		// Each named child is tested against keys[3], keys[2], keys[1] and keys[4] in that order,
		// and the first match wins through continue. Children matching none of them are ignored,
		// and a repeated child replaces the part stored before it.
		for (int ndx = 0; ndx < nodeList.getLength(); ndx++) {
			if (isItActuallyFine == null) {
				break;
			}

			String matchName = null;
			matchName = nodeList
							.item(ndx)
							.getLocalName();

			// nodes without a local name (text, comments) are skipped
			if (matchName == null) {
				continue;
			}
			matchName = nodeList
							.item(ndx)
							.getLocalName();

			boolean result = false;
			result = matchName
						.equals(keys[3]);

			if (result) {
				SignedData condition = SignedData.decode(nodeList
															.item(ndx));

				changeGPSinMeta.setBody(condition);
				continue;
			}
			result = nodeList
							.item(ndx)
							.getLocalName()
							.equals(keys[2]);

			if (result) {
				Payload metaInfoRec = Payload
										.parse(nodeList
																.item(ndx));

				changeGPSinMeta
						.setSection(metaInfoRec);
				continue;
			}

			result = nodeList
							.item(ndx)
							.getLocalName()
							.equals(keys[1]);

			if (result) {
				SigningResult invalidToString = SigningResult
												.decode(nodeList
																	.item(ndx));
				changeGPSinMeta
						.setSigningResult(invalidToString);
				continue;
			}
			result = nodeList
							.item(ndx)
							.getLocalName()
							.equals(keys[4]);

			if (result) {
				changeGPSinMeta
						.setHeader(SignaturePayload
								.decode(nodeList
														.item(ndx)));
			}
		}

		// The count includes text and comment nodes. An element holding only one whitespace text
		// node has a length of 1, so it passes without an exception but with all four parts left
		// null.
		nodeListLength = nodeList.getLength();

		if (nodeListLength == 0) {
			throw new XmlException(keys[0]);
		}

		return changeGPSinMeta;
	}

	/**
	 * Assigned keys[6] at the end of static initialization, the same text encodeXML passes to
	 * writeOpenTag.
	 */
	public static final String rootTag;

	private SignedData body = null;
	private SignaturePayload header = null;
	private Payload section = null;
	private String name = null;
	/**
	 * Only whether this is null is ever tested; its elements are not read.
	 */
	private static int[] checkFlags;

	public static void setCheckFlags(int[] checkFlags) {
		XmlEntity.checkFlags = checkFlags;
	}

	public static int[] getCheckFlags() {
		return checkFlags;
	}

	public SignedData getBody() {
		return this.body;
	}

	public void setBody(SignedData condition) {
		this.body = condition;
	}

	/**
	 * When checkFlags is null, only the signing result and the closing keys[6] tag follow the
	 * keys[7] text, and the node registry is replaced after the bytes are taken.
	 */
	public byte[] encodeXML(String dbName, String prefix) {
		int[] myCheckFLAGS = XmlEntity.getCheckFlags();
		XmlWriter xmlWriter = new XmlWriter(dbName, prefix);
		xmlWriter.writeIndented(keys[7]);
		if (myCheckFLAGS != null) {
			if (name != null) {
				xmlWriter.writeAttribute(keys[8], name);
			}
			xmlWriter.writeBlankLine(modified);
		}

		if (myCheckFLAGS != null) {
			if (body != null) {
				xmlWriter.writeRawBytes(body.encodeXML(dbName + "", prefix));
			}
		}

		if (myCheckFLAGS != null) {
			if (section != null) {
				xmlWriter.writeRawBytes(section.encodeContent(dbName + "", prefix));
			}

			xmlWriter.writeRawBytes(header.serialize(dbName + "", prefix));
		}

		if (signingResult != null) {
			xmlWriter.writeRawBytes(signingResult.encodeXML(dbName + "", prefix));
		}

		xmlWriter.writeOpenTag(keys[6]);

		// The output is captured before the registry reset, so the reset does not change these
		// bytes.
		byte[] markerKey = xmlWriter.getOutput();

		if (myCheckFLAGS == null) {
			XmlNodeBase.setRegistry(new XmlNodeBase[2]);
		}

		return markerKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Payload getSection() {
		return section;
	}

	public void setSection(Payload section) {
		this.section = section;
	}

	public SignaturePayload getHeader() {
		return header;
	}

	public void setHeader(SignaturePayload header) {
		this.header = header;
	}

	/**
	 * Nine slots, filled by two decoding blocks in turn. They share the pos counter, so the second
	 * block appends after the first block's entries.
	 */
	private static final String[] keys;
	static {
		String[] tmp = new String[9];
		// Runs before the table is built, so any later parse or encodeXML call sees a non-null
		// flag array.
		setCheckFlags(new int[1]);

		int pos = 0;
		// Decodes the string table: each chunk is XOR-ed with the seed and a 7-step mask,
		// every chunk after the first is preceded by its length
		{
			String obf = "";
			int len = obf.length();
			// The first chunk length is fixed at 52. Each later length is read from the character
			// at the chunk boundary, and pos2++ then skips that character. After chunk 0
			// (positions 0–51), pos2 is 52; if 52 is below len, charAt(52) gives the next length
			// and reading resumes at 53.
			int blk = 52;
			int pos2 = -1;
			
			while (true) {
				pos2++;
				String str1 = obf.substring(pos2, pos2 + blk);
				char[] tab = str1.toCharArray();
				int key = 84;

				for (int i = 0; i < tab.length; i++) {
					char mask;
					switch (i % 7) {
						case 0:
							mask = 102;
							break;
						case 1:
							mask = 32;
							break;
						case 2:
							mask = 24;
							break;
						case 3:
							mask = 88;
							break;
						case 4:
							mask = 19;
							break;
						case 5:
							mask = 16;
							break;
						default:
							mask = 82;
					}
					// Each character is XOR-ed with key ^ mask. For example, position 0 uses 84 ^
					// 102 = 50.
					tab[i] = (char) (tab[i] ^ (key ^ mask));
				}
				tmp[pos++] = new String(tab).intern();

				if ((pos2 += blk) >= len) {
					break;
				}
				blk = obf.charAt(pos2);
			}
			keys = tmp;
		}

		// Second part of the table, same mask with another seed
		{
			// Uses the same steps with first length 23 and seed 74, writing into tmp, which keys
			// already references.
			String obf = "";
			int len = obf.length();
			int blk = 23;
			int pos2 = -1;

			while (true) {
				pos2++;
				String str1 = obf.substring(pos2, pos2 + blk);
				char[] tab = str1.toCharArray();
				int key = 74;

				for (int i = 0; i < tab.length; i++) {
					char mask;
					switch (i % 7) {
						case 0:
							mask = 102;
							break;
						case 1:
							mask = 32;
							break;
						case 2:
							mask = 24;
							break;
						case 3:
							mask = 88;
							break;
						case 4:
							mask = 19;
							break;
						case 5:
							mask = 16;
							break;
						default:
							mask = 82;
					}
					tab[i] = (char) (tab[i] ^ (key ^ mask));
				}
				tmp[pos++] = new String(tab).intern();

				if ((pos2 += blk) >= len) {
					break;
				}
				blk = obf.charAt(pos2);
			}

			rootTag = keys[6];
		}
	}
}
