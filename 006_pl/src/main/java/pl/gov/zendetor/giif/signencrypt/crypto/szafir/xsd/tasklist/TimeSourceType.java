/*
 * Describes where a verification time comes from, with four optional alternatives written in the
 * fixed order SystemTime, UserTime, TimeStampTime, SigningTime.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeSourceType", propOrder = {
    "systemTime",
    "userTime",
    "timeStampTime",
    "signingTime"
})
public class TimeSourceType {
    // The untyped fields hold whatever JAXB builds from the element content; a null field is
    // simply left out on output.
    @XmlElement(name = "SystemTime")
    protected Object systemTime;
    @XmlElement(name = "UserTime")
    protected Object userTime;
    // Unlike its neighbours, this is a string of schema type anyURI, so it carries a reference
    // rather than a time value; the string is not checked as a URI.
    @XmlElement(name = "TimeStampTime")
    @XmlSchemaType(name = "anyURI")
    protected String timeStampTime;
    @XmlElement(name = "SigningTime")
    protected Object signingTime;

    public Object getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(Object value) {
        this.systemTime = value;
    }

    public Object getUserTime() {
        return userTime;
    }

    public void setUserTime(Object value) {
        this.userTime = value;
    }

    public String getTimeStampTime() {
        return timeStampTime;
    }

    public void setTimeStampTime(String value) {
        this.timeStampTime = value;
    }

    public Object getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(Object value) {
        this.signingTime = value;
    }
}
