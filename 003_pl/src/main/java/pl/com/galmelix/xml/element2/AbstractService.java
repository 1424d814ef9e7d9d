package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * Base of an element with a title, options and a footer child, which its subclass holds (in no part;
 * written from its subclass, {@code ServiceElement}).
 */
public abstract class AbstractService extends XmlNodeHolder {

    /**
     * Getter and setter pairs for the three children. The subclass decides how they are stored and
     * whether null is allowed.
     */
    public abstract Header4 getTitle();

    public abstract void setTitle(Header4 title);

    public abstract Body getOptions();

    public abstract void setOptions(Body options);

    public abstract Footer4 getFooter();

    public abstract void setFooter(Footer4 footer);
}
