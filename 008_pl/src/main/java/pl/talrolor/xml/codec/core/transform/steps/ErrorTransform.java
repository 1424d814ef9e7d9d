/*
 * Implements a signature transform whose step always fails, and whose URI is one of its decoded
 * texts. A static initializer splits a block into length-prefixed segments and decodes each one.
 * The decode XORs every char with 11 combined with a key that cycles over seven positions.
 */
package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

public class ErrorTransform extends TransformSpi {
	public static final String name;
	private static final String[] strings;
	
	// the texts are kept encoded as length-prefixed segments and decoded once on class load
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String block = "";
		int blockLength = "".length();
		// The first length comes from this constant; each later length is read from the char just
		// after the previous segment.
		int segmentLength = '*';
		int pos = -1;
		
		while(true)
		{
			pos++;
			decoded[count++] = decode(block.substring(pos, pos + segmentLength));
			pos += segmentLength;
			
			// The loop stops once the position passes the block's end, so the number of segments
			// must not exceed the array's three slots.
			if(pos >= blockLength)
				break;
			
			segmentLength = block.charAt(pos);
		}
		
		strings = decoded;
		name = strings[1];
	}
	
	private static String decode(String segment)
	{
		char[] chars = segment.toCharArray();
		int index = 0;
		
		do
		{
			int key;
			switch(index % 7)
			{
				case 0: key = 4; break;
				case 1: key = 24; break;
				case 2: key = 19; break;
				case 3: key = 110; break;
				case 4: key = 113; break;
				case 5: key = 33; break;
				default: key = 120; break;
			}
			chars[index] = (char)(chars[index] ^ (11 ^ key));
			index++;
		}
		while(index < chars.length);
		
		return new String(chars).intern();
	}
	
	@Override
	protected XMLSignatureInput enginePerformTransform(XMLSignatureInput payload, OutputStream sink, Transform outContext) throws TransformationException {
		// strings[2] is the message identifier and strings[0] its single argument.
		throw new TransformationException(strings[2], new Object[] { strings[0] });
	}

	@Override
	protected String engineGetURI() {
		return name;
	}
}
