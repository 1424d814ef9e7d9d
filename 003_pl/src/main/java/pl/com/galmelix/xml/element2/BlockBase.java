package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * Base of an element made of a header, a body and a footer child, which its subclass reads and
 * writes (in no part; written from its subclass, {@code XmlBlock}).
 */
public abstract class BlockBase extends XmlNodeHolder {

    /**
     * Each child starts null, and the setters accept null, so subclass code that writes them must
     * allow for an unset child.
     */
    protected Header4 header = null;
    protected Body body = null;
    protected Footer4 footer = null;

    public void setHeader(Header4 header) {
        this.header = header;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public void setFooter(Footer4 footer) {
        this.footer = footer;
    }
}
