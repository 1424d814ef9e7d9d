package pl.rendarix.xml.security.core.transforms.implementations;

import java.io.OutputStream;

import pl.rendarix.xml.security.core.c14n.CanonicalizationException;
import pl.rendarix.xml.security.core.c14n.implementations.CanonicalizerExclusiveWithComments;
import pl.rendarix.xml.security.core.signature.SignatureInput;
import pl.rendarix.xml.security.core.transforms.TransformElement;
import pl.rendarix.xml.security.core.transforms.TransformStep;

public class SecondaryEncodeStep extends TransformStep {
    public SecondaryEncodeStep() {
    }

    @Override
    protected SignatureInput encode(SignatureInput input, OutputStream stream, TransformElement transform) throws CanonicalizationException {
        CanonicalizerExclusiveWithComments canonicalizer = new CanonicalizerExclusiveWithComments();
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

        byte[] bytes = canonicalizer.canonicalize(input);
        SignatureInput output = new SignatureInput(bytes);
        if (flags == null) {
            return output;
        }

        output.setSecureProcessing(secureValidation);
        if (stream != null) {
            output.setOutputStream(stream);
        }

        return output;
    }
}
