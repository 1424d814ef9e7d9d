package pl.dorroria.transform;

import java.io.OutputStream;

import pl.com.galmelix.xml.NodeBase;
import pl.alveto.xml.security.core.canonical.CanonicalizationException;
import pl.alveto.xml.security.core.canonical.processors.C14n11Writer;
import pl.alveto.xml.security.core.data.ByteContainer;
import pl.alveto.xml.security.core.steps.AbstractStep;
import pl.alveto.xml.security.core.steps.StepInput;

public class BlockTransform
        extends AbstractStep
{

    @Override
    protected ByteContainer process( ByteContainer in, OutputStream out, StepInput additionalInput )
            throws CanonicalizationException
    {
        NodeBase[] _additionalNodes =
            XmlException.getNodes();
            C14n11Writer _writer =
                new C14n11Writer();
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
}
