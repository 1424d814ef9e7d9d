package pl.dorroria.transform;

import java.io.OutputStream;

import org.w3c.dom.Element;

import pl.com.galmelix.xml.NodeBase;
import pl.alveto.xml.security.core.canonical.CanonicalizationException;
import pl.alveto.xml.security.core.canonical.processors.EncryptingWriter;
import pl.alveto.xml.security.core.data.ByteContainer;
import pl.alveto.xml.security.core.errors.TransformFailure;
import pl.alveto.xml.security.core.steps.AbstractStep;
import pl.alveto.xml.security.core.steps.StepInput;
import pl.ralritia.xml.model.core.elements.text.ClassNames;
import pl.talrolor.core.base.security.util.DomUtil;

public class XmlEncryptionTransform
        extends AbstractStep
{

    @Override
    protected ByteContainer process( ByteContainer in, OutputStream out, StepInput additionalInput )
            throws CanonicalizationException
    {
        NodeBase[] _additionalNodes =
            XmlException.getNodes();
        try
        {
            String _keyName =
                null;
            if( _additionalNodes != null || additionalInput.countElements( XmlEncryptionTransform.LITERALS[2], XmlEncryptionTransform.LITERALS[0] ) == 1 )
            {
                Element _ref =
                    DomUtil.findElement( additionalInput.getDocument().getFirstChild(), XmlEncryptionTransform.LITERALS[1], XmlEncryptionTransform.LITERALS[3], 0 );
                ClassNames _names =
                    new ClassNames(
                            _ref,
                            additionalInput.getProperties()
                        );
                _keyName =
                        _names.getTextValue();
            }
            EncryptingWriter _writer =
                new EncryptingWriter();
            if( _additionalNodes == null )
            {
                _writer.setContext(
                        this.context );
                if( out != null )
                {
                    _writer.setOutput( out );
                }
            }
            byte[] _processedData =
                _writer.transform( in, _keyName );
            ByteContainer _result =
                new ByteContainer( _processedData );
            if( _additionalNodes == null )
            {
                _result.setContext(
                        this.context );
                if( out != null )
                {
                    _result.writeTo( out );
                }
            }
            return _result;
        }
        catch( TransformFailure _ex )
        {
            throw new CanonicalizationException( XmlEncryptionTransform.LITERALS[4], _ex );
        }
    }

    public static final String ENCRYPT_ALGORITHM;

    private static final String[] LITERALS;
    static
    {
        String[] _decoded =
            new String[5];
        int _decodedCount =
            0;
        String _stringToDecode =
            "";
        int _stringToDecodeLength =
            _stringToDecode.length();
        char _chunkLength =
            19;
        int _chunkPosition =
            -1;
        char _chunkTransform =
            45;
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
                _chunk[_chunkIndex] ^=
                        _chunkTransform ^ ( _chunkIndex % 7 ==  0 ? 40 : _chunkIndex % 7 == 1 ? 90 : _chunkIndex % 7
                        == 2 ? 49 : _chunkIndex % 7 == 3 ? 38 : _chunkIndex %
                        7 == 4 ? 68 : _chunkIndex % 7 == 5 ? 12 : 28 );
                _chunkIndex++;
            }
            while( _chunkIndex < _chunk.length );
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
            _chunkLength =
                19;
            _chunkPosition =
                -1;
            _chunkTransform =
                18;
            _lastString =
                true;
        }
        LITERALS =
            _decoded;
        ENCRYPT_ALGORITHM =
            LITERALS[1];
    }
}
