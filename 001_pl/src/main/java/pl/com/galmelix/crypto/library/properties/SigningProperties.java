/*
 * Holds the settings for one signing operation: digest algorithm, signature type and format flags,
 * PDF placement of the signature image, time-stamping, signature policy, the signer's role and
 * place, XMLDSig reference layout and transforms, and the key-certificate pair and provider to
 * use. Most members simply store and return a value. The constructor and setReferenceWrappers also
 * read the static defaults from PropertiesBase, so what they do depends on whether some other
 * object has set that shared array.
 */
package pl.com.galmelix.crypto.library.properties;

import com.lowagie.text.Rectangle;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.element.template.CompositeSignature;
import pl.com.galmelix.xml.element4.ClaimedRole;
import pl.com.galmelix.xml.element4.Footer2;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.signature.ItemGroup;

public class SigningProperties extends PropertiesBase
{
    private boolean parallelSignature;

    /**
     * Starts as SupportedDigestAlgorithm.getDefault() from the constructor, until a caller
     * replaces it through setDigestAlgorithm.
     */
    private SupportedDigestAlgorithm digestAlgorithm;
    /**
     * Stored independently of dataAttach and asic; no setter here keeps these flags consistent
     * with one another.
     */
    private boolean enveloped;
    private boolean     useOCSPOverCRL;
    private CryptoProvider2 publicProvider;

    /**
    /* Wlasciwosci podpisywanego pliku PDF.
    */
    private CompositeSignature pdfProperties;
    private String pdfImagePath;
    private Rectangle itextRectangle;

    /**
    /* Strona PDF'a na ktorej rysowany jest obrazek podpisu.
    */
    private int pdfGfxPage;

    /**
    /* WartoSci potrzebne do wykonania znacznika czasowego.
    */
    private TimeStampingProperties timeStampingProperties;

    /**
    * Okresla czy ma byc wykonany podpis wewnetrzny podpisywanych danych (true)
    * czy podpis odloczony (false)
    */
    private boolean dataAttach;

    /**
     * Starts true in the constructor, unlike the other boolean flags, which start false as Java
     * field defaults.
     */
    private boolean encodeToBase64;

    /**
    * Okresla miejsce wykonania podpisu.
    */
    private Footer2 signatureProductionPlace;

    /**
    * Okresla role podpisujacego.
    */
    private ClaimedRole claimedRole;

    /**
    * Okresla czy podpis wygenerowany dla elementu SignatureValue
    * ma byc dodatkowo podpisany.
    * <br>
    * Domyslna wartosc: <b>false</b>.
    */
    private boolean counterSignature;
    /**
     * Kept apart from the counterSignature flag; setting one never changes the other.
     */
    private String counterSignatureSigId;

    /**
    * Okresla czy podpis ma byc w formacie ASiC.
    */
    private boolean asic;

    /**
    *
    * Czy usunac istniejacy podpis z pliku.
    */
    private boolean removeExistedSignature;

    /**
    * Miejsce, gdzie znajduje sie signed data.
    */
    private URI dataLocation;

    /**
     * No default: stays null until setSignatureType is called.
     */
    private SignatureType signatureType;

    /**
    * ustawienia polityki podpisu
    */
    private SignaturePolicyProperties signaturePolicyProperties;

    /**
    * Pozwala na specyficzne ulozenie referencji w podpisie XMLdSigXAdES.
    */
    private List<ReferenceWrapper> referenceWrappers;
    /**
     * Dodatkowe przeksztalcenia XMLDSig.
     */
    private ItemGroup additionalXMLDSigTransforms;

    /**
     * Transformacja XSL.
     */
    private String       xslTransform;

    /**
     * Domyslnie wartosc rowna jest {@link CommitmentType#NOT_SET}.
     */
    private CommitmentType commitmentType;
    /**
     * Starts as DEFAULT_ENCODING from the constructor; setEncoding stores any string, null
     * included.
     */
    private String     encoding;
    private boolean    eDeklaracja;

    /**
     * Umozliwia wykonanie znacznika czasowego
     */
    private TransportResource contentTimeStamp;

    private LocalStore  localStore;

    public String getCounterSignatureSigId()
    {
	    return counterSignatureSigId;
    }
    public void setCounterSignatureSigId(String counterSignatureSigId)
    {
	   this.counterSignatureSigId = counterSignatureSigId;
    }

