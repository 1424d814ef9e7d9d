/*
 * Models a request element: an optional label attribute plus child sections for a SignedRequest
 * header, attachments, commitment options, a data time stamp, the signature to create, a signing
 * result and a trailing Body. parse fills these from a DOM node by matching each child's local
 * name, and encodeXML writes them back in a fixed order. Element and attribute names and the error
 * text are read from the strings table built by the static initializer.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.section.Body;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.Attachments;
import pl.com.galmelix.xml.tasks.CommitmentTypeIndication;
import pl.com.galmelix.xml.tasks.DataTimeStampToAttach;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SigningResult;

public class RequestMessage extends AbstractSigningItem {
	private static final long serialVersionUID = -8665411621654089573L;
	public final static String rootElement;
	/**
	 * Written as the value of the strings[7] attribute and read back from that same attribute by
	 * parse.
	 */
	private String label = null;
	private SignedRequest header = null;
	private SignatureToCreate body = null;
	private DataTimeStampToAttach auth = null;
	private Body extra = null;
	private CommitmentTypeIndication options = null;
	private Attachments notes = null;

	public RequestMessage() {
	}

	public DataTimeStampToAttach getAuth() {
		return auth;
	}

	public void setAuth(DataTimeStampToAttach auth) {
		this.auth = auth;
	}

	public SignedRequest getHeader() {
		return header;
	}

	public void setHeader(SignedRequest header) {
		this.header = header;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public SignatureToCreate getBody() {
		return body;
	}

	public void setBody(SignatureToCreate body) {
		this.body = body;
	}

	public Body getExtra() {
		return extra;
	}

	public void setExtra(Body extra) {
		this.extra = extra;
	}

	public CommitmentTypeIndication getOptions() {
		return options;
	}

	public void setOptions(CommitmentTypeIndication options) {
		this.options = options;
	}

	public Attachments getNotes() {
		return this.notes;
	}

	public void setNotes(Attachments value) {
		this.notes = value;
	}

	/**
	 * Sections are emitted in a fixed order: header, notes, options, auth, body, signingResult,
	 * extra. Null optional sections are simply left out.
	 */
	public byte[] encodeXML(String encoding, String newLine) {
		XmlWriter xwr = new XmlWriter(encoding, newLine);
		xwr.writeIndented(rootElement);
		xwr.writeAttribute(strings[7], label);
		xwr.writeBlankLine(modified);
		// header is dereferenced without a check, so it must be set before encoding; otherwise
		// this throws a NullPointerException.
		byte[] encoded = this.header.encode(encoding + "", newLine);
		xwr.writeRawBytes(encoded);
		if (this.notes != null) {
			encoded = this.notes.encodeXML(encoding + "", newLine);
			xwr.writeRawBytes(encoded);
		}
		if (this.options != null) {
			encoded = this.options.encodeXML(encoding + "", newLine);
			xwr.writeRawBytes(encoded);
		}
		if (this.auth != null) {
			encoded = this.auth.encodeXML(encoding + "", newLine);
			xwr.writeRawBytes(encoded);
		}
		// body is likewise required and is always written, between auth and the signing result.
		encoded = this.body.encodeXML(encoding + "", newLine);
		xwr.writeRawBytes(encoded);
		// signingResult is inherited from AbstractSigningItem and is set by parse when a
		// strings[8] child is present.
		if (this.signingResult != null) {
			encoded = this.signingResult.encodeXML(encoding + "", newLine);
			xwr.writeRawBytes(encoded);
		}

		if (this.extra != null) {
			// Body uses toBytes rather than encodeXML, but its output is appended the same way as
			// the other sections.
			encoded = this.extra.toBytes(encoding + "", newLine);
			xwr.writeRawBytes(encoded);
		}

		xwr.writeOpenTag(rootElement);
		return xwr.getOutput();
	}

	/**
	 * Liest einen Request aus einer Node.
	 * 
	 * @param node
	 *            Node
	 * @throws Exception
	 *             wenn die Node keine Kindknoten hat oder ein Parsefehler
	 *             auftritt
	 */
	public static RequestMessage parse(Node node) throws Exception {

		RequestMessage me = new RequestMessage();
		me.setNode(node);
		Node currentNode = node;
		NamedNodeMap atts = currentNode.getAttributes();
		// The label attribute is optional; when it is absent the label stays null.
		Node label = atts.getNamedItem(strings[7]);
		if (label != null) {
			me.setLabel(atts.getNamedItem(strings[7]).getNodeValue());
		}
		NodeList children = currentNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String name = children.item(i).getLocalName();
			// Non-element children report a null local name and are skipped.
			if (name == null) {
				continue;
			}
			name = children.item(i).getLocalName();

			// Each branch ends with continue, so a child matches at most one section. A repeated
			// element overwrites the earlier one, so the last occurrence wins, and children with
			// unrecognised names are ignored.
			if (name.equals(strings[5])) {
				me.setHeader(SignedRequest.parse(children.item(i)));
				continue;
			}
			if (children.item(i).getLocalName().equals(strings[6])) {
				me.setNotes(Attachments.decode(children.item(i)));
				continue;
			}
			if (children.item(i).getLocalName().equals(strings[3])) {
				me.setOptions(CommitmentTypeIndication.decode(children.item(i)));
				continue;
			}
			if (children.item(i).getLocalName().equals(strings[2])) {
				me.setAuth(DataTimeStampToAttach.decode(children.item(i)));
				continue;
			}
			if (children.item(i).getLocalName().equals(strings[4])) {
				me.setBody(SignatureToCreate.decode(children.item(i)));
				continue;
			}
			if (children.item(i).getLocalName().equals(strings[8])) {
				me.setSigningResult(SigningResult.decode(children.item(i)));
				continue;
			}
			if (children.item(i).getLocalName().equals(strings[0])) {
				me.setExtra(Body.parse(children.item(i)));
				continue;
			}
		}
		// Rejects only a node with no children at all; a node whose children are all text still
		// passes and yields a message with every section null.
		if (children.getLength() == 0)
			throw new Exception(strings[1]);

		return me;

	}
	private static final String[] strings;

	static {
		String[] decoded = new String[9];
		String root = null;
		int v = 0;
		String obj = "";
		int i = 8;
		// Driven by i: the first pass sets rootElement, then decoded slots 0 through 8 are filled
		// in ascending order, with case 7 breaking the loop after slot 8.
		loop: while (true) {
			char[] cs = obj.toCharArray();
			int len = cs.length;
			int j = 0;
			// every character is XORed with a five-value rolling key
			do {
				cs[j] ^= j % 5 != 0 ? (j % 5 != 1 ? (j % 5 != 2 ? (j
						% 5 != 3 ? 48 : 105) : 61)
						: 12) : 45;
				j++;
			} while (j < len);
			String string = new String(cs).intern();
			switch (i) {
			case 0:
				decoded[v] = string;
				v = 2;
				obj = "";
				i = 1;
				continue;
			case 1:
				decoded[v] = string;
				v = 3;
				obj = "";
				i = 2;
				continue;
			case 2:
				decoded[v] = string;
				v = 4;
				obj = "";
				i = 3;
				continue;
			case 3:
				decoded[v] = string;
				v = 5;
				obj = "";
				i = 4;
				continue;
			case 4:
				decoded[v] = string;
				v = 6;
				obj = "";
				i = 5;
				continue;
			case 5:
				decoded[v] = string;
				v = 7;
				obj = "";
				i = 6;
				continue;
			case 6:
				decoded[v] = string;
				v = 8;
				obj = "";
				i = 7;
				continue;
			case 7:
				decoded[v] = string;
				break loop;
			case 8:
				root = string;
				obj = "";
				i = -1;
				continue;
			default:
				decoded[v] = string;
				v = 1;
				obj = "";
				i = 0;
				continue;
			}
		}
		rootElement = root;
		strings = decoded;
	}
}
