package pl.com.galmelix.crl;

import pl.com.galmelix.timestamp.RevocationChecker;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.DomDocumentBuilder;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.cert.EngineCodeException;

/**
 * Klasa danych certyfikatu.
 */
public class KeyCertRecord {
    /**
     * Dane Certyfikatu.
     */
    private KeyCertInfo certInfo;

    /**
     * Etykieta certyfikatu.
     */
    private String label;

    /**
     * Czy Certyfikat powinien być dostępny w interfejsie.
     */
    private boolean enabled = true;

    /**
     * Notka na temat certyfikatu (np. dlaczego ukryty).
     */
    private String note = "";

    private static final String[] strings;

    static {
        // odszyfrowanie napisów: dwa bloki, w każdym fragmenty poprzedzone swoją długością
        int[] mask = {90, 74, 56, 75, 33, 69, 53};
        String[] decoded = new String[13];
        int count = 0;
        String block = "";
        int blockLength = "".length();
        int chunkLength = 9;
        int key = 102;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blockLength) {
                chunkLength = block.charAt(pos);
            } else if (lastBlock) {
                break;
            } else {
                block = "";
                blockLength = "".length();
                chunkLength = 7;
                key = 63;
                lastBlock = true;
                pos = -1;
            }
        }
        strings = decoded;
    }

    /**
     * Konstruktor.
     */
    public KeyCertRecord() {
    }

    /**
     * Konstruktor.
     * 
     * @param certInfo certyfikat
     * @param enabled czy powinien być dostępny w interfejsie
     * @param note notka na temat certyfikatu
     */
    public KeyCertRecord(KeyCertInfo certInfo, boolean enabled, String note) {
        super();
        setCertInfo(certInfo);
        this.enabled = enabled;
        this.note = note;
    }

    /**
     * Zwraca informację o certyfikacie.
     * 
     * @return informacja o certyfikacie
     */
    public KeyCertInfo getCertInfo() {
        return certInfo;
    }

    /**
     * Ustawia informację o certyfikacie.
     * 
     * @param certInfo informacja o certyfikacie
     */
    public void setCertInfo(KeyCertInfo certInfo) {
        this.certInfo = certInfo;
    }

    /**
     * Zwraca etykietę certyfikatu.
     * 
     * @return etykieta certyfikatu
     */
    public String getLabel() {
        return label;
    }

    /**
     * Ustawia etykietę certyfikatu.
     * 
     * @param label etykieta certyfikatu
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Powinien certyfikat być dostępny w interfejsie aplikacji.
     * 
     * @return true, jeśli powinien być dostępny
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Ustawia dostępność certyfikatu w interfejsie aplikacji.
     * 
     * @param enabled dostępność certyfikatu
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Pobiera notkę dla certyfikatu.
     * 
     * @return notka na temat certyfikatu (np. dlaczego ukryty)
     */
    public String getNote() {
        return note;
    }

    /**
     * Ustawia notkę dla certyfikatu.
     * 
     * @param note notka na temat certyfikatu
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Zwraca rekord w postaci dokumentu XML.
     * 
     * @return dokument XML
     */
    public String toXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException,
            InvalidBERException, ProviderException {
        int h = EngineCodeException.getMode();
        DomDocumentBuilder dom = new DomDocumentBuilder(strings[3]);
        dom.appendToRoot(dom.createTextElement(strings[11], certInfo
                .getCertDecoded().getInfo().getSubject().getRFC1485()));
        dom.appendToRoot(dom.createTextElement(strings[2], certInfo
                .getCertDecoded().getInfo().getIssuer().getRFC1485()));
        dom.appendToRoot(dom.createTextElement(strings[1], certInfo.getSerial()));
        dom.appendToRoot(dom.createTextElement(strings[12], certInfo.getKeyUsage()));
        dom.appendToRoot(dom.createTextElement(strings[0], DateUtils
                .formatDate(certInfo.getValidityNotBefore())));
        dom.appendToRoot(dom.createTextElement(strings[6], DateUtils
                .formatDate(certInfo.getValidityNotAfter())));
        String certBase64 = new PublicProvider().binToB64(certInfo.getCert());
        dom.appendToRoot(dom.createTextElement(strings[10], certBase64));
        dom.appendToRoot(dom.createTextElement(strings[7], certInfo
                .getModuleSerialNumber()));
        dom.appendToRoot(dom.createTextElement(strings[4], label));
        dom.appendToRoot(dom.createTextElement(strings[5], Boolean.toString(enabled)));
        dom.appendToRoot(dom.createTextElement(strings[9], note));
        String xStr = dom.toXmlString();

        if (h == 0) {
            XmlNodeBase.setStrings(new String[5]);
        }
        return xStr;
    }

    /**
     * Tworzy rekord dla certyfikatu i sprawdza jego poprawność
     * 
     * @param cert
     *            certyfikat
     * @param validator
     *            walidator
     * @return rekord
     */
    public static KeyCertRecord fromCertInfo(KeyCertInfo cert, RevocationChecker validator) {
        KeyCertRecord ret = new KeyCertRecord();
        ret.setCertInfo(cert);
        try {
            validator.verifyCertificate(cert.getCertDecoded(), true, 1, null);
            ret.setNote(strings[8]);
        } catch (Exception ce) {
            ret.setNote(ce.getMessage());
            ret.setEnabled(false);
        }
        return ret;
    }

}