    public ItemGroup getAdditionalXMLDSigTransforms()
    {
	    return additionalXMLDSigTransforms;
    }

    public void setAdditionalXMLDSigTransforms(ItemGroup additionalXMLDSigTransforms)
    {
    	this.additionalXMLDSigTransforms = additionalXMLDSigTransforms;
    }

    public String getXslTransform()
    {
	   return this.xslTransform;
    }

    public void setXslTransform(String xslTransform)
    {
	    this.xslTransform = xslTransform;
    }

    public boolean isUseOCSPOverCRL()
    {
	    return this.useOCSPOverCRL;
    }

    public void setUseOCSPOverCRL(boolean useOCSPOverCRL)
    {
    	this.useOCSPOverCRL = useOCSPOverCRL;
    }

    public TransportResource getContentTimeStamp()
    {
        return contentTimeStamp;
    }

    public void setContentTimeStamp(TransportResource contentTimeStamp)
    {
        this.contentTimeStamp = contentTimeStamp;
    }

    public boolean isCounterSignature()
    {
        return counterSignature;
    }

    public void setCounterSignature(boolean counterSignature)
    {
        this.counterSignature = counterSignature;
    }

    /**
     * Declared among the accessors; false until setTimeStampInputData is called.
     */
    private boolean timeStampInputData;

    public ClaimedRole getClaimedRole()
    {
        return claimedRole;
    }

    public void setClaimedRole(ClaimedRole claimedRole)
    {
        this.claimedRole = claimedRole;
    }

    public boolean isDataAttach()
    {
        return dataAttach;
    }

    public void setDataAttach(boolean dataAttach)
    {
        this.dataAttach = dataAttach;
    }

    public Footer2 getSignatureProductionPlace()
    {
        return signatureProductionPlace;
    }

    public void setSignatureProductionPlace(Footer2 signatureProductionPlace)
    {
        this.signatureProductionPlace = signatureProductionPlace;
    }

    public boolean isRemoveExistedSignature()
    {
        return removeExistedSignature;
    }

    public void setRemoveExistedSignature(boolean removeExistedSignature)
    {
        this.removeExistedSignature = removeExistedSignature;
    }

    public TimeStampingProperties getTimeStampingProperties()
    {
        return timeStampingProperties;
    }

    public void setTimeStampingProperties(TimeStampingProperties timeStampingProperties)
    {
        this.timeStampingProperties = timeStampingProperties;
    }

    public KeyCertInfo getKeyCertInfo()
    {
        return keyCertInfo;
    }

    public void setKeyCertInfo(KeyCertInfo keyCertInfo)
    {
        this.keyCertInfo = keyCertInfo;
    }

    public CryptoProvider2 getPublicProvider()
    {
        return publicProvider;
    }

    public void setPublicProvider(CryptoProvider2 publicProvider)
    {
        this.publicProvider = publicProvider;
    }

    /**
     * Declared after its accessors; null until setKeyCertInfo is called, since the constructor
     * chooses no pair.
     */
    private KeyCertInfo keyCertInfo;

    public LocalStore getLocalStore()
    {
        return localStore;

    }

    public void setLocalStore(LocalStore localStore)
    {
        this.localStore  = localStore;

    }

    /**
     * @return the timeStampInputData
     */
    public boolean isTimeStampInputData()
    {
        return timeStampInputData;
    }

    /**
     * @param timeStampInputData the timeStampInputData to set
     */
    public void setTimeStampInputData(boolean timeStampInputData)
    {
        this.timeStampInputData = timeStampInputData;
    }

    public SignatureType getSignatureType()
    {
        return signatureType;
    }

    public void setSignatureType(SignatureType signatureType)
    {
        this.signatureType = signatureType;
    }

    public SigningProperties()
    {
        NodeBase[] defaults = getDefaults();
        // Every instance starts with the default digest, CommitmentType.NOT_SET, an empty
        // reference list of its own, page 1 for the signature image, Base64 encoding on and
        // DEFAULT_ENCODING. All other fields keep Java defaults (null, false or 0).
        digestAlgorithm   = SupportedDigestAlgorithm.getDefault();
        commitmentType    = CommitmentType.NOT_SET;
        // Each instance gets a fresh list, so two instances start with separate reference lists.
        referenceWrappers = new ArrayList<ReferenceWrapper>();
        pdfGfxPage        = 1;
        encodeToBase64    = true;
        encoding = DEFAULT_ENCODING;

        if (defaults != null)
        {
            NodeBase.setFlags(NodeBase.getFlags());
        }
    }

