/*
 * Records the outcome of verifying one signature: a RESULT_ code, the verification time and its
 * source, certificate path, attributes, timestamps, revocation data, warnings, failure details and
 * a compressed text report. getCertificateType decides the signer certificate's category. When
 * batch mode is on and a signing certificate is set, it delegates to ASN1Utils; otherwise it falls
 * back to the qualified flag. That method therefore depends on setSigningCertificate,
 * setVerifyingLocalStore and setTime having been called beforehand.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.ReportCertificateType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.element.PageBlock;

public class VerifyingResultWrapper implements Serializable
{

    private static final long serialVersionUID = -4018270038512772737L;
    
    /**
     * result starts at RESULT_NONE until setResult is called; these four constants are the values
     * the code defines for it.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOTCOMPLETED = 1;
    public static final int RESULT_FAILURE = 2;
    public static final int RESULT_NONE = -1;
    
    private boolean qualified = false;
    
    public boolean isQualified()
    {
        return qualified;
    }
    
    public void setQualified(boolean qualified)
    {
        this.qualified = qualified;
    }
    
    /**
     * The ternary leaves vw null outside batch mode, so the ASN1Utils path runs only when
     * SignatureWrapper's static flag is on and a certificate is present. That path passes
     * verifyingLocalStore and time, either of which may still be null. Otherwise the answer
     * depends only on qualified: true gives QUALIFIED and false gives NON_DETERMINED.
     */
    public ReportCertificateType getCertificateType()
    {
    	VerifyingResultWrapper vw = SignatureWrapper.isBatchMode() ? this : null;
        if (vw != null && vw.getSigningCertificate() != null)
        	return ASN1Utils.determineCertificateType(getSigningCertificate(), verifyingLocalStore, getTime());
        
        vw = this;
        
        return vw.isQualified() ? ReportCertificateType.QUALIFIED : ReportCertificateType.NON_DETERMINED;
    }
    
    private URI dataToVerify = null;
    private int result = RESULT_NONE;
    private Date time = null;
    private CertificateInfoWrapper[] certPath = null;
    private AttributesWrapper[] attributes = null;
    private URI signedData = null;
    /**
     * Held compressed; getTextReport and setTextReport convert through StringUtil, so callers only
     * handle plain text.
     */
    private byte[] textReport = null;
    private SignatureType signatureType = null;
    private TimeStampingResultWrapper timeStampingWrapper = null;
    private TimeStampingResultWrapper contentTimeStampingWrapper = null; // czas znakowania podpisanej treści
    private CommitmentType commitmentType;
    
    public CommitmentType getCommitmentType()
    {
        return commitmentType;
    }

    public void setCommitmentType(CommitmentType commitmentType)
    {
        this.commitmentType = commitmentType;
    }

    private org.mozilla.jss.pkix.cert.Certificate signingCertificate = null;
    private String failureMessage = null;
    private String stackTrace = null;
    
    /**
     * Possible timeSource values. timeSource itself starts at -1, which matches none of them,
     * until setTimeSource is called.
     */
    public static final int TIMESOURCE_TIMESTAMP = 0;
    public static final int TIMESOURCE_SYSTEM_TIME = 1;
    public static final int TIMESOURCE_USER_TIME = 2;
    public static final int TIMESOURCE_SIGNING_TIME = 3;
    
    private int timeSource = -1;
    /**
     * Stays -1 until setFailureMessage stores a code together with a message.
     */
    private int failCode = -1;

    private PageBlock revocationInfo;

    /**
     * Never null. addWarning appends in call order, and getWarningsList returns the live list, so
     * changes made through it are kept.
     */
    private List<String> warningsList = new ArrayList<String>();
    
    public List<String> getWarningsList()
    {
        return warningsList;
    }
    
    public void addWarning(String warning)
    {
        warningsList.add(warning);
    }
    
    public PageBlock getRevocationInfo()
    {
        return revocationInfo;
    }

    public void setRevocationInfo(PageBlock revocationInfo)
    {
        this.revocationInfo = revocationInfo;
    }


    private LocalStore verifyingLocalStore = null;
    
    public void setVerifyingLocalStore(LocalStore verifyingLocalStore)
    {
        this.verifyingLocalStore = verifyingLocalStore;
    }
    
    public LocalStore getVerifyingLocalStore()
    {
        return verifyingLocalStore;
    }
    
    public int getFailCode()
    {
        return failCode;
    }
    public String getFailureMessage()
    {
        return failureMessage;
    }
    
    /**
     * Sets message and code together, so failCode always belongs to the latest failure message;
     * there is no separate setter for the code.
     */
    public void setFailureMessage(String failureMessage, int alertTypeId)
    {
        this.failureMessage = failureMessage;
        this.failCode = alertTypeId;
    }
    
    public String getStackTrace()
    {
        return stackTrace;
    }
    
    public void setStackTrace(String stackTrace)
    {
        this.stackTrace = stackTrace;
    }

    public TimeStampingResultWrapper getTimeStampingWrapper()
    {
        return timeStampingWrapper;
    }

    public void setTimeStampingWrapper(TimeStampingResultWrapper timeStampingWrapper)
    {
        this.timeStampingWrapper = timeStampingWrapper;
    }
    
    public URI getDataToVerify()
    {
        return dataToVerify;
    }
    
    public void setDataToVerify(URI dataToVerify)
    {
        this.dataToVerify = dataToVerify;
    }

    public AttributesWrapper[] getAttributes()
    {
        return attributes;
    }

    public void setAttributes(AttributesWrapper[] attributes)
    {
        this.attributes = attributes;
    }

    public CertificateInfoWrapper[] getCertPath()
    {
        return certPath;
    }

    public void setCertPath(CertificateInfoWrapper[] certPath)
    {
        this.certPath = certPath;
    }

    public URI getSignedData()
    {
        return signedData;
    }

    public void setSignedData(URI signedData)
    {
        this.signedData = signedData;
    }

    public int getResult()
    {
        return result;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    /**
     * Decompresses on every call, so repeated reads each pay the cost; null handling is left to
     * StringUtil.
     */
    public String getTextReport()
    {
        return StringUtil.decompress(textReport);
    }

    /**
     * Only the compressed bytes are kept; the original string is not stored.
     */
    public void setTextReport(String textReport)
    {
        this.textReport = StringUtil.compress(textReport);
    }
    
    public SignatureType getSignatureType()
    {
        return signatureType;
    }
    
    public void setSignatureType(SignatureType signatureType)
    {
        this.signatureType = signatureType;
    }
    
    public int getTimeSource()
    {
        return timeSource;
    }
    
    public void setTimeSource(int timeSource)
    {
        this.timeSource = timeSource;
    }

    public TimeStampingResultWrapper getContentTimeStampingWrapper()
    {
        return contentTimeStampingWrapper;
    }

    public void setContentTimeStampingWrapper(TimeStampingResultWrapper contentTimeStampingWrapper)
    {
        this.contentTimeStampingWrapper = contentTimeStampingWrapper;
    }
  
    public void setSigningCertificate(org.mozilla.jss.pkix.cert.Certificate cert)
    {
        signingCertificate = cert;
    }
    
    public org.mozilla.jss.pkix.cert.Certificate getSigningCertificate()
    {
        return signingCertificate;
    }
    private String signingReason = null;
    private String xadesClaimedRole = null;
    
    public String getSigningReason()
    {
        return signingReason;
    }
    
    public void setSigningReason(String signingReason)
    {
        this.signingReason = signingReason;
    }
    
    public String getXadesClaimedRole()
    {
        return xadesClaimedRole;
    }

    public void setXadesClaimedRole(String adesClaimedRole)
    {
        xadesClaimedRole = adesClaimedRole;
    }    
}
