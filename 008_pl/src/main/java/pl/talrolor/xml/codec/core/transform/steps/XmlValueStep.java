package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.talrolor.xml.codec.core.common.TransformException;
import pl.talrolor.xml.codec.core.common.buffer.XmlDecodeBuffer;
import pl.talrolor.xml.codec.core.element.ElementException;
import pl.talrolor.xml.codec.core.data.Payload;
import pl.talrolor.xml.codec.core.transform.Transform;
import pl.talrolor.xml.codec.core.transform.TransformContext;
import pl.talrolor.xml.codec.core.transform.reader.ElementReader;
import pl.dorroria.elements.DomUtil;

public class XmlValueStep extends Transform
{


public static final String tagName;
private static final String[] lookupKeys;

static {
	// decodes the packed lookup strings, chunk by chunk, from two sources
	String[] decoded = new String[6];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	char chunkLength = '\'';
	int offset = -1;
	int key = 39;
	boolean lastPart = false;
	while (true) {
		offset++;
		char[] chars = packed.substring( offset, offset + chunkLength ).toCharArray();
		int position = 0;
		do {
			int mask;
			switch (position % 7) {
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 55;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 51;
					break;
			}
			chars[position] = (char) (chars[position] ^ (key ^ mask));
			position++;
		} while (position < chars.length);
		decoded[count++] = new String( chars ).intern();
		if ((offset += chunkLength) < packedLength) {
			chunkLength = packed.charAt( offset );
			continue;
		}
		if (lastPart) {
			break;
		}
		packed = "";
		packedLength = "".length();
		chunkLength = '\u0005';
		offset = -1;
		key = 43;
		lastPart = true;
	}
	lookupKeys = decoded;
	tagName = lookupKeys[1];
}

@Override
protected Payload transform( Payload payload, OutputStream output, TransformContext context )
	throws TransformException
{
	boolean verbose = TextNodeTransform.getDebug();

	String value = null;
	try {
		if (!verbose || context.match( lookupKeys[0], lookupKeys[5] ) == 1) {
			Node root = context.getDocument().getFirstChild();
			Element header =
				DomUtil.findElement( root, lookupKeys[2], lookupKeys[3], 0 );
			ElementReader reader = new ElementReader(header, context.getSettings());
			value = reader.readText();
		}

		XmlDecodeBuffer buffer = new XmlDecodeBuffer();
		if (verbose) {
			buffer.setKey( this.key );
			if (output != null) buffer.setStream( output );
		}

		byte[] bytes = buffer.decode( payload, value );
		Payload result = new Payload( bytes );
		result.setKey( this.key );

		return( result );
	} catch (ElementException ex) {
		throw new TransformException( lookupKeys[4], ex );
	}
}

}
