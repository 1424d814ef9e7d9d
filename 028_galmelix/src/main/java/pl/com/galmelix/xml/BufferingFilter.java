/*
 * Holds back the text content of one kind of element in a SAX pipeline and releases it downstream
 * only when that element closes. startElement marks the target, characters copies its text into
 * in-memory chunks, and endElement forwards them. Text outside the target passes straight through.
 * Once more than 1 MiB of chars has been buffered, the content moves to a temporary file located
 * by FileLocator, and at the close the filter forwards that file's toString() text instead of the
 * content. The inTarget, chunks and tempFile state is shared across these callbacks, so they must
 * arrive in normal SAX order.
 */
package pl.com.galmelix.xml;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

class BufferingFilter extends XMLFilterImpl {
    
    /**
     * Holds a copy of each text callback inside the target as a char array, in arrival order;
     * bufferedSize is their total length in chars.
     */
    private ArrayList chunks = new ArrayList();
    private int bufferedSize = 0;
    /**
     * Stays null until buffered text crosses the threshold. Once set, later target text goes to
     * tempWriter instead of chunks; neither it nor spilled is reset, so isSpilled stays true
     * afterwards.
     */
    private FileLocator tempFile = null;
    private OutputStreamWriter tempWriter = null;
    private boolean inTarget = false;
    private boolean spilled = false;
    /**
     * When false, a spill still creates tempFile but writes nothing into it.
     */
    private boolean keepTemp = true;
    final XmlTransformer owner;
    private static final String[] strings;

    public BufferingFilter(XmlTransformer owner, XMLReader parent, boolean keepTemp) {
        super(parent);
        this.owner = owner;
        this.keepTemp = keepTemp;
    }
    
    public boolean isSpilled() {
        return spilled;
    }
    
    @Override
    public void startElement(String uri, String localname, String qName, Attributes attributes) throws SAXException {
        String owner = attributes.getValue(strings[1]);
        // An element is the target only if its qualified name is strings[0] and its attribute
        // strings[1] equals strings[2]; a missing attribute matches only when strings[2] is null.
        if (strings[0].equals(qName) && (owner == null ? strings[2] == null : strings[2].equals(owner))) {
            inTarget = true;
        }
        chunks.clear();
        super.startElement(uri, localname, qName, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        try {
            if(inTarget) {
                if (tempFile == null) {
                    // Copies the slice because a SAX parser may reuse ch for later callbacks.
                    char data[] = new char[length];
                    for (int i = 0; i < length; i++)
                        data[i] = ch[start + i];

                    chunks.add(data);
                    bufferedSize += length;
                    // Beyond 1 MiB of text the content is moved to a temporary file
                    if (bufferedSize > 1048576) {
                        // The test is strict: chunks of 600000 and 500000 chars reach 1100000 and
                        // spill, while exactly 1048576 stays in memory. The chunks are written out
                        // before the list is cleared, so text collected so far reaches the file.
                        spilled = true;
                        tempFile = new FileLocator(FileLocator.TYPE_REMOTE);
                        if (keepTemp) {
                            tempWriter = new OutputStreamWriter(new FileOutputStream(tempFile.getFile()));
                            Iterator it = chunks.iterator();
                            while (it.hasNext()) {
                                char cs[] = (char[])it.next();
                                tempWriter.write(cs);
                            }
                        }
                        chunks.clear();
                        bufferedSize = 0;
                    }
                } else
                if (keepTemp)
                    tempWriter.write(ch, start, length);
            } else {
                super.characters(ch, start, length);
            }
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localname, String qName) throws SAXException {
        try {
            // Only a closing tag named strings[0] ends the target, and the held content is
            // released here rather than as it arrived.
            if(inTarget && strings[0].equals(qName)) {
                inTarget = false;
                if (tempFile != null) {
                    if (keepTemp) {
                        tempWriter.flush();
                        tempWriter.close();
                    }
                    // After a spill, downstream handlers receive the text of tempFile.toString()
                    // in place of the content itself.
                    char temp[] = tempFile.toString().toCharArray();
                    super.characters(temp, 0, temp.length);
                } else {
                    // Without a spill, each buffered chunk is replayed in order as its own
                    // characters event.
                    Iterator it = chunks.iterator();
                    while (it.hasNext()) {
                        char chunk[] = (char[])it.next();
                        super.characters(chunk, 0, chunk.length);
                    }
                }
            }
            super.endElement(uri, localname, qName);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    static {
        // Entry 0 is the target element name, entry 1 the attribute name and entry 2 its expected
        // value.
        String as[] = new String[3];
        as[0] = decode("");
        as[1] = decode("");
        as[2] = decode("");
        strings = as;
    }

    // Removes the XOR mask from an entry of the string table
    private static String decode(String s) {
        char ac[] = s.toCharArray();
        // Each char is XORed with a key chosen by i % 5, so the keys repeat every five chars; for
        // example, index 7 uses the case 2 key.
        for (int i = 0; i < ac.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 127;
                break;
            case 1:
                key = 49;
                break;
            case 2:
                key = 50;
                break;
            case 3:
                key = 98;
                break;
            default:
                key = 9;
                break;
            }
            ac[i] ^= key;
        }
        return (new String(ac)).intern();
    }
    
}
