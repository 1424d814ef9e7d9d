package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.params.InclusiveNamespaces;
import org.apache.xml.security.utils.XMLUtils;

public class XmlValueStep extends TransformSpi
{


public static final String tagName;
private static final String[] lookupKeys;

static {
	// decodes the packed lookup strings, chunk by chunk, from two sources
	String[] decoded = new String[6];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	char chunkLength = '\'';
	int offset = -1;
	int key = 39;
	boolean lastPart = false;
	while (true) {
		offset++;
		char[] chars = packed.substring( offset, offset + chunkLength ).toCharArray();
		int position = 0;
		do {
			int mask;
			switch (position % 7) {
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 55;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 51;
					break;
			}
			chars[position] = (char) (chars[position] ^ (key ^ mask));
			position++;
		} while (position < chars.length);
		decoded[count++] = new String( chars ).intern();
		if ((offset += chunkLength) < packedLength) {
			chunkLength = packed.charAt( offset );
			continue;
		}
		if (lastPart) {
			break;
		}
		packed = "";
		packedLength = "".length();
		chunkLength = '\u0005';
		offset = -1;
		key = 43;
		lastPart = true;
	}
	lookupKeys = decoded;
	tagName = lookupKeys[1];
}

@Override
protected XMLSignatureInput enginePerformTransform( XMLSignatureInput payload, OutputStream output, Transform context )
	throws CanonicalizationException
{
	boolean verbose = TextNodeTransform.getDebug();

	String value = null;
	try {
		if (!verbose || context.length( lookupKeys[0], lookupKeys[5] ) == 1) {
			Node root = context.getElement().getFirstChild();
			Element header =
				XMLUtils.selectNode( root, lookupKeys[2], lookupKeys[3], 0 );
			InclusiveNamespaces reader = new InclusiveNamespaces(header, context.getBaseURI());
			value = reader.getInclusiveNamespaces();
		}

		Canonicalizer20010315ExclWithComments buffer = new Canonicalizer20010315ExclWithComments();
		buffer.setSecureValidation( this.secureValidation );
		if (verbose) {
			if (output != null) buffer.setWriter( output );
		}

		byte[] bytes = buffer.engineCanonicalize( payload, value );
		XMLSignatureInput result = new XMLSignatureInput( bytes );
		result.setSecureValidation( this.secureValidation );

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
