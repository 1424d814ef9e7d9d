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
import pl.com.galmelix.util.ArgChecker;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.NodeBase;

/**
 * Klasa prezentująca zawartość pojedynczego podpisu.
 */
public class SignatureWrapper {

    /**
     * Wewnętrzny identyfikator serializacji
     */
    private static final long serialVersionUID = 4766803547662976173L;

    /**
     * Lokalizacja podpisu
     */
    private URI signatureFile = null;

    /**
     * Typ podpisu
     */
    private SignatureType signatureType = null;

    /**
     * Wyróżniony tekstowy opis certyfikatu użytego do podpisu
     */
    private String certificateSubject = null;

    /**
     * Czas podpisu
     */
    private java.util.Date signingTime = null;

    /**
     * Element, który zawierał podpis
     */
    private String signatureElement = null;

    /**
     * Czy podpis jest podpisem kotrsygnującym
     */
    private boolean counterSignature = false;

    /**
     * Znacznik czasu podpisu
     */
    private TimeStampWrapper signatureTimeStamp;

    /**
     * Znacznik czasu archiwalnego
     */
    private TimeStampWrapper archiveTimeStamp;

    /**
     * Lista zawierająca referencje podpisu
     */
    private List<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();

    /**
     * Informacje o certyfikacie podpisu
     */
    private KeyCertInfo signingCertificate;

    /**
     * Rodzaj zobowiązania podpisu
     */
    private CommitmentType commitmentType;

    /**
     * @return Rodzaj zobowiązania podpisu
     */
    public CommitmentType getCommitmentType() {
        return commitmentType;
    }

    /**
     * @param commitmentType
     *                Rodzaj zobowiązania podpisu
     */
    public void setCommitmentType(CommitmentType commitmentType) {
        this.commitmentType = commitmentType;
    }

    /**
     * @return Pole signingCertificate
     */
    public KeyCertInfo getSigningCertificate() {
        return signingCertificate;
    }

    /**
     * Ustawia zawartość zmiennej signingCertificate
     * 
     * @param signingCertificate
     *            Informacja o certyfikacie
     */
    public void setSigningCertificate(KeyCertInfo signingCertificate) {
        this.signingCertificate = signingCertificate;
    }

    /**
     * Metoda nie zmienia stanu obiektu.
     * 
     * @param certificate
     *                Struktura certyfikatu
     * @param localStore
     *                Obiekt repozytorium lokalnego
     */
    public void setSigningCertificate(org.mozilla.jss.pkix.cert.Certificate certificate, LocalStore localStore)
            throws InvalidBERException, NoSuchFieldException {
    }

    /**
     * Metoda ustawiająca podmiot certyfikatu
     * 
     * @param certificateSubject
     *                Podmiot certyfikatu
     */
    public void setCertificateSubject(String certificateSubject) {
        this.certificateSubject = certificateSubject;
    }

    /**
     * Bufor na dane
     */
    private byte[] exportedData = null;

    /**
     * Metoda ustawiająca wyeksportowane dane
     */
    public void setExportedData(byte[] exportedData) {
        this.exportedData = exportedData;
    }

    /**
     * Metoda zwracająca wyeksportowane dane
     */
    public byte[] getExportedData() {
        return exportedData;
    }

    /**
     * Bufor na hash danych
     */
    private byte[] hashedData = null;

    /**
     * Metoda ustawiająca tablicę z hashami wszystkich referencji
     * 
     * @param hashedData
     *                Tablica liczb składających się na hashe wszystkich
     *                referencji
     */
    public void setHashedData(byte[] hashedData) {
        this.hashedData = hashedData;
    }

    /**
     * Metoda zwracająca tablicę hashami wszystkich referencji
     * 
     * @return Tablica liczb składających się na hashe wszystkich referencji
     */
    public byte[] getHashedData() {
        return hashedData;
    }

    /**
     * Zwraca referencje podpisu
     */
    public List<ReferenceWrapper> getReferenceWrappers() {
        return referenceWrappers;
    }

