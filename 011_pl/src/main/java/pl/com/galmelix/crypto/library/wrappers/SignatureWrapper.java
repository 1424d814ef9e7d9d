/*
 * Describes one signature: where it lives (a file URI plus an element locator, or an in-memory
 * buffer), its type, signer subject and certificate, signing time, timestamps, references, a
 * countersignature flag and its place in a tree of parent and child signatures. The type tests
 * delegate to the SignatureType set after construction, and toURI combines the file location with
 * signatureElement. A static batch-mode flag is switched on as the class loads and is shared by
 * every instance and by VerifyingResultWrapper. It changes how the reference and archive timestamp
 * lists are filled. Label texts and validator arguments come from the strings array, which the
 * static initializer builds from packed data through decode.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.xml.XmlNodeBase;

public class SignatureWrapper
{
    private static final long serialVersionUID = 4766803547662976173L;
    private URI signatureFile = null;
    private SignatureType signatureType = null;
    private String certificateSubject = null;
    private Date signingTime = null;
    private String signatureElement = null;
    private TimeStampWrapper signatureTimeStamp;
    /**
     * Starts null, unlike referenceWrappers, which starts as an empty list; addArchiveTimeStamp
     * creates it only in batch mode.
     */
    private List<TimeStampWrapper> archiveTimeStamp;
    private List<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();
    private KeyCertInfo signingCertificate;
    private boolean counterSignature = false;
    private CommitmentType commitmentType;
    public CommitmentType getCommitmentType()
    {
        return commitmentType;
    }

    public void setCommitmentType(CommitmentType commitmentType)
    {
        this.commitmentType = commitmentType;
    }
    private boolean enveloped = false;
    public boolean isEnveloped()
    {
        return enveloped;
    }
    public void setEnveloped(boolean enveloped)
    {
        this.enveloped = enveloped;
    }
    private byte[] signatureBuffer = null;
    private byte[] exportedData = null;
    private byte[] hashedData = null;
    private SignatureWrapper parent = null;
    /**
     * A raw list that only receives SignatureWrapper instances through addChild, which the cast in
     * getChilds relies on.
     */
    private ArrayList childs = new ArrayList();
    private String signatureValueId = null;
    private String signatureValue = null;
    
    public String getSignatureValue()
    {
        return signatureValue;
    }

    public void setSignatureValue(String signatureValue)
    {
        this.signatureValue = signatureValue;
    }

    public String getSignatureValueId()
    {
        return signatureValueId;
    }

    public void setSignatureValueId(String signatureValueId)
    {
        this.signatureValueId = signatureValueId;
    }

    /**
     * Returns a new array on each call, so changing the array leaves the child list untouched.
     */
    public SignatureWrapper[] getChilds()
    {
        return (SignatureWrapper[])childs.toArray(new SignatureWrapper[childs.size()]);
    }
    /**
     * Does not set the child's parent, so callers must link both directions themselves with
     * setParent.
     */
    public void addChild(SignatureWrapper child)
    {
        childs.add(child);
    }
    public SignatureWrapper getParent()
    {
        return parent;
    }
    public void setParent(SignatureWrapper parent)
    {
        this.parent = parent;
    }
    public byte[] getSignatureBuffer()
    {
        return signatureBuffer;
    }
    public void setSignatureBuffer(byte[] signatureBuffer)
    {
        this.signatureBuffer = signatureBuffer;
    }
    public boolean isCounterSignature()
    {
        return counterSignature;
    }
    public void setCounterSignature(boolean counterSignature)
    {
        this.counterSignature = counterSignature;
    }
    public String getSignatureElement()
    {
        return signatureElement;
    }
    public void setSignatureElement(String signatureElement)
    {
        this.signatureElement = signatureElement;
    }

    /**
     * For signatures stored in a file: only certificateSubject is checked, and it must be
     * non-empty. signatureBuffer stays null on this path.
     */
    public SignatureWrapper(URI signatureFile, String certificateSubject, Date signingTime, String signatureElement)
    {
        ParameterValidator.assertNotEmpty(strings[1], certificateSubject);
        
        this.signatureFile = signatureFile;
        this.certificateSubject = certificateSubject;
        this.signingTime = signingTime;
        this.signatureElement = signatureElement;
    }

    /**
     * For signatures held in memory: only the buffer is checked for null. signatureFile stays
     * null, so toURI cannot be used on such an instance.
     */
    public SignatureWrapper(byte[] signatureBuffer, String certificateSubject, Date signingTime, String signatureElement)
    {
        ParameterValidator.assertNotNull(strings[8], signatureBuffer);
        this.signatureBuffer = signatureBuffer;
        this.certificateSubject = certificateSubject;
        this.signingTime = signingTime;
        this.signatureElement = signatureElement;
    }
    
    public URI getSignatureFile()
    {
        return signatureFile;
    }

    public SignatureType getSignatureType()
    {
        return signatureType;
    }

    public String getCertificateSubject()
    {
        return certificateSubject;
    }

    public Date getSigningTime()
    {
        return signingTime;
    }
    
    /**
     * Reads the batch flag once at the start so the whole text uses one mode. The file path, or
     * the strings[5] text when there is no file, appears only in batch mode. Labelled lines follow
     * for the type, subject, countersignature flag, value id and number of children.
     */
    public String toString()
    {
        boolean _isBatchMode = isBatchMode();
        StringBuilder sb = new StringBuilder();
        sb.append(strings[4]);
        if (_isBatchMode)
        {
            if (signatureFile != null)
            {
                sb.append(signatureFile.getPath());
                if (!_isBatchMode)
                    sb.append(strings[5]);
            }
            else
                sb.append(strings[5]);
        }
        sb.append("\n");
        sb.append(strings[6]).append(signatureType).append("\n");
        sb.append(strings[3]).append(certificateSubject).append("\n");
        sb.append(strings[0]).append(isCounterSignature()).append("\n");
        sb.append(strings[2]).append(signatureValueId).append("\n");
        sb.append(strings[7]).append(childs.size()).append("\n");
        
        String res = sb.toString();
        
        if (XmlNodeBase.getRegistry() == null)
            SignatureWrapper.setBatchMode(!_isBatchMode);

        return res;
    }
    
    /**
     * Uses the four-argument URI constructor with the file's scheme, host and path and
     * signatureElement as the fragment. Example: file:/docs/a.xml with element sig1 gives
     * file:/docs/a.xml#sig1. This needs a file; on a buffer-based instance signatureFile is null
     * and the call throws NullPointerException.
     */
    public URI toURI() throws URISyntaxException
    {
        return new URI(signatureFile.getScheme(), signatureFile.getHost(), signatureFile.getPath(), signatureElement);
    }
    
    /**
     * Like every type test below, this delegates to signatureType and throws NullPointerException
     * until setSignatureType has been called.
     */
    public boolean isXMLDSIG()
    {
        return signatureType.isXMLDSIG();
    }
    
    public boolean isXAdES()
    {
        return signatureType.isXAdES();
    }
    
    public boolean isPKCS7()
    {
        return signatureType.isPKCS7();
    }
    
    public boolean isSMIME()
    {
        return signatureType.isSMIME();
    }
    
    public boolean isELS()
    {
        return signatureType.isELS();
    }
    
    public boolean isELD()
    {
        return signatureType.isELD();
    }
    
    public boolean isELN()
    {
        return signatureType.isELN();
    }
    
    public boolean isPAdES()
    {
        return signatureType.isPADES();
    }

    public void setSignatureType(SignatureType signatureType)
    {
        this.signatureType = signatureType;
    }
    
    public KeyCertInfo getSigningCertificate()
    {
        return signingCertificate;
    }

    public void setSigningCertificate(KeyCertInfo signingCertInfo)
    {
        this.signingCertificate = signingCertInfo;
    }
    
    public void setSigningCertificate(org.mozilla.jss.pkix.cert.Certificate cert, LocalStore localStore) throws InvalidBERException, NoSuchFieldException
    {

    }

    public void setCertificateSubject(String certificateSubject)
    {
        this.certificateSubject = certificateSubject;
    }
    
    public void setExportedData(byte[] exportedData)
    {
        this.exportedData = exportedData;
    }
    
    public byte[] getExportedData()
    {
        return exportedData;
    }
    
    public void setHashedData(byte[] hashedData)
    {
        this.hashedData = hashedData;
    }
    
    public byte[] getHashedData()
    {
        return hashedData;
    }
    
    public List<ReferenceWrapper> getReferenceWrappers()
    {
        return referenceWrappers;
    }

    /**
     * In batch mode a null list is ignored. Otherwise the current list is cleared and the given
     * items are copied in, so the field keeps its own list instance and later changes to the
     * argument do not reach it.
     */
    public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers)
    {
        List<ReferenceWrapper> target = referenceWrappers;
        if (!isNotBatchMode())
        {
            if (referenceWrappers == null)
                return;
            
            this.referenceWrappers.clear();
            target = this.referenceWrappers;
        }
        
        target.addAll(referenceWrappers);
    }
    
    /**
     * Null wrappers are dropped silently, so this path never adds null to the list.
     */
    public void addReferenceWrapper(ReferenceWrapper wrapper)
    {
        if (wrapper != null)
            referenceWrappers.add(wrapper);
    }

    public TimeStampWrapper getSignatureTimeStamp()
    {
        return signatureTimeStamp;
    }

    public void setSignatureTimeStamp(TimeStampWrapper signatureTimeStamp)
    {
        this.signatureTimeStamp = signatureTimeStamp;
    }

    public List<TimeStampWrapper> getArchiveTimeStamp()
    {
        return archiveTimeStamp;
    }

    public void setArchiveTimeStamp(List<TimeStampWrapper> archiveTimeStamp)
    {
        this.archiveTimeStamp = archiveTimeStamp;
    }

    /**
     * In batch mode the list is created on first use. Outside batch mode the field is used as it
     * is, so setArchiveTimeStamp must have supplied a list first or the add throws
     * NullPointerException.
     */
    public void addArchiveTimeStamp(TimeStampWrapper archiveTimeStamp)
    {
        List<TimeStampWrapper> arTimeStamp = null;
        
        if (isNotBatchMode())
            arTimeStamp = this.archiveTimeStamp;
        else
        {
            if (this.archiveTimeStamp == null)
                this.archiveTimeStamp = new ArrayList<TimeStampWrapper>();
            
            arTimeStamp = this.archiveTimeStamp;
        }

        arTimeStamp.add(archiveTimeStamp);
    }
    
    /**
     * Shared by all instances. It is set to true by the static initializer below and read by
     * toString, setReferenceWrappers, addArchiveTimeStamp and
     * VerifyingResultWrapper.getCertificateType.
     */
    private static boolean batchMode;
    
    public static void setBatchMode(boolean b)
    {
        batchMode = b;
    }
    
    public static boolean isBatchMode()
    {
        return batchMode;
    }

    public static boolean isNotBatchMode()
    {
        return !isBatchMode();
    }

    private static final String[] strings;

    // texts are stored encoded and decoded once when the class loads
    static
    {
        // Nine texts, read by index as labels in toString and as the first argument to
        // ParameterValidator in the constructors; a tenth segment would throw while the class
        // loads.
        String[] decoded = new String[9];
        int count = 0;
        // Turns batch mode on as the class loads. Because batchMode has no initializer of its own,
        // this value stands until setBatchMode is called.
        setBatchMode(true);
        String data = "";
        int length = data.length();
        // Same segment walk as in RequestResultWrapper. The first block starts with a 17-character
        // segment under key 36, each later segment's length is the character just before it, and
        // the second block starts with 7 characters under key 100.
        int segmentLength = 17;
        int key = 36;
        int position = -1;
        boolean secondPart = false;
        while (true)
        {
            position++;
            decoded[count++] = decode(data.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position < length)
            {
                segmentLength = data.charAt(position);
                continue;
            }
            if (secondPart)
                break;
            data = "";
            length = data.length();
            segmentLength = 7;
            key = 100;
            position = -1;
            secondPart = true;
        }
        strings = decoded;
    }

    /**
     * Same XOR scheme with a different mask cycle: character i is XORed with key ^ mask[i % 7].
     * Example: with key 36 the first character is XORed with 36 ^ 102 = 66 and the second with 36
     * ^ 124 = 88. An empty input throws, because the do-while runs once before testing the length.
     */
    private static String decode(String encoded, int key)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 40;
                    break;
                default:
                    mask = 105;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
        while (index < chars.length);
        return new String(chars).intern();
    }
}
