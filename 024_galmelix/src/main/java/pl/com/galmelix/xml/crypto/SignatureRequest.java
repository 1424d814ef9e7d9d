package pl.com.galmelix.xml.crypto;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureRequest extends XmlNodeBase {
	public static final String TAG;
	private Response keyInfo;
	private SignedInfo signedInfo;
	private ArrayList<Reference> references = new ArrayList<Reference>();

	private static final String[] strings;
	// Decodes the string table: two encoded blocks, each a sequence of
	// length-prefixed chunks XOR-ed with a block key and a 7-entry table.
	static {
		String[] string = new String[6];
		int count = 0;
		String data = "";
		int key = 66;
		int chunkLength = 19;
		int pos = 0;
		boolean secondBlock = false;
		while (true) {
			char[] c = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 72;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 97;
					break;
				case 3:
					mask = 56;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 37;
					break;
				default:
					mask = 118;
				}
				c[k] = (char) (c[k] ^ (key ^ mask));
				k++;
			} while (k < c.length);
			string[count++] = new String(c).intern();
			pos += chunkLength;
			if (pos < data.length()) {
				chunkLength = data.charAt(pos);
				pos++;
				continue;
			}
			if (secondBlock)
				break;
			secondBlock = true;
			data = "";
			key = 21;
			chunkLength = '/';
			pos = 0;
		}
		strings = string;
		TAG = strings[3];
	}

	public byte[] digest(String prefix, String nsDeclarations) {
		XmlWriter writer = new XmlWriter(prefix, nsDeclarations);
		int i = Facade.primaryFlag();
		writer.writeLine(strings[1], nodeAttributes);
		if (i != 0) {
			if (this.keyInfo != null)
				writer.writeRawBytes(this.keyInfo.serialize(prefix, nsDeclarations));
			if (this.signedInfo != null)
				writer.writeRawBytes(this.signedInfo.serialize(prefix, nsDeclarations));
			if ((this.references == null) || (this.references.isEmpty())) {
				writer.writeOpenTag(strings[3]);
				return writer.getOutput();
			}
		}
		for (Reference reference : this.references) {
			writer.writeRawBytes(reference.serialize(prefix, nsDeclarations));
			if (i == 0)
				return writer.getOutput();
		}
		writer.writeOpenTag(strings[3]);

		return writer.getOutput();
	}

	public static SignatureRequest parse(Node node) throws XmlException {
		SignatureRequest result = new SignatureRequest();
		int i = Facade.secondaryFlag();
		NodeList childs = node.getChildNodes();
		int start = childs.getLength();
		if (i == 0) {
			if (start == 0)
				throw passThrough(new XmlException(strings[4]));
			result.setNode(node);
			start = 0;
		}
		for (int j = start; j < childs.getLength(); j++) {
			String tag = childs.item(j).getLocalName();
			if (tag == null)
				continue;
			// The first recognised child is parsed and ends the scan.
			if (tag.equals(strings[5])) {
				Response keyInfo = Response.parse(childs.item(j));
				result.setKeyInfo(keyInfo);
				return result;
			}
			if (tag.equals(strings[2])) {
				SignedInfo signedInfo = SignedInfo.parse(childs.item(j));
				result.setSignedInfo(signedInfo);
				return result;
			}
			if (tag.equals(strings[0])) {
				Reference reference = Reference.parse(childs.item(j));
				result.addReference(reference);
				return result;
			}
		}

		return result;
	}

	public Response getKeyInfo() {
		return this.keyInfo;
	}

	public void setKeyInfo(Response keyInfo) {
		this.keyInfo = keyInfo;
	}

	public SignedInfo getSignedInfo() {
		return this.signedInfo;
	}

	public void setSignedInfo(SignedInfo signedInfo) {
		this.signedInfo = signedInfo;
	}

	public ArrayList<Reference> getReferences() {
		return this.references;
	}

	public void setReferences(ArrayList<Reference> references) {
		this.references = references;
	}

	public void addReference(Reference reference) {
		this.references.add(reference);
	}

	private static XmlException passThrough(XmlException exception) {
		return exception;
	}

}
