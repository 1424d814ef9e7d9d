/*
 * Base for elements that hold a list of entries plus an optional footer, and inherit a header.
 * serialize writes a combined opening name, each entry's encoded bytes, then the header or else
 * the footer, and finally the combined name again.
 */
package pl.com.galmelix.xml.model3;

import java.util.ArrayList;

import pl.com.galmelix.xml.XmlWriter;

public abstract class ListElement extends BaseElement {

    /**
     * Every item must be a UriElement, because serialize casts each one.
     */
    private ArrayList entries = null;
    public ArrayList getEntries() {
        return entries;
    }
    public void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    private Footer footer = null;

    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    /**
     * entries must be set, and a footer must be set whenever the header is null. Otherwise
     * serialize dereferences null.
     */
    public byte[] serialize(String tag, String terminateTag, String indent, String encoding) {

        XmlWriter w = new XmlWriter(indent, encoding);

        // The tag and the terminating suffix are joined into one element name, and the same name
        // is written again at the end.
        w.writePrefixed(tag + terminateTag, modified);
        //start of for-loop
        for (int i = 0; i < entries.size(); i++) {
            UriElement element = (UriElement) entries.get(i);
            w.writeRawBytes(element.encode(tag, indent + "", encoding));
        }

        // a header, when set, is written in place of the footer
        if(header != null)
            w.writeRawBytes(header.serialize(tag, indent + "", encoding));
        else
            w.writeRawBytes(footer.serialize(tag, indent + "", encoding));

        // Ends with the same combined name that was written at the start.
        w.writeOpenTag(tag + terminateTag);
        return w.getOutput();
    }
}
