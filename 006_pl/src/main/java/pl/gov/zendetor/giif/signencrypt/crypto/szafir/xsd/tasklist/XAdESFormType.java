/*
 * Maps the schema strings for signature forms to enum constants and back: each constant stores its
 * exact schema text, value() returns it, and fromValue does a linear, case-sensitive search over
 * values(), throwing IllegalArgumentException with the unmatched text when nothing matches, null
 * included.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "XAdESFormType")
@XmlEnum
public enum XAdESFormType {

	@XmlEnumValue("XAdES-BES")
	X_AD_ES_BES("XAdES-BES"), @XmlEnumValue("XAdES-T")
	X_AD_ES_T("XAdES-T"), @XmlEnumValue("XAdES-C")
	X_AD_ES_C("XAdES-C"), CERBER("CERBER"), EPO("EPO"), @XmlEnumValue("XAdES-A")
	X_AD_ES_A("XAdES-A"), @XmlEnumValue("EPO-XAdES-BES")
	EPO_X_AD_ES_BES("EPO-XAdES-BES"), @XmlEnumValue("EPO-XAdES-T")
	EPO_X_AD_ES_T("EPO-XAdES-T"), @XmlEnumValue("EPO-XAdES-C")
	EPO_X_AD_ES_C("EPO-XAdES-C"), @XmlEnumValue("EPO-XAdES-A")
	EPO_X_AD_ES_A("EPO-XAdES-A"), @XmlEnumValue("XAdES-A-REFRESH")
	X_AD_ES_A_REFRESH("XAdES-A-REFRESH"), @XmlEnumValue("EPO-XAdES-A-REFRESH")
	EPO_X_AD_ES_A_REFRESH("EPO-XAdES-A-REFRESH"), XMLDSIG("XMLDSIG"), EPO_XMLDSIG("EPO_XMLDSIG"), @XmlEnumValue("ASIC-S-XAdES-BES")
	ASIC_S_X_AD_ES_BES("ASIC-S-XAdES-BES"), @XmlEnumValue("ASIC-S-XAdES-T")
	ASIC_S_X_AD_ES_T("ASIC-S-XAdES-T");
	private final String value;

	XAdESFormType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * The lookup compares the stored text, not the constant name, so "XAdES-BES" returns
	 * X_AD_ES_BES while "X_AD_ES_BES" throws.
	 */
	public static XAdESFormType fromValue(String v) {
		for (XAdESFormType c : XAdESFormType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
