/*
 * Decodes an explicitly tagged ASN.1 element. It reads the outer constructed header and checks it
 * against the expected tag, then hands the inner content to the wrapped template and wraps the
 * result in a TaggedElement. When the outer length is indefinite, it also reads the
 * end-of-contents marker that follows. Any InvalidBERException raised along the way is rethrown
 * wrapped with a message.
 */
package org.mozilla.jss.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes explicitly tagged values into {@link TaggedElement}s.
 */
public class TaggedDecoder implements ASN1Template {

	private ASN1Template decoder;
	private Tag tag;
	
	/** 
	 * @param tag The tag found at the front of this item.
	 */
	public TaggedDecoder(Tag tag,  ASN1Template decoder){
		this.decoder = decoder;
		this.tag = tag;
	}

	@Override
	public boolean tagMatch(Tag tag) {
		// Only the outer tag given at construction is compared; the inner decoder's tag is not
		// consulted.
		return this.tag.equals(tag);
	}

	@Override
	public ASN1Value decode( InputStream istream)
		throws IOException, InvalidBERException
	{
		// The stored tag is the expected outer tag.
		return decode(tag, istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream)
		throws IOException, InvalidBERException
	{
		try {
		  ASN1Header header = new ASN1Header(istream);
		  // Fails if the header's tag differs from the one passed in or its form is not
		  // constructed. The returned element still carries this.tag, not the parameter.
		  header.validate(tag, Form.CONSTRUCTED);

		  ASN1Value ret = decoder.decode( istream);
		  TaggedElement tagged = new TaggedElement(this.tag, ret);

		  boolean looking_for_eof;
		  // A length of -1 marks an indefinite-length encoding.
		  long len = header.getContentLength();
		  if( len == -1) {
		    /* an indefinite length is followed by an
		    ** end-of-contents marker.
			*/
			looking_for_eof = true;
		  } else {
			looking_for_eof = false;
		  }

		  if( looking_for_eof ) {
		    // The inner value has already been consumed, so the next header must be the
		    // end-of-contents marker.
		    ASN1Header eof = new ASN1Header(istream);
		    if( ! eof.isEOC() ) {
			  throw new InvalidBERException(lookupStrings[0]);
		    }
		  }
		  return tagged;

		} catch( InvalidBERException e) {
		  // The original exception is kept as the cause; IOExceptions are not caught and pass
		  // through unwrapped.
		  throw new InvalidBERException(e, lookupStrings[1]);
		}
	}
	/**
	 * Messages used by decode: index 0 for a missing end-of-contents marker, index 1 for wrapping
	 * decode failures.
	 */
	private static final String[] lookupStrings;
	static {
		String[] result = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// the first segment has a fixed length, every later one is prefixed by its length
		char segmentLength = '\u0019';
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 79;
						break;
					case 1:
						key = 6;
						break;
					case 2:
						key = 50;
						break;
					case 3:
						key = 88;
						break;
					case 4:
						key = 61;
						break;
					case 5:
						key = 71;
						break;
					default:
						key = 80;
						break;
				}
				chars[index] = (char) (chars[index] ^ (10 ^ key));
				index++;
			} while (index < chars.length);
			result[count++] = new String(chars).intern();
			if ((position += segmentLength) >= packedLength) {
				break;
			}
			segmentLength = packed.charAt(position);
		}
		lookupStrings = result;
	}
}
