/*
 * Implements an XML signature transform that finds an element matching a decoded namespace and
 * local name and removes it from the signature input. The lookup starts at the transform's own
 * element and walks up through its parents. A static initializer decodes every text once when the
 * class loads. The decode step XORs each char with the seed combined with a key that repeats every
 * seven positions. The upward walk happens only while TextNodeTransform's shared flag is set; when
 * the flag is off, the transform always throws.
 */
package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

public class ElementResolver extends TransformSpi {
	public static final String rootName;
	private static final String[] strings;
	
	// the texts are kept encoded in two blocks of length-prefixed segments and decoded once on class load
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String block = "";
		int blockLength = "".length();
		// The first segment's length comes from this char constant; each later length is the char
		// stored just after the previous segment.
		int segmentLength = ':';
		int pos = -1;
		boolean secondBlock = false;
		
		while(true)
		{
			pos++;
			// Segments from the first block are decoded with seed 99 and those from the second
			// with seed 3, so each decoded text depends on which block it came from.
			decoded[count++] = decode(block.substring(pos, pos + segmentLength), secondBlock ? 3 : 99);
			pos += segmentLength;
			
			if(pos < blockLength)
				segmentLength = block.charAt(pos);
			else if(!secondBlock)
			{
				block = "";
				blockLength = "".length();
				segmentLength = '"';
				pos = -1;
				secondBlock = true;
			}
			else
				break;
		}
		
		strings = decoded;
		rootName = strings[3];
	}
	
	private static String decode(String segment, int seed)
	{
		char[] chars = segment.toCharArray();
		int index = 0;
		
		// The do-while touches index 0 before checking the length, so each segment must hold at
		// least one char.
		do
		{
			int key;
			switch(index % 7)
			{
				case 0: key = 43; break;
				case 1: key = 93; break;
				case 2: key = 15; break;
				case 3: key = 75; break;
				case 4: key = 13; break;
				case 5: key = 16; break;
				default: key = 127; break;
			}
			chars[index] = (char)(chars[index] ^ (seed ^ key));
			index++;
		}
		while(index < chars.length);
		
		return new String(chars).intern();
	}
	
	@Override
	protected XMLSignatureInput enginePerformTransform(XMLSignatureInput payload, OutputStream sink, Transform outContext) throws TransformationException {
		Node current=outContext.getElement();
		Node r = findEnclosingElement(current);
		// The matched element is both marked as excluded and wrapped in a node filter, so it drops
		// out of the signature input.
		payload.setExcludeNode(r);
		payload.addNodeFilter(new pl.b.a.a.a.d.a.NodeWrapper(r));
		return payload;
	}

	private static Node findEnclosingElement(Node current) throws TransformationException {
		boolean debug = TextNodeTransform.getDebug();
		boolean found = false;
		
		while(current != null)
		{
			if(debug && current.getNodeType() == Node.DOCUMENT_NODE)
				break;
			
			// Any node reached here, other than the document node the flag-guarded check stops at,
			// must be an Element or this cast throws ClassCastException.
			Element e = (Element)current;
			
			if(debug && e.getNamespaceURI().equals(strings[2]) && e.getLocalName().equals(strings[1]))
			{
				found = true;
				break;
			}
			
			// without the flag only the starting node is examined
			if(!debug)
				break;
			
			current = current.getParentNode();
		}
		
		// This also covers a null start node and reaching the document node without a match.
		if(!found)
			throw new TransformationException(strings[0]);
		
		return current;
	}

	@Override
	protected String engineGetURI() {
		return rootName;
	}
}
