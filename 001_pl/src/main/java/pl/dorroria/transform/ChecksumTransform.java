package pl.dorroria.transform;

import java.io.OutputStream;

import pl.com.galmelix.xml.NodeBase;
import pl.alveto.xml.security.core.canonical.CanonicalizationException;
import pl.alveto.xml.security.core.canonical.processors.Base64Encoder;
import pl.alveto.xml.security.core.data.ByteContainer;
import pl.alveto.xml.security.core.steps.AbstractStep;
import pl.alveto.xml.security.core.steps.StepInput;

public class ChecksumTransform
        extends AbstractStep
{

    public ChecksumTransform()
    {
    }

    @Override
    protected ByteContainer process( ByteContainer in, OutputStream out, StepInput additionalInput )
            throws CanonicalizationException
    {
        NodeBase[] _additionalNodes =
            XmlException.getNodes();
            Base64Encoder _writer =
                new Base64Encoder();
            // with additional nodes present the context is not applied, but the output is always set
            if( _additionalNodes == null )
            {
                _writer.setContext(
                        this.context );
            }
            if( _additionalNodes != null || out != null )
            {
                _writer.setOutput( out );
            }
            byte[] _processedData =
                _writer.transform( in );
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

    public static final String TRANSFORM_URI;
    static
    {
        char[] _chunk =
            "".toCharArray();
        int _chunkIndex =
            0;
        do
        {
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
}
