/*
 * Maps the two S/MIME form strings used in the XML to enum constants and back, matching the exact
 * text including its spaces.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SMIMEFormType")
@XmlEnum
public enum SMIMEFormType {

	SMIME("SMIME"),
	@XmlEnumValue("SMIME with Time")
	SMIME_WITH_TIME("SMIME with Time");
	private final String value;

	SMIMEFormType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static SMIMEFormType fromValue(String v) {
		for (SMIMEFormType c: SMIMEFormType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Text that matches no constant exactly, such as null or a different letter case, ends
		// here.
		throw new IllegalArgumentException(v);
	}

}
