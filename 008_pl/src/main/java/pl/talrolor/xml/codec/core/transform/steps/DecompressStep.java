package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import pl.talrolor.xml.codec.core.common.TransformException;
import pl.talrolor.xml.codec.core.common.buffer.DecodeBuffer;
import pl.talrolor.xml.codec.core.data.Payload;
import pl.talrolor.xml.codec.core.transform.Transform;
import pl.talrolor.xml.codec.core.transform.TransformContext;

public class DecompressStep extends Transform
{

@Override
protected Payload transform( Payload payload, OutputStream output, TransformContext context )
	throws TransformException
{
	Payload result = null;

	boolean verbose = TextNodeTransform.getDebug();

	DecodeBuffer buffer = new DecodeBuffer();
	if (verbose) {
		buffer.setKey( this.key );
		if (output != null) buffer.setStream( output );
	} else {
		// without the flag the stream is attached unconditionally
		buffer.setStream( output );
	}

	byte[] bytes = null;

	bytes = buffer.decode( payload );
	result = new Payload( bytes );
	if (verbose) {
		result.setKey( this.key );
		if (output != null) result.writeTo( output );
	}

	return( result );
}

}
