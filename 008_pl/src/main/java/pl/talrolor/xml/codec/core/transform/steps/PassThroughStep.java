package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import pl.talrolor.xml.codec.core.common.TransformException;
import pl.talrolor.xml.codec.core.common.buffer.SecureBuffer;
import pl.talrolor.xml.codec.core.data.Payload;
import pl.talrolor.xml.codec.core.transform.Transform;
import pl.talrolor.xml.codec.core.transform.TransformContext;

public class PassThroughStep extends Transform
{

public static final String label;

static {
	// decodes the packed label string
	char[] chars = "".toCharArray();
	int position = 0;
	do {
		int mask;
		switch (position % 7) {
			case 0:
				mask = 115;
				break;
			case 1:
				mask = 70;
				break;
			case 2:
				mask = 14;
				break;
			case 3:
				mask = 31;
				break;
			case 4:
				mask = 51;
				break;
			case 5:
				mask = 15;
				break;
			default:
				mask = 60;
				break;
		}
		chars[position] = (char) (chars[position] ^ (29 ^ mask));
		position++;
	} while (position < chars.length);
	label = new String( chars ).intern();
}

@Override
protected Payload transform( Payload payload, OutputStream output, TransformContext context )
	throws TransformException
{
	Payload result = null;

	boolean verbose = TextNodeTransform.getDebug();

	SecureBuffer buffer = new SecureBuffer();
	if (verbose) {
		buffer.setKey( this.key );
		if (output != null) buffer.setStream( output );
	} else {
		// without the flag the stream is attached unconditionally
		buffer.setStream( output );
	}

	byte[] bytes = null;
	bytes = buffer.encode( payload );
	result = new Payload( bytes );
	if (verbose) {
		result.setKey( this.key );
		if (output != null) result.writeTo( output );
	}

	return( result );
}

}
