package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * Base of a record with a header, a body and a footer child, which its subclass holds (in no part;
 * written from its subclass, {@code xml.model2.Record}).
 */
public abstract class RecordBase extends XmlNodeHolder {

    /**
     * The subclass holds the header, body and footer; this class keeps no fields.
     */
    public abstract Header4 getHeader();

    public abstract void setHeader(Header4 header);

    public abstract Body getBody();

    public abstract void setBody(Body body);

    public abstract Footer4 getFooter();

    public abstract void setFooter(Footer4 footer);
}
