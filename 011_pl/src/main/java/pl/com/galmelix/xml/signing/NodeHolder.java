package pl.com.galmelix.xml.signing;

import org.w3c.dom.Node;

/**
 * A node of a signed document and the XML to be put under it (written: no part holds it; 011's
 * XAdES signer finds where a counter signature goes and hands both on in it).
 */
class NodeHolder {

	private Node node;

	/**
	 * The setter and getter pass the same array, so later changes to it show through.
	 */
	private byte[] data;

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
