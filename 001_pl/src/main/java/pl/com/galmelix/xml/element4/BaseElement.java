/*
 * Abstract NodeBase subclass giving every subclass three optional child references, label, style
 * and footer, each null until its setter is called; the accessors only read or replace the
 * reference.
 */
package pl.com.galmelix.xml.element4;

import pl.com.galmelix.xml.NodeBase;

public abstract class BaseElement extends NodeBase {
    protected Certificate label = null;
    protected Footer3 style = null;
    protected AzList footer = null;

    public Footer3 getStyle() {
        return this.style;
    }

    public void setStyle(Footer3 footer3) {
        this.style = footer3;
    }

    public AzList getFooter() {
        return this.footer;
    }

    public void setFooter(AzList azList) {
        this.footer = azList;
    }

    public Certificate getLabel() {
        return this.label;
    }

    public void setLabel(Certificate certificate) {
        this.label = certificate;
    }
}
