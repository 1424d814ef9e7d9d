/*
 * Canonicalizes the transform's input with inclusive Canonical XML 1.0, keeping comments, and
 * wraps the bytes as a new signature input. Output is routed to the passed stream under the same
 * array-and-stream conditions as the other transforms here. Its algorithm URI is not a library
 * constant: the static block builds it once at class load, and engineGetURI returns it.
 */
package pl.dorroria.transform;

import java.io.OutputStream;

import pl.com.galmelix.xml.NodeBase;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;

public class ChecksumTransform
        extends TransformSpi
{

    public ChecksumTransform()
    {
    }

    @Override
    protected XMLSignatureInput enginePerformTransform( XMLSignatureInput in, OutputStream out, Transform additionalInput )
            throws CanonicalizationException
    {
        NodeBase[] _additionalNodes =
            ElementTextStep.getNodeBases();
            Canonicalizer20010315WithComments _writer =
                new Canonicalizer20010315WithComments();
            // secure validation always applies; with additional nodes present the output is always set
            _writer.setSecureValidation(
                    this.secureValidation );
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
            if( _additionalNodes == null && out != null )
            {
                _result.setOutputStream( out );
            }
            return _result;
    }

    /**
     * Set only in the static block below; being final, it holds the same interned string for the
     * life of the class.
     */
    public static final String TRANSFORM_URI;
    static
    {
        char[] _chunk =
            "".toCharArray();
        int _chunkIndex =
            0;
        do
        {
            // Each character is XORed with 76 and with one of seven values picked by its index mod
            // 7, so the key repeats every seven characters: index 0 uses 34, and index 8 uses 39.
            _chunk[_chunkIndex] ^=
                    76 ^ ( _chunkIndex % 7 ==  0 ? 34 : _chunkIndex % 7 == 1 ? 39 : _chunkIndex % 7
                    == 2 ? 107 : _chunkIndex % 7 == 3 ? 84 : _chunkIndex %
                    7 == 4 ? 122 : _chunkIndex % 7 == 5 ? 46 : 61 );
            _chunkIndex++;
        }
        while( _chunkIndex < _chunk.length );
        TRANSFORM_URI =
            new String( _chunk ).intern();
    }

    @Override
    protected String engineGetURI() {
        return TRANSFORM_URI;
    }
}
