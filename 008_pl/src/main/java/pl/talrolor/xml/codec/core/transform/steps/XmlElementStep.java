/*
 * Runs exclusive Canonical XML 1.0 without comments over the input and may pass it an
 * inclusive-namespace prefix list read from a child of the transform's element. The element names
 * and the exception message come from lookupKeys, which the static initializer fills once, and
 * tagName also serves as the algorithm URI. Unlike the inclusive steps, the output stream reaches
 * the canonicalizer only when the debug flag is on and the stream is non-null.
 */
package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.params.InclusiveNamespaces;
import org.apache.xml.security.utils.XMLUtils;

public class XmlElementStep extends TransformSpi
{


public static final String tagName;
/**
 * Indices 0 and 1 feed the child-count check, 3 and 2 are the namespace and local name for
 * selectNode, and 4 is the exception message; index 3 is also tagName.
 */
private static final String[] lookupKeys;

static {
	// decodes the packed lookup strings, chunk by chunk, from two sources
	String[] decoded = new String[5];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	char chunkLength = '\'';
	int offset = -1;
	int key = 64;
	boolean lastPart = false;
	while (true) {
		offset++;
		char[] chars = packed.substring( offset, offset + chunkLength ).toCharArray();
		int position = 0;
		do {
			int mask;
			switch (position % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 52;
					break;
				default:
					mask = 126;
					break;
			}
			chars[position] = (char) (chars[position] ^ (key ^ mask));
			position++;
		} while (position < chars.length);
		decoded[count++] = new String( chars ).intern();
		// After a chunk, the next character of the source gives the following chunk's length. When
		// the first source is used up, the second is loaded with key 124, and finishing it ends
		// the loop.
		if ((offset += chunkLength) < packedLength) {
			chunkLength = packed.charAt( offset );
			continue;
		}
		if (lastPart) {
			break;
		}
		packed = "";
		packedLength = "".length();
		chunkLength = '\'';
		offset = -1;
		key = 124;
		lastPart = true;
	}
	lookupKeys = decoded;
	tagName = lookupKeys[3];
}

@Override
protected XMLSignatureInput enginePerformTransform( XMLSignatureInput payload, OutputStream output, Transform context )
	throws CanonicalizationException
{
	boolean verbose = TextNodeTransform.getDebug();
	String size = null;
	try {
		// With the flag off, the prefix-list child is always read; with it on, it is read only
		// when context.length counts exactly one such child. Otherwise size stays null and the
		// canonicalizer gets no inclusive prefixes.
		if (!verbose || context.length( lookupKeys[0], lookupKeys[1] ) == 1) {
			Node root = context.getElement().getFirstChild();
			Element header =
				XMLUtils.selectNode( root, lookupKeys[3], lookupKeys[2], 0 );
			InclusiveNamespaces reader = new InclusiveNamespaces(header, context.getBaseURI());
			size = reader.getInclusiveNamespaces();
		}

		Canonicalizer20010315ExclOmitComments buffer = new Canonicalizer20010315ExclOmitComments();
		buffer.setSecureValidation( this.secureValidation );
		if (verbose) {
			if (output != null) buffer.setWriter( output );
		}

		// size holds the space-separated prefix list from the InclusiveNamespaces element, or null
		// when it was not read.
		byte[] bytes = buffer.engineCanonicalize( payload, size );
		XMLSignatureInput result = new XMLSignatureInput( bytes );

		result.setSecureValidation( this.secureValidation );
		if (verbose) {
			if (output != null) result.setOutputStream( output );
		}

		return( result );
	} catch (XMLSecurityException ex) {
		throw new CanonicalizationException( lookupKeys[4], ex );
	}
}

	@Override
	protected String engineGetURI() {
		return tagName;
	}
}
