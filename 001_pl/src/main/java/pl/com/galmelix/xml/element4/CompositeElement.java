/*
 * Serializes an element holding a list of UriReference children plus either the Category inherited
 * from RegistryElement or its own Entry. It writes the prefixed start tag, each child, then the
 * category or entry, and finally a tag named prefix plus tagName, all through one XmlWriter.
 */
package pl.com.galmelix.xml.element4;

import java.util.ArrayList;

import pl.com.galmelix.xml.XmlWriter;

public abstract class CompositeElement extends RegistryElement {
    private ArrayList children;
    private Entry entry;

    public CompositeElement() {
        this.children = null;
        this.entry = null;
    }

    public ArrayList getChildren() {
        return this.children;
    }

    public void setChildren(final ArrayList children) {
        this.children = children;
    }

    public Entry getEntry() {
        return this.entry;
    }

    public void setEntry(final Entry entry) {
        this.entry = entry;
    }

    public byte[] encode(final String prefix, final String tagName, final String namespace, final String ns) {
        final XmlWriter xmlWriter = new XmlWriter(namespace, ns);
        xmlWriter.writePrefixed(new StringBuilder(String.valueOf(prefix)).append(tagName).toString(), this.valid);
        // Children must be set before encode, and each item is cast to UriReference, so any other
        // type throws ClassCastException. A null namespace reaches the children as the text
        // "null", since String.valueOf maps null to that.
        for (int n = 0; n < this.children.size(); n++) {
            xmlWriter.writeRawBytes(((UriReference)this.children.get(n)).toBytes(prefix, new StringBuilder(String.valueOf(namespace)).toString(), ns));
        }
        // The inherited category wins, and entry is written only when category is null, so entry
        // must be set in that case.
        if (this.category != null) {
            xmlWriter.writeRawBytes(this.category.encode(prefix, new StringBuilder(String.valueOf(namespace)).toString(), ns));
        } else {
            xmlWriter.writeRawBytes(this.entry.encode(prefix, new StringBuilder(String.valueOf(namespace)).toString(), ns));
        }
        xmlWriter.writeOpenTag(new StringBuilder(String.valueOf(prefix)).append(tagName).toString());
        return xmlWriter.getOutput();
    }
}
