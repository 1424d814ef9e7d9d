/*
 * Runs inclusive Canonical XML 1.0 with comments, so comment nodes are kept in the canonical
 * bytes, and wraps the result in a new XMLSignatureInput. That input carries this transform's
 * secure-validation setting. The debug flag treats the output stream exactly as the omit-comments
 * step does: it is passed only when non-null if the flag is set, and passed as given otherwise.
 */
package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;

public class DecompressStep extends TransformSpi
{

@Override
protected XMLSignatureInput enginePerformTransform( XMLSignatureInput payload, OutputStream output, Transform context )
	throws CanonicalizationException
{
	XMLSignatureInput result = null;

	boolean verbose = TextNodeTransform.getDebug();

	Canonicalizer20010315WithComments buffer = new Canonicalizer20010315WithComments();
	buffer.setSecureValidation( this.secureValidation );
	if (verbose) {
		if (output != null) buffer.setWriter( output );
	} else {
		// without the flag the stream is attached unconditionally
		buffer.setWriter( output );
	}

	byte[] bytes = null;

	// Canonicalization failures propagate unchanged as CanonicalizationException, which this
	// method declares.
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
		// Returns the standard with-comments Canonical XML 1.0 URI as this transform's algorithm
		// identifier.
		return org.apache.xml.security.transforms.Transforms.TRANSFORM_C14N_WITH_COMMENTS;
	}
}