    /**
     * Ustawia listę referencji podpisu
     */
    public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
        String[] cache = getStringCache();
        List<ReferenceWrapper> target = referenceWrappers;
        if (cache == null) {
            if (target == null) {
                return;
            }
            this.referenceWrappers.clear();
            target = this.referenceWrappers;
        }
        target.addAll(referenceWrappers);
    }

    /**
     * Dodaje pojedynczą referencję podpisu
     */
    public void addReferenceWrapper(ReferenceWrapper referenceWrapper) {
        if (referenceWrapper != null) {
            this.referenceWrappers.add(referenceWrapper);
        }
    }

    /**
     * @return Znacznik czasu podpisu
     */
    public TimeStampWrapper getSignatureTimeStamp() {
        return signatureTimeStamp;
    }

    /**
     * @param signatureTimeStamp
     *                Znacznik czasu podpisu
     */
    public void setSignatureTimeStamp(TimeStampWrapper signatureTimeStamp) {
        this.signatureTimeStamp = signatureTimeStamp;
    }

    /**
     * @return Znacznik czasu archiwalnego
     */
    public TimeStampWrapper getArchiveTimeStamp() {
        return archiveTimeStamp;
    }

    /**
     * @param archiveTimeStamp
     *                Znacznik czasu archiwalnego
     */
    public void setArchiveTimeStamp(TimeStampWrapper archiveTimeStamp) {
        this.archiveTimeStamp = archiveTimeStamp;
    }

    /**
     * @return lokalizacja podpisu
     */
    public URI getSignatureFile() {
        return signatureFile;
    }

    /**
     * @return typ podpisu
     */
    public SignatureType getSignatureType() {
        return signatureType;
    }

    /**
     * @return tekstowy opis certyfikatu użytego do podpisu
     */
    public String getCertificateSubject() {
        return certificateSubject;
    }

    /**
     * @return Czas podpisu
     */
    public java.util.Date getSigningTime() {
        return signingTime;
    }

    /**
     * Metoda zwraca pole signatureValueId
     * 
     * @return signatureValueId
     */
    public String getSignatureValueId() {
        return signatureValueId;
    }

    /**
     * Metoda ustawia pole signatureValueId
     * 
     * @param signatureValueId
     *                Element id podpisu
     */
    public void setSignatureValueId(String signatureValueId) {
        this.signatureValueId = signatureValueId;
    }

    /**
     * Metoda zwraca pole signatureValue
     * 
     * @return signatureValue
     */
    public String getSignatureValue() {
        return signatureValue;
    }

    /**
     * Metoda ustawia pole signatureValue
     * 
     * @param signatureValue
     *                Pole zawierające wartość podpisu
     */
    public void setSignatureValue(String signatureValue) {
        this.signatureValue = signatureValue;
    }

    /**
     * Pole id wartości podpisu
     */
    private String signatureValueId = null;

    /**
     * Wartość podpisu
     */
    private String signatureValue = null;

    /**
     * @return bufor z podpisem
     */
    public byte[] getSignatureBuffer() {
        return this.signatureBuffer;
    }

    /**
     * Metoda ustawiająca wartość signatureBuffer
     * 
     * @param signatureBuffer
     *                Tablica liczb z buforem
     */
    public void setSignatureBuffer(byte[] signatureBuffer) {
        this.signatureBuffer = signatureBuffer;
    }

    /**
     * Podpisy potomne
     */
    private ArrayList children = new ArrayList();

    /**
     * @return Tablica z dziećmi
     */
    public SignatureWrapper[] getChilds() {
        return (SignatureWrapper[]) children.toArray(new SignatureWrapper[children.size()]);
    }

    /**
     * Metoda dodająca podpis do listy dzieci
     * 
     * @param childSignature
     *                Wskazanie na obiekt podpisu
     */
    public void addChild(SignatureWrapper childSignature) {
        children.add(childSignature);
    }

    /**
     * @return Wskazanie na obiekt podpisu
     */
    public SignatureWrapper getParent() {
        return this.parent;
    }

    /**
     * Metoda ustawiająca rodzica
     * 
     * @param parent
     *                Obiekt rodzica podpisu
     */
    public void setParent(SignatureWrapper parent) {
        this.parent = parent;
    }

    private byte[] signatureBuffer = null;

    private SignatureWrapper parent = null;

    /**
     * @return Czy podpis jest podpisem kotrsygnującym
     */
    public boolean isCounterSignature() {
        return counterSignature;
    }

    /**
     * Metoda ustawia czy jest to podpis kontrsygnujący
     * 
     * @param counterSignature
     *                Czy kontrsygnujący
     */
    public void setCounterSignature(boolean counterSignature) {
        this.counterSignature = counterSignature;
    }

    /**
     * @return Element, który zawierał podpis
     */
    public String getSignatureElement() {
        return signatureElement;
    }

    /**
     * Metoda ustawia pole signatureElement
     * 
     * @param signatureElement
     *                pole
     */
    public void setSignatureElement(String signatureElement) {
        this.signatureElement = signatureElement;
    }

    /**
     * Konstruktor klasy
     * 
     * @param signatureFile
     *                Identyfikator/lokacja podpisu
     * @param certificateSubject
     *                Tekstowy opis certyfikatu, który został użyty do złożenia
     *                podpisu
     * @param signingTime
     *                Czas podpisu
     * @param signatureElement
     *                Element, który zawiera podpis
     */
    public SignatureWrapper(URI signatureFile, String certificateSubject, Date signingTime, String signatureElement) {

        ArgChecker.checkNotNull(strings[8], certificateSubject);

        this.signatureFile = signatureFile;
        this.certificateSubject = certificateSubject;
        this.signingTime = signingTime;
        this.signatureElement = signatureElement;
    }

    /**
     * Konstruktor klasy
     * 
     * @param signatureBuffer
     *                Tablica liczb z podpisem
     * @param certificateSubject
     *                Tekstowy opis certyfikatu, który został użyty do złożenia
     *                podpisu
     * @param signingTime
     *                Czas podpisu
     * @param signatureElement
     *                Element, który zawiera podpis
     */
    public SignatureWrapper(byte[] signatureBuffer, String certificateSubject, Date signingTime, String signatureElement) {
        ArgChecker.checkNotNull(strings[3], signatureBuffer);

        this.signatureBuffer = signatureBuffer;
        this.certificateSubject = certificateSubject;
        this.signingTime = signingTime;
        this.signatureElement = signatureElement;
    }

    /**
     * Zwraca wskazanie na podpis w postaci tekstowej
     */
    @Override
    public String toString() {

        StringBuilder buffer = new StringBuilder();
        String[] cache = getStringCache();

        buffer.append(strings[0]);
        if (cache == null) {
            if (signatureFile == null) {
                buffer.append(strings[6]);
            } else {
                buffer.append(signatureFile.getPath());
                if (cache != null) {
                    buffer.append(strings[6]);
                }
            }
        }

        buffer.append("\n");
        buffer.append(strings[1]);
        buffer.append(signatureType);

        buffer.append("\n");
        buffer.append(strings[7]);
        buffer.append(certificateSubject);

        buffer.append("\n");
        buffer.append(strings[2]);
        buffer.append(isCounterSignature());

        buffer.append("\n");
        buffer.append(strings[4]);
        buffer.append(signatureValueId);

        buffer.append("\n");
        buffer.append(strings[5]);
        buffer.append(children.size());

        buffer.append("\n");

        String tmp = buffer.toString();

        if (NodeBase.isUnlocked()) {
            setStringCache(new String[1]);
        }

        return tmp;
    }

    /**
     * Zwraca lokalizacje podpisu z informacją o "miejscu" w podpisie
     */
    public URI toURI() throws URISyntaxException {
        return new URI(signatureFile.getScheme(), signatureFile.getHost(), signatureFile.getPath(), signatureElement);
    }

    /**
     * Metoda sprawdza czy jest to podpis XMLDSIG
     */
    public boolean isXMLDSIG() {
        return signatureType.isXMLDSIG();
    }

    /**
     * Metoda sprawdza czy jest to podpis XADES
     */
    public boolean isXAdES() {
        return signatureType.isXAdES();
    }

    /**
     * Metoda sprawdza czy jest to podpis PKCS#7
     */
    public boolean isPKCS7() {
        return signatureType.isPKCS7();
    }

    /**
     * Metoda sprawdza czy jest to podpis SMIME
     */
    public boolean isSMIME() {
        return signatureType.isSMIME();
    }

    /**
     * Metoda sprawdza czy jest to podpis ELS
     */
    public boolean isELS() {
        return signatureType.isELS();
    }

    /**
     * Metoda sprawdza czy jest to podpis ELD
     */
    public boolean isELD() {
        return signatureType.isELD();
    }

    /**
     * Metoda sprawdza czy jest to podpis PAdES
     */
    public boolean isPAdES() {
        return signatureType.isPADES();
    }

    /**
     * Metoda ustawia zawartość signatureType
     * 
     * @param signatureType
     *                Typ podpisu
     */
    public void setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
    }

    /**
     * Czy podpis jest otaczany (enveloped)
     */
    private boolean enveloped = false;

    /**
     * @return the enveloped
     */
    public boolean isEnveloped() {
        return enveloped;
    }

    /**
     * @param enveloped
     *                the enveloped to set
     */
    public void setEnveloped(boolean enveloped) {
        this.enveloped = enveloped;
    }

    private static String[] stringCache;
    private static final String[] strings;

    // Odtworzenie zakodowanych napisów klasy
    static {
        String[] decoded = new String[9];
        int count = 0;
        setStringCache(null);

        String encrypted = "";
        int size = encrypted.length();
        char partLength = '\u000e';
        int start = -1;
        int key = 42;
        boolean secondPart = false;

        while (true) {
            start++;
            char[] array = encrypted.substring(start, start + partLength).toCharArray();
            int counter = 0;

            do {
                switch (counter % 7) {
                    case 0:
                        array[counter] ^= (111 ^ key);
                        break;
                    case 1:
                        array[counter] ^= (77 ^ key);
                        break;
                    case 2:
                        array[counter] ^= (52 ^ key);
                        break;
                    case 3:
                        array[counter] ^= (52 ^ key);
                        break;
                    case 4:
                        array[counter] ^= (40 ^ key);
                        break;
                    case 5:
                        array[counter] ^= (29 ^ key);
                        break;
                    default:
                        array[counter] ^= (53 ^ key);
                        break;
                }
                counter++;
            } while (counter < array.length);

            decoded[count++] = new String(array).intern();

            start += partLength;
            if (start < size) {
                partLength = encrypted.charAt(start);
            } else if (!secondPart) {
                // druga porcja napisów, kodowana innym kluczem
                secondPart = true;
                encrypted = "";
                size = encrypted.length();
                partLength = '\b';
                start = -1;
                key = 6;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    /**
     * @param stringCache
     *                the stringCache to set
     */
    public static void setStringCache(String[] stringCache) {
        SignatureWrapper.stringCache = stringCache;
    }

    /**
     * @return the stringCache
     */
    public static String[] getStringCache() {
        return stringCache;
    }
}
