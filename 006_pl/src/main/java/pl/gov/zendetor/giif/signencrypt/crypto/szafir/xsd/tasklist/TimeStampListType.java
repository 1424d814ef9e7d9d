/*
 * Binds an ordered list of timestamps where each entry is either a TimeStamp or an
 * ArchiveTimeStamp element, both carrying a TimeStampType value.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeStampListType", propOrder = {
    "archiveTimeStampOrTimeStamp"
})
public class TimeStampListType {

    // Element references keep each entry wrapped in a JAXBElement, because the shared value type
    // alone cannot tell the two element names apart; the wrapper's name records which one it was.
    @XmlElementRefs({
        @XmlElementRef(name = "TimeStamp", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "ArchiveTimeStamp", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<TimeStampType>> archiveTimeStampOrTimeStamp;

    // Never returns null; new entries must be JAXBElement wrappers that carry the intended element
    // name.
    public List<JAXBElement<TimeStampType>> getArchiveTimeStampOrTimeStamp() {
        if (archiveTimeStampOrTimeStamp == null) {
            archiveTimeStampOrTimeStamp = new ArrayList<>();
        }
        return this.archiveTimeStampOrTimeStamp;
    }
}
