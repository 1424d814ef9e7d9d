/*
 * Represents an element that holds one Payload descriptor followed by a list of Channel children.
 * fromNode builds the group from a DOM node by sorting its element children into channels and the
 * descriptor. serialize writes the bytes from the descriptor's encrypt call and then each
 * channel's bytes through an XmlWriter. Both methods read the SignerBase session key and take a
 * separate path when it is set, and element names come from the labels table filled by the static
 * initializer.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ResourceGroup extends NodeBase {
	private static final long serialVersionUID = -3621910850605219451L;
	private Payload descriptor = null;
	/**
	 * Raw list of Channel objects. getChildren exposes it directly, so anything added there must
	 * be a Channel, or getChildArray fails with ArrayStoreException.
	 */
	private ArrayList children = new ArrayList();

	/**
	 * Set to labels[0] in the static block, the same name serialize passes to writeOpenTag after
	 * the channels.
	 */
	public static final String elementName;
	private static final String[] labels;

	public ArrayList getChildren() {
		return this.children;
	}

	public Payload getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(Payload descriptor) {
		this.descriptor = descriptor;
	}

	public Channel[] getChildArray() {
		return (Channel[]) this.children.toArray(new Channel[this.children.size()]);
	}

	public void addChild(Channel channel) {
		this.children.add(channel);
	}

	/**
	 * Requires a descriptor, since its encrypt call is made unconditionally. docfile goes to the
	 * writer as is, but reaches the descriptor and channels through String.valueOf, so a null
	 * arrives there as the text "null".
	 */
	public byte[] serialize(final String docfile, final String encoding) {
		XmlWriter builder = new XmlWriter(docfile, encoding);
		builder.writePrefixed(ResourceGroup.labels[4], valid);
		builder.writeRawBytes(this.descriptor.encrypt(String.valueOf(docfile), encoding));

		final String sessionKey = SignerBase.getSessionKey();

		Channel[] channels = getChildArray();
		if (sessionKey == null) {
			// Writes channels in list order. With no channels, only the descriptor bytes and the
			// writeOpenTag call remain.
			for (int i = 0; i < channels.length; builder
					.writeRawBytes(channels[i++].toBytes(String.valueOf(docfile), encoding)))
				continue;
			builder.writeOpenTag(labels[0]);
		} else {
			int i = 0;
			do {
				builder.writeRawBytes(channels[i++].toBytes(String.valueOf(docfile), encoding));
			} while (i < channels.length);
			builder.writeOpenTag(labels[0]);
			// with the flag set the writer goes on one index past the last channel
			builder.writeRawBytes(channels[i].toBytes(String.valueOf(docfile), encoding));
		}

		return builder.getOutput();
	}

	/**
	 * Non-element children such as whitespace text have a null local name and are skipped.
	 * Channels keep document order, and if several descriptor elements appear, the last one wins.
	 */
	public static ResourceGroup fromNode(Node node) throws XmlException {
		final String sessionKey = SignerBase.getSessionKey();
		ResourceGroup group = new ResourceGroup();
		group.setNode(node);
		NodeList childNodes = node.getChildNodes();

		boolean check0 = false;

		if (sessionKey == null) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				if (childNodes.item(i).getLocalName() == null) {
					continue;
				}
				check0 = childNodes.item(i).getLocalName()
						.equals(ResourceGroup.labels[2]);
				if (check0) {
					group.children.add(Channel.parse(childNodes.item(i)));
					continue;
				}
				check0 = childNodes.item(i).getLocalName()
						.equals(ResourceGroup.labels[3]);
				if (check0) {
					group.setDescriptor(Payload.parse(childNodes.item(i)));
				}
			}

			// Checked after the scan, so only a node with no child nodes at all is rejected. A
			// node holding only text passes with no channels and a null descriptor.
			if (childNodes.getLength() == 0) {
				throw new XmlEngineException(
						ResourceGroup.labels[1]);
			}
		} else {
			// with the flag set, matching children are read as the descriptor
			// and the scan only ends by an exception
			int i = 0;
			check0 = childNodes.item(i).getLocalName()
					.equals(ResourceGroup.labels[2]);
			while (true) {
				if (check0) {
					group.setDescriptor(Payload.parse(childNodes.item(i)));
				}
				i++;
				check0 = i < childNodes.getLength()
						? childNodes.item(i).getLocalName().equals(ResourceGroup.labels[2])
						: childNodes.getLength() != 0;
			}
		}

		return group;
	}

	// Decodes the packed label strings.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int length = "".length();
		// Uses the same scheme as the other label tables: the first pass starts with segment
		// length 17 and key 101, the second with 18 and key 20, and all five strings are collected
		// in order.
		int segmentLength = 17;
		int key = 101;
		int pos = -1;
		boolean secondPass = false;
		while (true) {
			pos++;
			char[] word = packed.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 117;
					break;
				case 1:
					mask = 44;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 112;
					break;
				case 4:
					mask = 70;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 81;
					break;
				}
				word[j] = (char) (word[j] ^ (key ^ mask));
				j++;
			} while (j < word.length);
			decoded[count++] = new String(word).intern();
			pos += segmentLength;
			if (pos < length) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (secondPass) {
				break;
			}
			packed = "";
			length = "".length();
			segmentLength = 18;
			key = 20;
			pos = -1;
			secondPass = true;
		}
		labels = decoded;
		// Must come after labels is assigned, since it reads from the filled array.
		elementName = labels[0];
	}
}
