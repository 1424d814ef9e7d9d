package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A text with an integer code (a result's Result and Description: code 0 is success).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StringCodeType", propOrder = { "value" })
public class StringCodeType {

    @XmlValue
    protected String value;
    // Integer, not int, so an absent code attribute is null; comparing it with 0 must check for
    // null first, or unboxing throws.
    @XmlAttribute(name = "code")
    protected Integer code;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer value) {
        this.code = value;
    }
}
