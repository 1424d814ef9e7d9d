/*
 * Maps one signing task in the XML task list to a Java object through JAXB field binding: a
 * required format string, two flags, and an ordered mix of three kinds of signing items. The
 * unmarshaller fills the fields directly, while callers read them through the accessors and add
 * items to the live list.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element sequence on output: Format, DataEmbedding, EncodeToBase64, then the
 * items.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SigningTaskType", propOrder = {
    "format",
    "dataEmbedding",
    "encodeToBase64",
    "signingTaskItemOrPKCS7ParallelSigningItemOrXAdESCounterSigningItem"
})
public class SigningTaskType {

    @XmlElement(name = "Format", required = true)
    protected String format;
    // Primitive, so an absent element reads as false and the element is always written.
    @XmlElement(name = "DataEmbedding")
    protected boolean dataEmbedding;
    // Boxed, so null leaves the element out on output and marks it as absent after reading.
    @XmlElement(name = "EncodeToBase64")
    protected Boolean encodeToBase64;
    // Each item's element name follows its runtime class; for example, a
    // PKCS7ParallelSigningItemType is written as PKCS7ParallelSigningItem, and list order is
    // document order.
    @XmlElements({
        @XmlElement(name = "SigningTaskItem", type = SigningTaskItemType.class),
        @XmlElement(name = "PKCS7ParallelSigningItem", type = PKCS7ParallelSigningItemType.class),
        @XmlElement(name = "XAdESCounterSigningItem", type = XAdESCounterSigningItemType.class)
    })
    protected List<Object> signingTaskItemOrPKCS7ParallelSigningItemOrXAdESCounterSigningItem;

    public String getFormat() {
        return format;
    }

    public void setFormat(String value) {
        this.format = value;
    }

    public boolean isDataEmbedding() {
        return dataEmbedding;
    }

    public void setDataEmbedding(boolean value) {
        this.dataEmbedding = value;
    }

    public Boolean isEncodeToBase64() {
        return encodeToBase64;
    }

    public void setEncodeToBase64(Boolean value) {
        this.encodeToBase64 = value;
    }

    // Creates the list on the first call and returns the live list, never null; there is no
    // setter, so items are added through it.
    public List<Object> getSigningTaskItemOrPKCS7ParallelSigningItemOrXAdESCounterSigningItem() {
        if (signingTaskItemOrPKCS7ParallelSigningItemOrXAdESCounterSigningItem == null) {
            signingTaskItemOrPKCS7ParallelSigningItemOrXAdESCounterSigningItem = new ArrayList<>();
        }
        return this.signingTaskItemOrPKCS7ParallelSigningItemOrXAdESCounterSigningItem;
    }
}
