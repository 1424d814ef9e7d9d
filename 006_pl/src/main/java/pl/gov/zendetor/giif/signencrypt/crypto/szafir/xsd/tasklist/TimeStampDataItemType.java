/*
 * Describes one data timestamping item: the data to stamp, the timestamp to create, an optional
 * result filled in after processing, and a required Id attribute. DataToStamp and
 * TimeStampToCreate share one shape, each giving either a URI or inline base64 bytes.
 * TimeStampingResult reuses the common result fields, and TimeStampingTaskType holds these items
 * alongside signature timestamping items.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeStampDataItemType", propOrder = {
    "dataToStamp",
    "timeStampToCreate",
    "timeStampingResult"
})
public class TimeStampDataItemType {

    // Both inputs are required by the binding; their setters still accept null without checking.
    @XmlElement(name = "DataToStamp", required = true)
    protected TimeStampDataItemType.DataToStamp dataToStamp;
    @XmlElement(name = "TimeStampToCreate", required = true)
    protected TimeStampDataItemType.TimeStampToCreate timeStampToCreate;
    // Optional, unlike the two inputs above; null leaves the element out.
    @XmlElement(name = "TimeStampingResult")
    protected TimeStampDataItemType.TimeStampingResult timeStampingResult;
    // Written as an attribute, not an element. The collapsing adapter trims and collapses
    // whitespace on read, so " a  b " becomes "a b". XmlID makes the value a key that IDREF
    // references in the same document resolve to, so it must be unique there.
    @XmlAttribute(name = "Id", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    public TimeStampDataItemType.DataToStamp getDataToStamp() {
        return dataToStamp;
    }

    public void setDataToStamp(TimeStampDataItemType.DataToStamp value) {
        this.dataToStamp = value;
    }

    public TimeStampDataItemType.TimeStampToCreate getTimeStampToCreate() {
        return timeStampToCreate;
    }

    public void setTimeStampToCreate(TimeStampDataItemType.TimeStampToCreate value) {
        this.timeStampToCreate = value;
    }

    public TimeStampDataItemType.TimeStampingResult getTimeStampingResult() {
        return timeStampingResult;
    }

    public void setTimeStampingResult(TimeStampDataItemType.TimeStampingResult value) {
        this.timeStampingResult = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    // Either child may be set; byte[] is written as base64 text and decoded back to raw bytes on
    // read.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "uri",
        "base64Binary"
    })
    public static class DataToStamp {

        @XmlElement(name = "URI")
        @XmlSchemaType(name = "anyURI")
        protected String uri;
        @XmlElement(name = "Base64Binary")
        protected byte[] base64Binary;

        public String getURI() {
            return uri;
        }

        public void setURI(String value) {
            this.uri = value;
        }

        public byte[] getBase64Binary() {
            return base64Binary;
        }

        public void setBase64Binary(byte[] value) {
            this.base64Binary = value;
        }
    }

    // Same two-child shape as DataToStamp, but a separate class, because each anonymous type
    // belongs to its own element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "uri",
        "base64Binary"
    })
    public static class TimeStampToCreate {
        @XmlElement(name = "URI")
        @XmlSchemaType(name = "anyURI")
        protected String uri;
        @XmlElement(name = "Base64Binary")
        protected byte[] base64Binary;

        public String getURI() {
            return uri;
        }

        public void setURI(String value) {
            this.uri = value;
        }

        public byte[] getBase64Binary() {
            return base64Binary;
        }

        public void setBase64Binary(byte[] value) {
            this.base64Binary = value;
        }
    }

    // Adds nothing to the inherited fields; it gives the nested TimeStampingResult element its own
    // class, which is registered in TaskItemResultType's XmlSeeAlso.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class TimeStampingResult extends TaskItemResultType {
    }
}
