package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AttachmentMap complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AttachmentMap">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="AttachmentItem" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttachmentMap", propOrder = { "attachmentItem" })
public class AttachmentMap {

    // The schema requires at least one AttachmentItem, but JAXB does not enforce this when
    // unmarshalling without a schema. The list may be empty or null until the getter is called.
    @XmlElement(name = "AttachmentItem", required = true)
    protected List<AttachmentMapItem> attachmentItem;

    /**
     * Gets the value of the attachmentItem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the attachmentItem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAttachmentItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link AttachmentMapItem }
     * 
     * 
     */
    public List<AttachmentMapItem> getAttachmentItem() {
        // The list is created lazily, so the getter never returns null. A map that was never
        // filled marshals with no AttachmentItem elements.
        if (attachmentItem == null) {
            attachmentItem = new ArrayList<AttachmentMapItem>();
        }
        // This returns the live list, so callers add items through it, and there is no setter.
        return this.attachmentItem;
    }

}
