/*
 * Runs Canonical XML 1.1 without comments over the transform's input and returns the canonical
 * bytes as a new signature input with the same secure-validation setting. The array from
 * ElementTextStep.getNodeBases() only changes where output goes: when it is non-null or a stream
 * is passed, the canonicalizer is given that stream, and the result keeps the stream only when the
 * array is null and a stream exists.
 */
package pl.dorroria.transform;

import java.io.OutputStream;

import pl.com.galmelix.xml.NodeBase;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.Transforms;

public class BlockTransform
        extends TransformSpi
{

    @Override
    protected XMLSignatureInput enginePerformTransform( XMLSignatureInput in, OutputStream out, Transform additionalInput )
            throws CanonicalizationException
    {
        NodeBase[] _additionalNodes =
            ElementTextStep.getNodeBases();
            Canonicalizer11_OmitComments _writer =
                new Canonicalizer11_OmitComments();
            // secure validation always applies; with additional nodes present the output is always set
            _writer.setSecureValidation(
                    this.secureValidation );
            // When the array is non-null the writer is set even if out is null.
            if( _additionalNodes != null || out != null )
            {
                _writer.setWriter( out );
            }
            byte[] _processedData =
                _writer.engineCanonicalize( in );
            XMLSignatureInput _result =
                new XMLSignatureInput( _processedData );
            _result.setSecureValidation(
                    this.secureValidation );
            // A non-null array leaves the result without an output stream, even when out was
            // given.
            if( _additionalNodes == null && out != null )
            {
                _result.setOutputStream( out );
            }
            return _result;
    }

    @Override
    protected String engineGetURI() {
        return Transforms.TRANSFORM_C14N11_OMIT_COMMENTS;
    }
}
