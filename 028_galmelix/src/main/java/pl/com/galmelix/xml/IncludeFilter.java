/*
 * Replaces a marker string found in the text of a target element with the contents of a file it
 * names. startElement and endElement toggle inTarget, while characters gathers trimmed fragments
 * that may form the marker and holds them back until the result starts with strings[0] and ends
 * with strings[1]. ResultWriter.parse turns the complete marker into a path and a type. The file
 * is then streamed downstream in 65536-char blocks, either decoded from base64 or read as text,
 * and optionally deleted. Text outside the target, or inside it before any marker begins, is
 * passed on unchanged.
 */
package pl.com.galmelix.xml;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.base64.Base64DecodingReader;

class IncludeFilter extends FilterBase {
    
    private boolean inTarget = false;
    private boolean deleteAfterRead = false;
    /**
     * Gathers trimmed fragments once one looks like the start of the marker; while it is non-null
     * and incomplete, text is held back from downstream.
     */
    private String buffer = null;
    final ParserContext owner;
    private static final String[] strings;

    public IncludeFilter(ParserContext owner, XMLReader parent, boolean deleteAfterRead) {
        super(owner, parent);
        this.owner = owner;
        this.deleteAfterRead = deleteAfterRead;
    }
    
    @Override
    public void startElement(String uri, String localname, String qName, Attributes attributes) throws SAXException {
        String owner = attributes.getValue(strings[3]);
        // The target is an element named strings[2] whose attribute strings[3] equals strings[4];
        // a missing attribute matches only when strings[4] is null.
        if (strings[2].equals(qName) && (owner == null ? strings[4] == null : strings[4].equals(owner))) {
            inTarget = true;
        }
        super.startElement(uri, localname, qName, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        try {
            if (inTarget) {
                String found = new String(ch, start, length).trim();
                // The marker may arrive split over several callbacks, so it is collected in buffer
                if (!found.isEmpty() && found.length() > 4
                        && (found.startsWith(strings[0]) || strings[0].startsWith(found))) {
                    // A fragment longer than four chars that either begins with strings[0] or is
                    // itself a prefix of it restarts the buffer; for example, the first half of
                    // the marker arriving alone passes the second test. Later fragments are
                    // appended trimmed, so whitespace between them is dropped.
                    buffer = new StringBuilder().append(found).toString();
                }
                else
                if (buffer != null)
                    buffer = new StringBuilder(String.valueOf(buffer)).append(found).toString();
                if (buffer != null) {
                    // The marker is complete when the buffer begins with strings[0] and ends with
                    // strings[1]; only then is it parsed into a file path and type.
                    if (buffer.startsWith(strings[0]) && buffer.endsWith(strings[1])) {
                        ResultWriter rw = ResultWriter.parse(buffer);
                        if (rw != null) {
                            Reader r = null;
                            switch (rw.getType()) {
                            // Type 0 reads the file through a base64 decoder, and type 1 reads it
                            // as plain text in the platform default charset.
                            case 0:
                                r = new Base64DecodingReader(new FileInputStream(rw.getPath()));
                                break;

                            case 1:
                                r = new InputStreamReader(new FileInputStream(rw.getPath()));
                                break;
                            }
                            char b[] = new char[65536];
                            int n = 0;
                            // The loop runs at least once and stops when read returns 0 or -1; for
                            // example, a 70000-char file arrives as 65536 chars, then 4464, and
                            // the following -1 ends it.
                            for (boolean begin = true; begin || n > 0;) {
                                begin = false;
                                n = r.read(b);
                                if (n > 0)
                                    super.characters(b, 0, n);
                            }

                            r.close();
                            // The file is removed only after its whole content has been forwarded
                            // and the reader closed.
                            if (deleteAfterRead)
                                FileUtil.delete(rw.getPath());
                            return;
                        } else
                        {
                            // When the marker cannot be parsed, only this callback's raw text is
                            // passed on, not the fragments held earlier.
                            super.characters(ch, start, length);
                            return;
                        }
                    }
                    // An incomplete marker swallows this callback's text.
                    if (buffer != null)
                        return;
                }
            }
            super.characters(ch, start, length);
        }
        catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localname, String qName) throws SAXException {
        try {
            // Closing a strings[2] element ends the target, but the buffer is left as it is.
            if (inTarget && strings[2].equals(qName))
                inTarget = false;
            super.endElement(uri, localname, qName);
        }
        catch (Exception e) {
            throw new SAXException(e);
        }
    }

    static {
        // Entries 0 and 1 delimit the marker, entry 2 is the target element name, entry 3 the
        // attribute name and entry 4 its expected value.
        String as[] = new String[5];
        as[0] = decode("");
        as[1] = decode("");
        as[2] = decode("");
        as[3] = decode("");
        as[4] = decode("");
        strings = as;
    }

    // Removes the XOR mask from an entry of the string table
    private static String decode(String s) {
        char ac[] = s.toCharArray();
        // Uses the same scheme as BufferingFilter.decode, with its own five keys cycled by i % 5.
        for (int i = 0; i < ac.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 60;
                break;
            case 1:
                key = 93;
                break;
            case 2:
                key = 4;
                break;
            case 3:
                key = 60;
                break;
            default:
                key = 13;
                break;
            }
            ac[i] ^= key;
        }
        return (new String(ac)).intern();
    }
}