    /**
     * Because it is a compile-time constant, the constructor can use it even though it is declared
     * after the constructor.
     */
    private static final String DEFAULT_ENCODING = "";

    public void setParallelSignature(boolean parallelSignature)
    {
        this.parallelSignature = parallelSignature;
    }

    public boolean isParallelSignature()
    {
        return parallelSignature;
    }

    public boolean isEncodeToBase64()
    {
        return encodeToBase64;
    }

    public void setEncodeToBase64(boolean encodeToBase64)
    {
        this.encodeToBase64 = encodeToBase64;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {

        this.encoding = encoding;


    }

    public SupportedDigestAlgorithm getDigestAlgorithm()
    {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm)
    {
        this.digestAlgorithm = digestAlgorithm;
    }

    public void setEDeklaracja(boolean eDeklaracja)
    {
        this.eDeklaracja = eDeklaracja;
    }

    public boolean isEDeklaracja()
    {
        return eDeklaracja;
    }

    public CommitmentType getCommitmentType()
    {
        return commitmentType;
    }

    public void setCommitmentType(CommitmentType commitmentType)
    {
        this.commitmentType = commitmentType;
    }

    public void setDataLocation(URI dataLocation)
    {
        this.dataLocation = dataLocation;
    }

    public URI getDataLocation()
    {
        return dataLocation;
    }

    public CompositeSignature getPdfProperties()
    {
        return pdfProperties;
    }

    public void setPdfProperties(CompositeSignature pdfProperties)
    {
        this.pdfProperties = pdfProperties;
    }

    public void setEnveloped(boolean enveloped)
    {
        this.enveloped = enveloped;
    }

    public boolean isEnveloped()
    {
        return enveloped;
    }

    public SignaturePolicyProperties getSignaturePolicyProperties()
    {
        return signaturePolicyProperties;
    }

    public void setSignaturePolicyProperties(SignaturePolicyProperties signaturePolicyProperties)
    {
        this.signaturePolicyProperties = signaturePolicyProperties;
    }

    public List<ReferenceWrapper> getReferenceWrappers()
    {
        // Returns the live list, not a copy, so wrappers added or removed by the caller change
        // this object.
        return referenceWrappers;
    }

    public void setReferenceWrappers(List<ReferenceWrapper> list)
    {
        // With no shared defaults set, a null list is ignored; any other list has its entries
        // added to the owned list after that list is cleared. The owned list keeps its identity,
        // so references obtained earlier from getReferenceWrappers see the new contents. The else
        // below belongs to the inner null check. Passing the owned list itself empties it first,
        // so it stays empty.
        List<ReferenceWrapper> target = list;
        if (getDefaults() == null)
            if (list == null) return;
            else { referenceWrappers.clear(); target = referenceWrappers; }

        target.addAll(list);
    }

    public void addReferenceWrapper(ReferenceWrapper wr)
    {
        // Null wrappers are dropped silently; duplicates are kept, so the same wrapper added twice
        // appears twice in the order of addition.
        if (!(wr == null)) referenceWrappers.add(wr);
    }

    public String getPdfImagePath()
    {
        return pdfImagePath;
    }

    public void setPdfImagePath(String pdfImagePath)
    {
        this.pdfImagePath = pdfImagePath;
    }

    public Rectangle getItextRectangle()
    {
        return itextRectangle;
    }

    public void setItextRectangle(Rectangle itextRectangle)
    {
        this.itextRectangle = itextRectangle;
    }

    public int getPdfGfxPage()
    {
        return pdfGfxPage;
    }

    public void setPdfGfxPage(int pdfGfxPage)
    {
        // Stored as given with no range check, so zero or a negative page passes through
        // unchanged.
        this.pdfGfxPage = pdfGfxPage;
    }

    public boolean isAsic()
    {
        return asic;
    }

    public void setAsic(boolean asic)
    {
        // Independent of the other format flags; setting it changes nothing else in this object.
        this.asic = asic;
    }
}
