/*
 * Groups the settings for a verification: a required time source, an optional certificate to
 * verify against, and an optional CRL-check flag, written in that order.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerificationPropertiesType", propOrder = {
    "timeSource",
    "verifyingCertificate",
    "verifyOnCRL"
})
public class VerificationPropertiesType {

    // Required by the binding, but the setter accepts null without checking.
    @XmlElement(name = "TimeSource", required = true)
    protected TimeSourceType timeSource;
    @XmlElement(name = "VerifyingCertificate")
    protected DataObjectType verifyingCertificate;
    // Boxed Boolean, so it has three states: null omits the element, while true or false is
    // written out.
    @XmlElement(name = "VerifyOnCRL")
    protected Boolean verifyOnCRL;

    public TimeSourceType getTimeSource() {
        return timeSource;
    }

    public void setTimeSource(TimeSourceType value) {
        this.timeSource = value;
    }

    public DataObjectType getVerifyingCertificate() {
        return verifyingCertificate;
    }

    public void setVerifyingCertificate(DataObjectType value) {
        this.verifyingCertificate = value;
    }

    public Boolean isVerifyOnCRL() {
        return verifyOnCRL;
    }

    public void setVerifyOnCRL(Boolean value) {
        this.verifyOnCRL = value;
    }

}
