/*
 * Runs Canonical XML 1.1 without comments over the input and returns the canonical bytes as a new
 * XMLSignatureInput. It handles the output stream through the debug flag in the same way as the
 * other inclusive steps here. Its algorithm URI is not a library constant but the label field,
 * which the static initializer builds once.
 */
package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;

public class PassThroughStep extends TransformSpi
{

/**
 * Assigned once in the static initializer and returned by engineGetURI; it is interned, so equal
 * strings share one instance.
 */
public static final String label;

static {
	// decodes the packed label string
	char[] chars = "".toCharArray();
	int position = 0;
	// Each character is XORed with 29 combined with one of seven masks chosen by position modulo
	// 7, so the mask pattern repeats every seven characters.
	do {
		int mask;
		switch (position % 7) {
			case 0:
				mask = 115;
				break;
			case 1:
				mask = 70;
				break;
			case 2:
				mask = 14;
				break;
			case 3:
				mask = 31;
				break;
			case 4:
				mask = 51;
				break;
			case 5:
				mask = 15;
				break;
			default:
				mask = 60;
				break;
		}
		chars[position] = (char) (chars[position] ^ (29 ^ mask));
		position++;
	} while (position < chars.length);
	label = new String( chars ).intern();
}

@Override
protected XMLSignatureInput enginePerformTransform( XMLSignatureInput payload, OutputStream output, Transform context )
	throws CanonicalizationException
{
	XMLSignatureInput result = null;

	boolean verbose = TextNodeTransform.getDebug();

	// A fresh canonicalizer per call keeps one run's writer and settings out of the next.
	Canonicalizer11_OmitComments buffer = new Canonicalizer11_OmitComments();
	buffer.setSecureValidation( this.secureValidation );
	if (verbose) {
		if (output != null) buffer.setWriter( output );
	} else {
		// without the flag the stream is attached unconditionally
		buffer.setWriter( output );
	}

	byte[] bytes = null;
	bytes = buffer.engineCanonicalize( payload );
	result = new XMLSignatureInput( bytes );
	result.setSecureValidation( this.secureValidation );
	if (verbose) {
		if (output != null) result.setOutputStream( output );
	}

	return( result );
}


	@Override
	protected String engineGetURI() {
		return label;
	}
}
