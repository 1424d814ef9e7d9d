/*
 * Represents one URI pair element and converts it to and from XML. encode writes an optional
 * alternate URI as a ReferenceURI child and the required URI as a tasks.URI child, both in ASCII
 * form, between the prefixed start and the writeOpenTag call for TAG_NAME. parse reads those
 * children back into the two fields. UriMapping uses this class for each map entry in both
 * directions, and element names and error text come from a static initializer run once at class
 * load.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.ReferenceURI;

public class UriReference extends XmlNodeBase {

	/**
	 * Optional; when it is null, encode omits the alternate element and UriMapping derives the map
	 * key from uri instead.
	 */
	private URI altUri = null;
	/**
	 * encode dereferences this field unconditionally, so it must be non-null before encode or a
	 * NullPointerException results.
	 */
	private URI uri;

	public URI getAltUri() {
		return altUri;
	}

	public void setAltUri(URI altUri) {
		this.altUri = altUri;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	


	public byte[] encode(String charset, String pPfx)
	{
		XmlWriter writer = new XmlWriter(charset, pPfx);
		
		writer.writePrefixed(TAG_NAME, valid);
		
		// toASCIIString percent-encodes any non-ASCII characters, so the written value is pure
		// ASCII.
		if (altUri != null)
		{
			ReferenceURI aue = new ReferenceURI();
			aue.setValue(altUri.toASCIIString());
			
			byte[] aueWriter = aue.encodeXML( charset, pPfx);
			writer.writeRawBytes(aueWriter);
		}
		
		// The fully qualified name keeps this element class apart from the java.net.URI imported
		// above.
		pl.com.galmelix.xml.tasks.URI rl = new pl.com.galmelix.xml.tasks.URI();
		rl.setValue(uri.toASCIIString());
		byte[] rlContents = rl.encodeXML(charset, pPfx);
		writer.writeRawBytes(rlContents);
		writer.writeOpenTag(TAG_NAME);
		
		
		return writer.getOutput();
	}
	
	
	private static final String[] STRINGS;
	public static final String TAG_NAME;
	static {
		// decodes the length-prefixed chunks of two data blocks, the first one
		// with seed 113 and the second one with seed 79
		String[] pieces = new String[9];
		int itemcount = 0;
		String datastr = "";
		int li = datastr.length();
		int steplen = 6;
		int startpos = -1;
		int seed = 113;
		boolean secondBlock = false;
		// startpos is bumped first to step over the length character; the character right after
		// each chunk then sets the next chunk's length.
		while (true) {
			startpos++;
			String chunk = datastr.substring(startpos, startpos + steplen);
			char[] decoded = chunk.toCharArray();

			int loopcnt = 0;
			do {
				int elementseed;

				// The key for each character is the seed XORed with a table value chosen by its
				// position modulo 7.
				switch (loopcnt % 7) {
				case 0:
					elementseed = 55;
					break;
				case 1:
					elementseed = 72;
					break;
				case 2:
					elementseed = 119;
					break;
				case 3:
					elementseed = 33;
					break;
				case 4:
					elementseed = 4;
					break;
				case 5:
					elementseed = 36;
					break;
				default:
					elementseed = 30;
					break;
				}

				decoded[loopcnt] = (char) (decoded[loopcnt] ^ (seed ^ elementseed));
				++loopcnt;
			} while (loopcnt < decoded.length);

			String decodedElement = new String(decoded);
			decodedElement = decodedElement.intern();
			pieces[itemcount++] = decodedElement;
			startpos = startpos + steplen;

			// After the first block ends, the second block is taken with its own first length and
			// seed; the loop ends after that block.
			if (startpos < li) {
				steplen = datastr.charAt(startpos);
			} else if (!secondBlock) {
				datastr = "";
				li = datastr.length();
				steplen = 14;
				startpos = -1;
				seed = 79;
				secondBlock = true;
			} else {
				break;
			}
		}
		STRINGS = pieces;
		TAG_NAME = STRINGS[4];
	}
	
	
	public static UriReference parse(Node node) throws XmlException
	{
		UriReference lUri = new UriReference();
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i)
		{
			// nodes without a local name (text, comments) are skipped
			if (nl.item(i).getLocalName() == null)
			{
				continue;
			}
			
			// A child named STRINGS[1] sets uri and one named STRINGS[3] sets altUri; other names
			// are ignored, and a repeated child overwrites the earlier value.
			boolean phase1 = nl.item(i).getLocalName().equals(STRINGS[1]);
			
			if (phase1)
			{
				pl.com.galmelix.xml.tasks.URI rl = pl.com.galmelix.xml.tasks.URI.decode(nl.item(i));
				
				try 
				{
					// A value that is not a valid URI becomes an XmlException whose message
					// includes rl.
					URI uri = rl.toURI();
					lUri.setUri(uri);
				}
				catch (URISyntaxException e)
				{
					throw new XmlException(STRINGS[8]+rl+STRINGS[0]+STRINGS[7]);
				}
				continue;
			}
			
			phase1 = nl.item(i).getLocalName().equals(STRINGS[3]);
			
			if (phase1)
			{
				ReferenceURI aue = ReferenceURI.decode(nl.item(i));
				
				try
				{
					URI altUri = aue.toURI();
					lUri.setAltUri(altUri);
				}
				catch (URISyntaxException e)
				{
					throw new XmlException(STRINGS[2]+aue+STRINGS[5]+STRINGS[4]);
				}
				
			}
		}

		// Only a childless node fails here; without a matching child, uri stays null, and altUri
		// stays null unless its child was present.
		if (nl.getLength() == 0)
		{
			throw new XmlException(STRINGS[6]);
		}
		return lUri;
	}
}
