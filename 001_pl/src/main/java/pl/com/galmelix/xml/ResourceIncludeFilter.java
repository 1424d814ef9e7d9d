package pl.com.galmelix.xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Base64;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * The converter's reverse filter (XmlConverter.convertStream): where an element's text is a file
 * locator, such as SpoolingXmlHandler leaves in place of a large text it moved to a file, the
 * file's content is written in its place: as it is for a locator of the remote type (the moved
 * text), Base64-encoded for a local one (a file's data). The file is deleted once read when the
 * converter asks so. Any other text passes on as it is.
 */
class ResourceIncludeFilter extends XMLFilterImpl {

    final XmlConverter converter;
    private final boolean deleteAfterLoad;
    private StringBuilder text = null;

    public ResourceIncludeFilter(XmlConverter converter, XMLReader parent, boolean deleteAfterLoad) {
        super(parent);
        this.converter = converter;
        this.deleteAfterLoad = deleteAfterLoad;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Text read before a child element is flushed first, so mixed content keeps its order.
        flushText();
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (text == null)
            text = new StringBuilder();
        // SAX may split one text across several characters calls, so the pieces are gathered until
        // the next tag.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        flushText();
        super.endElement(uri, localName, qName);
    }

    /** Passes the text read since the last tag on: the located file's content, or the text itself. */
    private void flushText() throws SAXException {
        if (text == null)
            return;
        String value = text.toString();
        text = null;
        // Blank text is never parsed as a locator; it passes on unchanged.
        FileLocator locator = value.trim().length() == 0 ? null : FileLocator.parse(value.trim());
        // Text that does not name an existing file passes on as it is.
        if (locator == null || locator.getFile() == null || !locator.getFile().isFile()) {
            super.characters(value.toCharArray(), 0, value.length());
            return;
        }
        try {
            if (locator.getType() == FileLocator.TYPE_REMOTE) {
                // The text is read with the platform default charset, so it has to have been
                // written in that charset.
                Reader reader = new InputStreamReader(new FileInputStream(locator.getFile()));
                try {
                    // The text is copied in 64K-character chunks, so the next handler receives it
                    // in several characters calls.
                    char[] buffer = new char[0x10000];
                    int count;
                    while ((count = reader.read(buffer)) > 0)
                        super.characters(buffer, 0, count);
                } finally {
                    reader.close();
                }
            } else {
                InputStream in = new FileInputStream(locator.getFile());
                try {
                    // whole groups of three bytes, so that the encoded pieces join into one text
                    byte[] buffer = new byte[3 * 0x4000];
                    int count;
                    // readNBytes fills the whole buffer except at the end of the file. Each full
                    // chunk of 49152 bytes then encodes to exactly 65536 characters with no
                    // padding in the middle of the text.
                    while ((count = in.readNBytes(buffer, 0, buffer.length)) > 0) {
                        char[] encoded = Base64.getEncoder().encodeToString(
                                count == buffer.length ? buffer : java.util.Arrays.copyOf(buffer, count)).toCharArray();
                        super.characters(encoded, 0, encoded.length);
                    }
                } finally {
                    in.close();
                }
            }
        } catch (Exception ex) {
            // Any read failure aborts the parse as a SAXException, and the file is left in place.
            throw new SAXException(ex);
        }
        // The file is deleted only after its content was passed on without error.
        if (deleteAfterLoad)
            locator.getFile().delete();
    }
}
