/*
 * Turns an XML string into a Metadata2 in two passes. First it validates the text against a schema
 * found through ResourceLoader, then it runs a SAX parse with a fresh instance of this handler.
 * During the parse, startDocument creates the holder, and startElement opens a text buffer that
 * characters fills. endElement copies the buffered text into the holder's name or value when the
 * element's qualified name matches one of two table entries, then clears the buffer. The string
 * table is filled in a static block before any of this can run.
 */
package pl.com.galmelix.crypto.library.container;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pl.com.galmelix.util.ParameterValidator;
import org.xml.sax.helpers.DefaultHandler;
import pl.com.galmelix.xml.XmlUtils;

public class MetadataParser extends DefaultHandler {

	private Metadata2 metadata = null;
	private String currentElement = null;
	private StringBuffer textBuffer = null;
	private static SchemaFactory schemaFactory = null;
    
    private MetadataParser()
	{
	}

	public Metadata2 getMetadata() {
		return this.metadata;
	}

    /**
     * Validation must pass before parsing starts, because an invalid document makes validate throw
     * SAXException and the handler is never built.
     */
    public static Metadata2 parse3(String xmlSrc) throws SAXException, IOException, ParserConfigurationException {
        ParameterValidator.assertNotEmpty(strings[0], xmlSrc);
		SchemaFactory factory = SchemaFactory.newInstance(strings[3]);
		
		// A lookup that throws and a lookup that returns null both end in the same IOException; in
		// the first case the stack trace is printed first.
		URL r = null;
		try {
			r = pl.com.galmelix.resources.ResourceLoader.getResourceUrl(strings[4]);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		if (r == null)
            throw new IOException(strings[6]);
		Validator v = factory.newSchema(r).newValidator();
		// keep the validator from fetching external DTDs, entities or schemas named in the input
		v.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		v.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		v.validate(new StreamSource(new StringReader(xmlSrc)));
       
        // A new handler is made for each call, so the buffer and holder fields are never shared
        // between calls.
        MetadataParser mp = new MetadataParser();
		
        SAXParserFactory spf = XmlUtils.createSaxFactory();
        SAXParser sp = spf.newSAXParser();
        // The text is re-encoded with the charset named in the table, and an unknown charset name
        // surfaces as an IOException.
        InputStream bin = new ByteArrayInputStream(xmlSrc.getBytes(strings[2]));
        sp.parse(bin, mp);
       
        // If the document lacks either element, that field of the holder stays null.
        return mp.getMetadata();
    }

    
	@Override
    public void startDocument()
	  throws SAXException
	{
		this.metadata = new Metadata2();
	}


	@Override
	public void endDocument()
	  throws SAXException
	{
	}

	@Override
    public void processingInstruction(String target, String data)
		throws SAXException
	{
	}

	@Override
	public void startElement(String namespaceURI, String localName, String fName, Attributes attrs)
		throws SAXException
	{
		this.currentElement = fName;
		// Starting a child element replaces the buffer, so only text that follows the last child
		// start is kept; an element's text that comes after a child closes is dropped.
		this.textBuffer = new StringBuffer();
	}

	@Override
	public void characters(char[] ch, int start, int length)
		throws SAXException
	{
		// The buffer is null between an element's end and the next element's start, and text
		// arriving in that gap is ignored.
		if (this.textBuffer != null)
			this.textBuffer.append(new String(ch, start, length));
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
		throws SAXException
	{
	}

	@Override
	public void endElement(String namespaceURI, String localName, String fName)
		throws SAXException
	{
		// Matching uses the qualified name, so a different namespace prefix does not match; if the
		// element appears more than once, the last occurrence wins.
		if (strings[1].equals(fName))
		{
			this.metadata.setName(this.textBuffer.toString());
		}
		else if (strings[5].equals(fName))
		{
			this.metadata.setValue(this.textBuffer.toString());
		}
		this.currentElement = null;
		this.textBuffer = null;
	}

	@Override
	public void skippedEntity(String name)
		throws SAXException
	{
	}

	private static final String[] strings;

	// decodes the packed string table: two data parts, each a run of chunks
	// where every chunk after the first is preceded by its length
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 3;
		int pos = -1;
		int key = 2;
		boolean secondPart = false;
		while (true) {
			pos++;
			// pos starts each part at -1 and is raised to 0 here; after a chunk is read, pos
			// points at a char whose code is the next chunk's length, and the next pass's pos++
			// steps over it. In the first part, the first chunk is substring(0, 3) and the length
			// char is at index 3. Across both parts, at most 7 chunks fit in the array.
			decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 11;
			pos = -1;
			key = 80;
		}
		strings = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 34;
					break;
				case 3:
					mask = 91;
					break;
				case 4:
					mask = 124;
					break;
				case 5:
					mask = 32;
					break;
				default:
					mask = 40;
					break;
			}
			// The key is combined with a mask that cycles every 7 characters; with key 2 at index
			// 0, 2 ^ 115 = 113 is XORed into the character.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
