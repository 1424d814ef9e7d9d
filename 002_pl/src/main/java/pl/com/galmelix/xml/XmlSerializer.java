/*
 * Turns DOM documents and nodes into byte arrays, either through XMLUtils or through a JAXP
 * identity transformer, and wraps transformer failures in XmlException. A two-entry table decoded
 * at class load supplies the output property that is set when indented output is asked for.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import org.apache.xml.security.utils.XMLUtils;

public class XmlSerializer {
	
	private static final String[] outputProperties = decodeStrings();
	
	/**
	 * Returns the input unchanged; no parsing or rewriting happens here.
	 */
	public static String normalize(String xmlDocument) throws XmlException {
		return xmlDocument;
	}
	
	public static byte[] serializeDocument(Document doc) throws UnsupportedEncodingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The true flag asks XMLUtils to add its preamble before the serialized document.
		XMLUtils.outputDOM(doc, out, true);
		return out.toByteArray();
	}
	
	public static byte[] serializeNode(Node node) throws XmlException {
		return serializeNodeIndented(node, false);
	}
	
	public static byte[] serializeNodeIndented(Node node, boolean format) throws XmlException {
		try {
			DOMSource source = new DOMSource(node);
			ByteArrayOutputStream out = new ByteArrayOutputStream(); 
			StreamResult destination  = new StreamResult(out);
			// A new transformer is made on each call, so output settings never carry over from one
			// call to the next.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			if (format) {
				// Entry 1 is used as the property name and entry 0 as its value.
				transformer.setOutputProperty(outputProperties[1], outputProperties[0]);
			}
			transformer.transform(source, destination);
			
			return out.toByteArray();
		} catch (Exception e) {
			// Any failure, including one from transform, comes out as an XmlException that keeps
			// the original message and cause.
			throw new XmlException(e.getMessage(), e);
		}
	}
	
	// Each chunk after the first is preceded by a character holding its length.
	static private String[] decodeStrings() {
		String encoded = "";
		String[] decoded = new String[2];
		
		int stringCount = 0;
		int startIndex = 0;
		int chunkLength = 3;
		while (true) {
			String t = encoded.substring(startIndex, startIndex + chunkLength);
			decoded[stringCount++] = new String(decode(t, 12)).intern();
			int next = startIndex + chunkLength;
			if (next >= encoded.length()) {
				break;
			}
			chunkLength = encoded.charAt(next);
			startIndex = next + 1;
		}
		return decoded;
	}
	
	static private char[] decode(String encoded, int key) { 
	    char[] out = encoded.toCharArray();
	    int oi = 0;
	    do {
	      int mask;
	      switch(oi%7) {
		      case 0: mask = 13; break;
		      case 1: mask = 127; break;
		      case 2: mask = 34; break;
		      case 3: mask = 110; break;
		      case 4: mask = 98; break;
		      case 5: mask = 122; break;
		      default: mask = 75; break;
	      }
	      // With key 12, position 0 uses 12^13 = 1 and position 1 uses 12^127 = 115; the pattern
	      // repeats every seven chars.
	      out[oi] = (char) (out[oi]^(key^mask));
	      oi++;
	    } while (oi < out.length);
	    return out;
	}
}
