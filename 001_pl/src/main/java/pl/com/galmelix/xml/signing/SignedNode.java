/*
 * Pairs a DOM node with a digest byte array, both set freely through accessors, and fixes at
 * construction the XmlSigner that owns it.
 */
package pl.com.galmelix.xml.signing;

import org.w3c.dom.Node;

class SignedNode
{
	final XmlSigner owner;
	private byte[] digest;
	private Node node;

	public Node getNode()
	{
		return node;
	}

	public void setNode(Node newNode)
	{
		this.node = newNode;
	}

	public byte[] getDigest()
	{
		return digest;
	}

	public void setDigest(byte[] newDigest)
	{
		// The array is stored and later returned as given, so the caller and this object share it.
		this.digest = newDigest;
	}

	private SignedNode(XmlSigner owner)
	{
		this.owner = owner;
	}

	// Package-level entry point used by the owning signer
	SignedNode(XmlSigner owner, SignedNode ignored)
	{
		this(owner);
	}
}
