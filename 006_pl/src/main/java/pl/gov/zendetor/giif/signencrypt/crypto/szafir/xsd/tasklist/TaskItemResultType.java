/*
 * Holds the outcome of one task item, bound to and from XML by JAXB: a required result and
 * description code, optional identifiers and times, the certificates involved, and revocation data
 * in two nested classes. Two TimeStampingResult subclasses reuse this shape. The XmlSeeAlso list
 * registers them, so a context built from this class also knows them. The unmarshaller fills the
 * fields, and the accessors only read or replace them.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Element order on output follows propOrder, so SigningCertificate always comes before
 * RevocationInfo, and both timestamping certificates come after it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaskItemResultType", propOrder = {
    "result",
    "description",
    "signatureID",
    "commitmentTypeIndication",
    "signingTime",
    "timeStampTime",
    "verificationTime",
    "signingCertificate",
    "revocationInfo",
    "timeStampingCertificate",
    "dataTimeStampingCertificate"
})
@XmlSeeAlso({
    // Registering the subclasses lets JAXB handle a value declared as TaskItemResultType whose
    // runtime class is one of these TimeStampingResult types.
    SignatureTimeStampingItemType.TimeStampingResult.class,
    pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.TimeStampDataItemType.TimeStampingResult.class
})
public class TaskItemResultType {

    // Required by the binding, but the setter does not check for null, so callers set it before
    // output.
    @XmlElement(name = "Result", required = true)
    protected StringCodeType result;
    @XmlElement(name = "Description", required = true)
    protected StringCodeType description;
    // The untyped fields hold whatever JAXB builds from the element content, so readers check the
    // runtime type before casting; a null field is left out on output.
    @XmlElement(name = "SignatureID")
    protected Object signatureID;
    @XmlElement(name = "CommitmentTypeIndication")
    protected Object commitmentTypeIndication;
    @XmlElement(name = "SigningTime")
    protected Object signingTime;
    @XmlElement(name = "TimeStampTime")
    protected Object timeStampTime;
    @XmlElement(name = "VerificationTime")
    protected Object verificationTime;
    @XmlElement(name = "SigningCertificate")
    protected CertificateType signingCertificate;
    // Null when no revocation data was reported; both of its parts are optional as well.
    @XmlElement(name = "RevocationInfo")
    protected TaskItemResultType.RevocationInfo revocationInfo;
    @XmlElement(name = "TimeStampingCertificate")
    protected CertificateType timeStampingCertificate;
    @XmlElement(name = "DataTimeStampingCertificate")
    protected CertificateType dataTimeStampingCertificate;

    public StringCodeType getResult() {
        return result;
    }

    public void setResult(StringCodeType value) {
        this.result = value;
    }

    public StringCodeType getDescription() {
        return description;
    }

    public void setDescription(StringCodeType value) {
        this.description = value;
    }

    public Object getSignatureID() {
        return signatureID;
    }

    public void setSignatureID(Object value) {
        this.signatureID = value;
    }

    public Object getCommitmentTypeIndication() {
        return commitmentTypeIndication;
    }

    public void setCommitmentTypeIndication(Object value) {
        this.commitmentTypeIndication = value;
    }

    public Object getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(Object value) {
        this.signingTime = value;
    }

    public Object getTimeStampTime() {
        return timeStampTime;
    }

    public void setTimeStampTime(Object value) {
        this.timeStampTime = value;
    }

    public Object getVerificationTime() {
        return verificationTime;
    }

    public void setVerificationTime(Object value) {
        this.verificationTime = value;
    }

    public CertificateType getSigningCertificate() {
        return signingCertificate;
    }

    public void setSigningCertificate(CertificateType value) {
        this.signingCertificate = value;
    }

    public TaskItemResultType.RevocationInfo getRevocationInfo() {
        return revocationInfo;
    }

    public void setRevocationInfo(TaskItemResultType.RevocationInfo value) {
        this.revocationInfo = value;
    }

    /**
     * Gets the value of the timeStampingCertificate property.
     * 
     * @return
     *     possible object is
     *     {@link CertificateType }
     *     
     */
    public CertificateType getTimeStampingCertificate() {
        return timeStampingCertificate;
    }

    /**
     * Sets the value of the timeStampingCertificate property.
     * 
     * @param value
     *     allowed object is
     *     {@link CertificateType }
     *     
     */
    public void setTimeStampingCertificate(CertificateType value) {
        this.timeStampingCertificate = value;
    }

    /**
     * Gets the value of the dataTimeStampingCertificate property.
     * 
     * @return
     *     possible object is
     *     {@link CertificateType }
     *     
     */
    public CertificateType getDataTimeStampingCertificate() {
        return dataTimeStampingCertificate;
    }

    /**
     * Sets the value of the dataTimeStampingCertificate property.
     * 
     * @param value
     *     allowed object is
     *     {@link CertificateType }
     *     
     */
    public void setDataTimeStampingCertificate(CertificateType value) {
        this.dataTimeStampingCertificate = value;
    }

    // Anonymous nested type (empty name), so it exists only as the content of the RevocationInfo
    // element; it carries a CRL reference, an OCSP response, or both, each optional.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "crl",
        "ocspResponse"
    })
    public static class RevocationInfo {

        @XmlElement(name = "CRL")
        protected TaskItemResultType.RevocationInfo.CRL crl;
        // Untyped like the time fields, so its runtime class depends on how JAXB read the response
        // element.
        @XmlElement(name = "OCSPResponse")
        protected Object ocspResponse;

        public TaskItemResultType.RevocationInfo.CRL getCRL() {
            return crl;
        }

        public void setCRL(TaskItemResultType.RevocationInfo.CRL value) {
            this.crl = value;
        }

        public Object getOCSPResponse() {
            return ocspResponse;
        }

        public void setOCSPResponse(Object value) {
            this.ocspResponse = value;
        }

        // Identifies a CRL by issuer, serial number and update time; the binding requires all
        // three elements.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "issuer",
            "crlSerialNumber",
            "crlThisUpdate"
        })
        public static class CRL {

            @XmlElement(name = "Issuer", required = true)
            protected String issuer;
            // BigInteger, so serial numbers wider than 64 bits fit; the schema allows only values
            // above zero, but the setter does not enforce that.
            @XmlElement(name = "CRLSerialNumber", required = true)
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger crlSerialNumber;
            // Untyped like the other time values, so callers check the runtime class before use.
            @XmlElement(name = "CRLThisUpdate", required = true)
            protected Object crlThisUpdate;

            public String getIssuer() {
                return issuer;
            }

            public void setIssuer(String value) {
                this.issuer = value;
            }

            public BigInteger getCRLSerialNumber() {
                return crlSerialNumber;
            }

            public void setCRLSerialNumber(BigInteger value) {
                this.crlSerialNumber = value;
            }

            public Object getCRLThisUpdate() {
                return crlThisUpdate;
            }

            public void setCRLThisUpdate(Object value) {
                this.crlThisUpdate = value;
            }

        }

    }

}
