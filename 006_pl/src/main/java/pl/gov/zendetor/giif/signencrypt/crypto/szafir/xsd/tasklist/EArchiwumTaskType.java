package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for EArchiwumTaskType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EArchiwumTaskType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="EArchiwumTaskItem" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EArchiwumTaskType", propOrder = { "eArchiwumTaskItem" })
public class EArchiwumTaskType {

    // The schema needs at least one EArchiwumTaskItem. An empty list is not rejected here.
    @XmlElement(name = "EArchiwumTaskItem", required = true)
    protected List<EArchiwumTaskItem> eArchiwumTaskItem;

    /**
     * Gets the value of the eArchiwumTaskItem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the eArchiwumTaskItem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getEArchiwumTaskItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link EArchiwumTaskItem }
     * 
     * 
     */
    public List<EArchiwumTaskItem> getEArchiwumTaskItem() {
        // The list is built lazily, so the getter never returns null.
        if (eArchiwumTaskItem == null) {
            eArchiwumTaskItem = new ArrayList<EArchiwumTaskItem>();
        }
        return this.eArchiwumTaskItem;
    }

}
