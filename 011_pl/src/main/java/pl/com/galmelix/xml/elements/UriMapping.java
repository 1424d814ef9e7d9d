/*
 * Holds a map of URI pairs and converts it to and from XML. encode wraps each entry in a
 * UriReference, with the key as its alternate URI and the value as its URI, and appends each
 * child's bytes between the prefixed start and the writeOpenTag call for TAG_NAME. parse walks the
 * child elements, rebuilds each UriReference and keys the map by its alternate URI, or by a URI
 * derived from the main one when there is none. Tag names and error text come from a static
 * initializer that runs once at class load.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class UriMapping extends XmlNodeBase{

	/**
	 * Keys are alternate URIs and values the URIs they stand for; the default HashMap keeps no
	 * order, so encode may emit children in any order.
	 */
	private Map<URI, URI> uriMap = null;
	
	
	public UriMapping()
	{
		uriMap = new HashMap<URI, URI>();
	}
	
	
	public Map<URI, URI> getUriMap() {
		return uriMap;
	}
	/**
	 * The map is stored as given, so later changes made by the caller show up in encode.
	 */
	public void setUriMap(Map<URI, URI> uriMap) {
		this.uriMap = uriMap;
	}
	
	
	public byte[] encode(String charset, String pPfx)
	{
		XmlWriter writer = new XmlWriter(charset, pPfx);
		
		writer.writePrefixed(STRINGS[0], valid);
		
		// Each entry is wrapped in a new UriReference whose encoding is appended as bytes; an
		// empty map produces only the outer tag output.
		Iterator<Map.Entry<URI, URI>> iter = uriMap.entrySet().iterator();
		while (iter.hasNext())
		{
			UriReference uriRef = new UriReference();
			Map.Entry<URI, URI> entry = iter.next();
			
			uriRef.setAltUri(entry.getKey());
			uriRef.setUri(entry.getValue());
			
			byte[] urBytes = uriRef.encode(charset, pPfx);
			writer.writeBytes(urBytes);
		}
		
		writer.writeOpenTag(TAG_NAME);
		
		
		return writer.getOutput();
	}
	
	
	private static final String[] STRINGS;
	public static final String TAG_NAME;
	
	static {
		// decodes the length-prefixed chunks of two data blocks, the first one
		// with seed 60 and the second one with seed 3
		String[] pieces = new String[6];
		int itemcount = 0;
		String datastr = "";
		int conlen = datastr.length();
		int steplen = 13;
		int startpos = -1;
		int seed = 60;
		boolean secondBlock = false;
		// Each pass takes one chunk: startpos is first advanced past the length character, the
		// chunk is read, and then the character right after the chunk gives the next chunk's
		// length.
		while (true) {
			startpos++;
			String str = datastr.substring(startpos, startpos + steplen);
			char[] chars = str.toCharArray();
			
			int charIndex = 0;
			do {
				int altparam5c;
				
				// The key for each character is the block's seed XORed with a table value picked
				// by its position modulo 7, so the table repeats every seven characters.
				switch (charIndex % 7) {
				
				case 0:
					altparam5c = 49;
					break;
				case 1:
					altparam5c = 69;
					break;
				case 2:
					altparam5c = 72;
					break;
				case 3:
					altparam5c = 121;
					break;
				case 4:
					altparam5c = 58;
					break;
				case 5:
					altparam5c = 41;
					break;
				default:
					altparam5c = 112;
					break;
				}
				
				chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ altparam5c));
				charIndex++;
			} while (charIndex < chars.length);
			
			String covert = new String(chars);
			covert = covert.intern();
			pieces[itemcount++] = covert;
			startpos += steplen;
			
			// When the first block is used up, the loop restarts on the second block with its own
			// data, first length and seed; after the second block it stops.
			if (startpos < conlen) {
				steplen = datastr.charAt(startpos);
			} else if (!secondBlock) {
				datastr = "";
				conlen = datastr.length();
				steplen = 42;
				startpos = -1;
				seed = 3;
				secondBlock = true;
			} else {
				break;
			}
		}
		STRINGS = pieces;
		TAG_NAME = STRINGS[5];
	}
	
	
	
	public static UriMapping parse(Node node) throws XmlException {
		UriMapping blueJar = new UriMapping();
		
		blueJar.setNode(node);
		NodeList nl = node.getChildNodes();
		
		Map<URI, URI> windUp = new HashMap<URI, URI>();
		// Children whose local name is not STRINGS[2] are ignored, so unknown elements never fail
		// the parse.
		for (int winding = 0; winding < nl.getLength(); winding++) {
			// nodes without a local name (text, comments) are skipped
			if (nl.item(winding).getLocalName() == null) {
				continue;
			}
			
			if (nl.item(winding).getLocalName().equals(STRINGS[2])) {
				UriReference uriRef = UriReference.parse(nl.item(winding));
				
				URI deAltUri;
				
				deAltUri = uriRef.getAltUri();
				
				URI deUri = uriRef.getUri();
				
				// The alternate URI is the key when present; otherwise the key is built from the
				// main URI via ByteUtils, and a URISyntaxException there becomes an XmlException.
				URI uriKey = deAltUri;
				if (uriKey == null)
				{
					try
					{
						uriKey = new URI(ByteUtils.toUriString(deUri));
					}
					catch (URISyntaxException e)
					{
						throw new XmlException(STRINGS[4]+uriRef+STRINGS[1]+STRINGS[5]);
					}
				}
				
				// A later child with the same key replaces the value stored by an earlier one.
				windUp.put(uriKey, deUri);
				
			}
		}
		
		blueJar.setUriMap(windUp);
		// Only a node with no children at all fails here; a node holding just text or unknown
		// elements yields an empty map.
		if (nl.getLength() == 0) {
			throw new XmlException(STRINGS[3]);
		}
		return blueJar;
	}

	
}
