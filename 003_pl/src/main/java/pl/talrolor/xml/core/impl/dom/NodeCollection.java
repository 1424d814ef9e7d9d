/*
 * Holds DOM nodes in an ArrayList and exposes them through the NodeList interface, optionally
 * requiring that all added nodes share one parent. add appends a node only when
 * NodeCache.getNodes() is non-null. In strict mode it first compares the new node's parent with
 * the parent of the node at index 0 and rejects a mismatch with IllegalArgumentException.
 * getDocument returns the owner document of the first node.
 */
package pl.talrolor.xml.core.impl.dom;

import java.util.ArrayList;
import java.util.List;

import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.stream2.NodeCache;
import pl.com.galmelix.xml.XmlNodeHolder;

public class NodeCollection implements NodeList {
	// Decodes a string constant kept in encoded form.
	private static final String decode(String encoded) {
		char[] chars;
		int length;
		int position;
		int seed;
		// Each char is XORed with the seed and a key picked by position modulo 7.
		for (length = (chars = encoded.toCharArray()).length, position = 0, seed = 8; length > position; position++) {
			char current = chars[position];
			switch (position % 7) {
			case 0: {
				int key = 79;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 1: {
				int key = 122;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 2: {
				int key = 94;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 3: {
				int key = 49;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 4: {
				int key = 119;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 5: {
				int key = 5;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			default: {
				int key = 59;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
			}
			}
		}
		return new String(chars).intern();
	}

	/**
	 * Defaults to non-strict mode, in which add accepts nodes from any parent.
	 */
	public NodeCollection() {
		this(false);
	}

	public NodeCollection(boolean strictMode) {
		strict = strictMode;
	}

	@Override
	public Node item(int i) {
		// Delegates to the list, so an index outside 0 to getLength() minus 1 throws
		// IndexOutOfBoundsException.
		return nodes.get(i);
	}

	@Override
	public int getLength() {
		return nodes.size();
	}

	public void add(Node node) throws IllegalArgumentException {
		XmlNodeHolder[] holders = NodeCache.getNodes();
		try {
			boolean checkParent = strict;
			// With no holders the node is not added, and getLength stays the same.
			if (holders == null)
				return;
			if (checkParent) {
				int count = getLength();
				// The first node fixes the parent for the whole collection, so the check is
				// skipped while the list is empty. Example: after two children of element A have
				// been added, a child of B is rejected. A detached node is accepted only when the
				// first node is detached too, since null equals null under the reference test.
				if (count > 0) {
					// in strict mode every node must share the parent of the first one
					Node first = item(0);
					Node firstParent = first.getParentNode();
					Node parent = node.getParentNode();
					if (firstParent != parent)
						throw new IllegalArgumentException(message);
				}
			}
		} catch (IllegalArgumentException exception) {
			throw passThrough(exception);
		}
		nodes.add(node);
	}

	public Document getDocument() {
		XmlNodeHolder[] holders = NodeCache.getNodes();
		try {
			// Only an empty list with holders present yields null. Otherwise the owner document of
			// item 0 is returned through XMLUtils.getOwnerDocument.
			if (holders != null && getLength() == 0)
				return null;
		} catch (IllegalArgumentException exception) {
			throw passThrough(exception);
		}
		Node first = item(0);
		return XMLUtils.getOwnerDocument(first);
	}

	private static IllegalArgumentException passThrough(IllegalArgumentException exception) {
		return exception;
	}

	/**
	 * Package-visible, so other classes in this package can read or change the list and the strict
	 * flag directly.
	 */
	List<Node> nodes = new ArrayList<>();
	boolean strict = false;
	private static final String message;

	static {
		message = (decode("".intern()));
	}
}
