package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.talrolor.xml.codec.core.common.TransformException;
import pl.talrolor.xml.codec.core.common.buffer.XmlEncodeBuffer;
import pl.talrolor.xml.codec.core.element.ElementException;
import pl.talrolor.xml.codec.core.data.Payload;
import pl.talrolor.xml.codec.core.transform.Transform;
import pl.talrolor.xml.codec.core.transform.TransformContext;
import pl.talrolor.xml.codec.core.transform.reader.ElementReader;
import pl.dorroria.elements.DomUtil;

public class XmlElementStep extends Transform
{


public static final String tagName;
private static final String[] lookupKeys;

static {
	// decodes the packed lookup strings, chunk by chunk, from two sources
	String[] decoded = new String[5];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	char chunkLength = '\'';
	int offset = -1;
	int key = 64;
	boolean lastPart = false;
	while (true) {
		offset++;
		char[] chars = packed.substring( offset, offset + chunkLength ).toCharArray();
		int position = 0;
		do {
			int mask;
			switch (position % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 52;
					break;
				default:
					mask = 126;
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
		chunkLength = '\'';
		offset = -1;
		key = 124;
		lastPart = true;
	}
	lookupKeys = decoded;
	tagName = lookupKeys[3];
}

@Override
protected Payload transform( Payload payload, OutputStream output, TransformContext context )
	throws TransformException
{
	boolean verbose = TextNodeTransform.getDebug();
	String size = null;
	try {
		if (!verbose || context.match( lookupKeys[0], lookupKeys[1] ) == 1) {
			Node root = context.getDocument().getFirstChild();
			Element header =
				DomUtil.findElement( root, lookupKeys[3], lookupKeys[2], 0 );
			ElementReader reader = new ElementReader(header, context.getSettings());
			size = reader.readText();
		}

		XmlEncodeBuffer buffer = new XmlEncodeBuffer();
		if (verbose) {
			buffer.setKey( this.key );
			if (output != null) buffer.setStream( output );
		}

		byte[] bytes = buffer.encode( payload, size );
		Payload result = new Payload( bytes );

		if (verbose) {
			result.setKey( this.key );
			if (output != null) result.writeTo( output );
		}

		return( result );
	} catch (ElementException ex) {
		throw new TransformException( lookupKeys[4], ex );
	}
}
}
