/*
 * Applies exclusive canonicalization with comments to the transform's input and returns the bytes
 * as a new signature input. It can pass a prefix list, read through InclusiveNamespaces from a
 * child of the transform's parameter element. The algorithm URI, element names and error message
 * all come from LITERALS, filled once by the static block at class load.
 */
package pl.dorroria.transform;

import java.io.OutputStream;

import org.w3c.dom.Element;

import pl.com.galmelix.xml.NodeBase;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.params.InclusiveNamespaces;
import org.apache.xml.security.utils.XMLUtils;

public class XmlDecryptionTransform
        extends TransformSpi
{

    @Override
    protected XMLSignatureInput enginePerformTransform( XMLSignatureInput in, OutputStream out, Transform additionalInput )
            throws CanonicalizationException
    {
        NodeBase[] _additionalNodes =
            ElementTextStep.getNodeBases();
        try
        {
            String _keyName =
                null;
            // The list is read when the array from ElementTextStep.getNodeBases() is non-null or
            // exactly one child matches LITERALS[2] and LITERALS[5]. With a null array and zero or
            // several matches, _keyName stays null and null is passed as the list.
            if( _additionalNodes != null || additionalInput.length( XmlDecryptionTransform.LITERALS[2], XmlDecryptionTransform.LITERALS[5] ) ==
                    1 )
            {
                // Takes the first match, index 0, among the siblings starting at the parameter
                // element's first child, with namespace LITERALS[1] and name LITERALS[4].
                Element _ref =
                    XMLUtils.selectNode( additionalInput.getElement().getFirstChild(), XmlDecryptionTransform.LITERALS[1], XmlDecryptionTransform.LITERALS[4], 0 );
                InclusiveNamespaces _names =
                    new InclusiveNamespaces(
                            _ref,
                            additionalInput.getBaseURI()
                        );
                _keyName =
                        _names.getInclusiveNamespaces();
            }
            Canonicalizer20010315ExclWithComments _writer =
                new Canonicalizer20010315ExclWithComments();
            _writer.setSecureValidation(
                    this.secureValidation );
            // Writes to out only when the array is null and out is given; the returned input never
            // has the stream attached.
            if( _additionalNodes == null && out != null )
            {
                _writer.setWriter( out );
            }
            byte[] _processedData =
                _writer.engineCanonicalize( in, _keyName );
            XMLSignatureInput _result =
                new XMLSignatureInput( _processedData );
            _result.setSecureValidation(
                    this.secureValidation );
            return _result;
        }
        catch( XMLSecurityException _ex )
        {
            // Keeps the original exception as cause, with LITERALS[3] as the message.
            throw new CanonicalizationException( XmlDecryptionTransform.LITERALS[3], _ex );
        }
    }

    public static final String DECRYPT_ALGORITHM;

    private static final String[] LITERALS;
    /**
     * Splits each of two encoded strings into chunks: the first chunk starts at index 0 with a
     * length fixed in code, and each later chunk follows a single character holding its length.
     * For the first string, chunk one spans 0 to 50, index 51 holds the next length, and that
     * chunk starts at 52.
     */
    static
    {
        String[] _decoded =
            new String[6];
        int _decodedCount =
            0;
        String _stringToDecode =
            "";
        int _stringToDecodeLength =
            _stringToDecode.length();
        char _chunkLength =
            51;
        int _chunkPosition =
            -1;
        char _chunkTransform =
            115;
        boolean _lastString =
            false;
        while( true )
        {
            _chunkPosition += 1;
            char[] _chunk =
                _stringToDecode.substring(
                        _chunkPosition, _chunkPosition + _chunkLength
                    ).toCharArray();
            int _chunkIndex =
                0;
            do
            {
                // The key restarts for each chunk, mixing the per-string value with one of seven
                // values chosen by index mod 7.
                _chunk[_chunkIndex] ^=
                        _chunkTransform ^ ( _chunkIndex % 7 ==  0 ? 50 : _chunkIndex % 7 == 1 ? 108 : _chunkIndex % 7
                        == 2 ? 45 : _chunkIndex % 7 == 3 ? 64 : _chunkIndex %
                        7 == 4 ? 53 : _chunkIndex % 7 == 5 ? 97 : 122 );
                _chunkIndex++;
            }
            while( _chunkIndex < _chunk.length );
            // Results fill LITERALS in chunk order across both strings, so index 0 becomes
            // DECRYPT_ALGORITHM.
            _decoded[_decodedCount++] =
                new String( _chunk ).intern();
            _chunkPosition += _chunkLength;
            if( _chunkPosition < _stringToDecodeLength )
            {
                _chunkLength =
                    _stringToDecode.charAt( _chunkPosition );
                continue;
            }
            if( _lastString )
            {
                break;
            }
            // the second encoded string is decoded with its own key
            _stringToDecode =
                "";
            _stringToDecodeLength =
                _stringToDecode.length();
            // The second string again starts with a 19-character chunk at index 0, since the
            // position is reset to -1 and then advanced by one.
            _chunkLength =
                19;
            _chunkPosition =
                -1;
            _chunkTransform =
                112;
            _lastString =
                true;
        }
        LITERALS =
            _decoded;
        DECRYPT_ALGORITHM =
            LITERALS[0];
    }

    @Override
    protected String engineGetURI() {
        return DECRYPT_ALGORITHM;
    }
}
