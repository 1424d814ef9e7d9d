/*
 * Binds a timestamping task as one list that mixes data and signature timestamping items in
 * document order.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeStampingTaskType", propOrder = {
    "dataTimeStampingItemOrSignatureTimeStampingItem"
})
public class TimeStampingTaskType {

    // A TimeStampDataItemType is written as DataTimeStampingItem and a
    // SignatureTimeStampingItemType as SignatureTimeStampingItem; reading maps each name back to
    // its class.
    @XmlElements({
        @XmlElement(name = "DataTimeStampingItem", type = TimeStampDataItemType.class),
        @XmlElement(name = "SignatureTimeStampingItem", type = SignatureTimeStampingItemType.class)
    })
    protected List<Object> dataTimeStampingItemOrSignatureTimeStampingItem;

    // Creates the list lazily and returns it live; callers add items here, since there is no
    // setter.
    public List<Object> getDataTimeStampingItemOrSignatureTimeStampingItem() {
        if (dataTimeStampingItemOrSignatureTimeStampingItem == null) {
            dataTimeStampingItemOrSignatureTimeStampingItem = new ArrayList<>();
        }
        return this.dataTimeStampingItemOrSignatureTimeStampingItem;
    }
}
