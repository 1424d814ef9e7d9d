/*
 * Holds one verification task (XAdES, PKCS7, S/MIME and RSA forms plus an ordered list of
 * VerifyingTaskItem children) and converts it to and from XML. decode walks a DOM node's children
 * and hands each one, by local name, to that part's own decode or parse. encodeXML writes the
 * parts back in a fixed order through an XmlWriter. Both methods read DataObject.isEnabled() once
 * per call, and that flag decides whether decode reads any children and whether encodeXML writes
 * the S/MIME and RSA forms and the items after the first. Element names and error texts come from
 * lookupStrings, which the static initializer fills when the class is loaded.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.sign.TextValue;

public class VerifyingTask extends NodeHolder {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME;

	private XAdESForm xAdESForm = null;
	private TextValue pkcs7Form = null;
	private SMIMEForm smimeForm = null;
	private RSAForm rsaForm = null;
	/**
	 * Kept in document order; getVerifyingTaskItemList returns this same list, so a caller's
	 * changes to it show up here.
	 */
	private ArrayList<VerifyingTaskItem> verifyingTaskItems = new ArrayList<>();

	public ArrayList<VerifyingTaskItem> getVerifyingTaskItemList() {
		return verifyingTaskItems;
	}

	public TextValue getPKCS7Form() {
		return pkcs7Form;
	}

	public void setPKCS7Form(TextValue pkcs7Form) {
		this.pkcs7Form = pkcs7Form;
	}

	public XAdESForm getXAdESForm() {
		return xAdESForm;
	}

	public void setXAdESForm(XAdESForm xAdESForm) {
		this.xAdESForm = xAdESForm;
	}

	public RSAForm getRsaForm() {
		return rsaForm;
	}

	public void setRsaForm(RSAForm rsaForm) {
		this.rsaForm = rsaForm;
	}

	/**
	 * The array is sized exactly, so toArray fills and returns this array, and later changes to
	 * the list don't alter it.
	 */
	public VerifyingTaskItem[] getVerifyingTaskItems() {
		VerifyingTaskItem[] result = new VerifyingTaskItem[verifyingTaskItems.size()];

		return verifyingTaskItems.toArray(result);
	}

	public void addVerifyingTaskItem(VerifyingTaskItem verifyingTaskItem) {
		verifyingTaskItems.add(verifyingTaskItem);
	}

	public byte[] encodeXML(String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);
		// Starts with the element named by lookupStrings[4], passing the inherited modified value.
		// Every child below gets the same indent string and encoding.
		writer.writePrefixed(lookupStrings[4], modified);
		boolean customized = DataObject.isEnabled();
		// The XAdES and PKCS7 forms are written whatever the flag is, so both must be set before
		// encoding.
		writer.writeRawBytes(xAdESForm.encodeXML(indent + "", encoding));
		writer.writeRawBytes(pkcs7Form.encode(indent + "", encoding));
		if (customized) {
			if (smimeForm != null) {
				writer.writeRawBytes(smimeForm.encodeXML(indent + "", encoding));
			}
		}
		if (customized) {
			if (rsaForm != null) {
				writer.writeRawBytes(rsaForm.encodeXML(indent + "", encoding));
			}
		}
		// With the flag off the method returns right after the first item, leaving out later items
		// and the closing lookupStrings[3] tag. For example, three items with the flag off give
		// the header, the forms and item 1. With no items the loop does nothing and the tag is
		// still written.
		for (VerifyingTaskItem vti: getVerifyingTaskItems()) {
			writer.writeRawBytes(vti.encodeXML(indent + "", encoding));
			if (!customized) {
				return writer.getOutput();
			}
		}
		writer.writeOpenTag(lookupStrings[3]);
		return writer.getOutput();
	}

	public static VerifyingTask decode(Node node) throws XmlException {
		VerifyingTask result = new VerifyingTask();
		boolean customized = DataObject.isEnabled();
		result.setNode(node);
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i) {
			// With the flag off the loop stops before reading any child, so every part stays unset
			// and only the childless-node check below can fail.
			if (!customized) {
				break;
			}
			String name = nl.item(i).getLocalName();
			// DOM gives a null local name for non-element children such as text and whitespace, so
			// those are skipped.
			if (name == null) {
				continue;
			}
			// Items accumulate in document order. For each single-valued form a later duplicate
			// replaces an earlier one, and children with other names are ignored.
			if (name.equals(lookupStrings[5])) {
				VerifyingTaskItem vti = VerifyingTaskItem.decode(nl.item(i));
				result.verifyingTaskItems.add(vti);
			} else if (nl.item(i).getLocalName().equals(lookupStrings[0])) {
				result.setXAdESForm(XAdESForm.decode(nl.item(i)));
			} else if (nl.item(i).getLocalName().equals(lookupStrings[7])) {
				result.setPKCS7Form(TextValue.parse(nl.item(i)));
			} else if (nl.item(i).getLocalName().equals(lookupStrings[1])) {
				result.setSMIMEForm(SMIMEForm.decode(nl.item(i)));
			} else if (nl.item(i).getLocalName().equals(lookupStrings[8])) {
				result.setRsaForm(RSAForm.decode(nl.item(i)));
			}
		}
		// This check runs first, so with the flag on a childless node fails with lookupStrings[6]
		// rather than lookupStrings[2].
		if (result.verifyingTaskItems.size() == 0 && customized) {
			throw new XmlException(lookupStrings[6]);
		}
		if (nl.getLength() == 0) {
			throw new XmlException(lookupStrings[2]);
		}
		return result;
	}

	public SMIMEForm getSMIMEForm() {
		return smimeForm;
	}

	public void setSMIMEForm(SMIMEForm smimeForm) {
		this.smimeForm = smimeForm;
	}

	private static final String[] lookupStrings;
	// Decodes the obfuscated string table.
	static {
		// Fills nine entries from fixed character data in two passes. Each chunk's characters are
		// XORed with seed ^ key, where the key depends on the character's index mod 7. The
		// character after a chunk gives the length of the next chunk. When the first pass runs out
		// of data it resets the position, chunk size and seed and runs once more, and the end of
		// the second pass ends the loop. ELEMENT_NAME is taken from entry 3.
		String[] strings = new String[9];
		int dataIndex = 0;
		String escapedData = "";
		int escapedDataLength = "".length();
		int chunkSize = '\t';
		int position = -1;
		int seed = 53;
		boolean secondPart = false;
		while (true) {
			position++;
			String chunk = escapedData.substring(position, position + chunkSize);
			char[] chars = chunk.toCharArray();
			int charIndex = 0;
			do {
				int key;
				switch (charIndex % 7) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 116;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 115;
					break;
				case 4:
					key = 20;
					break;
				case 5:
					key = 17;
					break;
				default:
					key = 53;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
				charIndex++;
			} while (charIndex < chars.length);
			strings[dataIndex++] = new String(chars).intern();
			position += chunkSize;
			if (position < escapedDataLength) {
				chunkSize = escapedData.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			escapedData = "";
			escapedDataLength = "".length();
			chunkSize = '\t';
			position = -1;
			seed = 63;
			secondPart = true;
		}
		lookupStrings = strings;
		ELEMENT_NAME = lookupStrings[3];
	}
}
