package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The allowed form of PKCS7 document.
 * 
 * <p>Klasa Java dla PKCS7FormType.</p>
 * 
 * <p>Poniższy fragment schematu określa, jakie wartości oczekiwane znajdują się w tej klasie.</p>
 * <p>
 * <pre>
 * &lt;simpleType name="PKCS7FormType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="PKCS#7"/&gt;
 *     &lt;enumeration value="PKCS#7 with Time"/&gt;
 *     &lt;enumeration value="PKCS#7-T"/&gt;
 *     &lt;enumeration value="ELS"/&gt;
 *     &lt;enumeration value="PAdES"/&gt;
 *     &lt;enumeration value="PAdES-BES"/&gt;
 *     &lt;enumeration value="PAdES-T"/&gt;
 *     &lt;enumeration value="PAdES-LTV"/&gt;
 *     &lt;enumeration value="PAdES-LTV-REFRESH"/&gt;
 *     &lt;enumeration value="CAdES-BES"/&gt;
 *     &lt;enumeration value="CAdES-T"/&gt;
 *     &lt;enumeration value="ASIC-S-CAdES-BES"/&gt;
 *     &lt;enumeration value="ASIC-S-CAdES-T"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "PKCS7FormType")
@XmlEnum
public enum PKCS7FormType {

    /**
     * The XML text cannot be used as an identifier, since it holds characters such as '#' and
     * spaces, so each constant keeps the exact schema string.
     */
    @XmlEnumValue("PKCS#7")
    PKCS_7("PKCS#7"),
    @XmlEnumValue("PKCS#7 with Time")
    PKCS_7_WITH_TIME("PKCS#7 with Time"),
    @XmlEnumValue("PKCS#7-T")
    PKCS_7_T("PKCS#7-T"),
    /**
     * No XmlEnumValue here because the constant name already equals the XML text.
     */
    ELS("ELS"),
    @XmlEnumValue("PAdES")
    P_AD_ES("PAdES"),
    @XmlEnumValue("PAdES-BES")
    P_AD_ES_BES("PAdES-BES"),
    @XmlEnumValue("PAdES-T")
    P_AD_ES_T("PAdES-T"),
    @XmlEnumValue("PAdES-LTV")
    P_AD_ES_LTV("PAdES-LTV"),
    @XmlEnumValue("PAdES-LTV-REFRESH")
    P_AD_ES_LTV_REFRESH("PAdES-LTV-REFRESH"),
    @XmlEnumValue("CAdES-BES")
    C_AD_ES_BES("CAdES-BES"),
    @XmlEnumValue("CAdES-T")
    C_AD_ES_T("CAdES-T"),
    @XmlEnumValue("ASIC-S-CAdES-BES")
    ASIC_S_C_AD_ES_BES("ASIC-S-CAdES-BES"),
    @XmlEnumValue("ASIC-S-CAdES-T")
    ASIC_S_C_AD_ES_T("ASIC-S-CAdES-T");
    private final String value;

    PKCS7FormType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive against the schema string, e.g. "PAdES-T" gives
     * P_AD_ES_T while "pades-t" or "PAdES_T" throw IllegalArgumentException; a null argument also
     * throws, since no constant matches it.
     */
    public static PKCS7FormType fromValue(String v) {
        for (PKCS7FormType c: PKCS7FormType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
