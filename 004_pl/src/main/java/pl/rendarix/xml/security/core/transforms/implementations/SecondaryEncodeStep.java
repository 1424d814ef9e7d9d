/*
 * Canonicalizes the transform input with Canonical XML 1.1, keeping comments, and wraps the
 * resulting bytes in a new XMLSignatureInput. A null result from DetailsElement.getFlags() means
 * only the writer is set and the plain result is returned. Otherwise secure validation is copied
 * to the canonicalizer and the output, and a non-null stream is attached to both.
 */
package pl.rendarix.xml.security.core.transforms.implementations;

import java.io.OutputStream;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transforms;

public class SecondaryEncodeStep extends TransformSpi {
    public SecondaryEncodeStep() {
    }

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput input, OutputStream stream, Transform transform) throws CanonicalizationException {
        Canonicalizer11_WithComments canonicalizer = new Canonicalizer11_WithComments();
        // A single read of the flags drives both the canonicalizer setup and the choice of return
        // path below.
        String[] flags = DetailsElement.getFlags();

        if (flags != null) {
            canonicalizer.setSecureValidation(secureValidation);
            if (stream != null) {
                canonicalizer.setWriter(stream);
            }
        } else {
            // Without flags only the writer is set, even when it is null
            canonicalizer.setWriter(stream);
        }

        byte[] bytes = canonicalizer.engineCanonicalize(input);
        XMLSignatureInput output = new XMLSignatureInput(bytes);
        if (flags == null) {
            return output;
        }

        output.setSecureValidation(secureValidation);
        if (stream != null) {
            output.setOutputStream(stream);
        }

        return output;
    }

    @Override
    protected String engineGetURI() {
        // The returned URI is the Canonical XML 1.1 with-comments algorithm, which sets this step
        // apart from the omit-comments one.
        return Transforms.TRANSFORM_C14N11_WITH_COMMENTS;
    }
}
