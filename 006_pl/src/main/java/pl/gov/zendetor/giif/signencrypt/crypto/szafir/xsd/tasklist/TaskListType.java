/*
 * Root content of a task list: optional logging parameters followed by any number of tasks of six
 * kinds, kept in one list in document order. JAXB picks each task's element name from its runtime
 * class, and callers add tasks through the list getter.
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
@XmlType(name = "TaskListType", propOrder = {
    "logParams",
    "signingTaskOrVerifyingTaskOrTimeStampingTask"
})
public class TaskListType {

    // Optional; null leaves LogParams out of the output.
    @XmlElement(name = "LogParams")
    protected LogParamsType logParams;
    // Only the six listed classes map to elements; for example, an EncryptingTask instance is
    // written as EncryptingTask and read back as that class.
    @XmlElements({
        @XmlElement(name = "SigningTask", type = SigningTaskType.class),
        @XmlElement(name = "VerifyingTask", type = VerifyingTaskType.class),
        @XmlElement(name = "TimeStampingTask", type = TimeStampingTaskType.class),
        @XmlElement(name = "EArchiwumTask", type = EArchiwumTaskType.class),
        @XmlElement(name = "EncryptingTask", type = EncryptingTask.class),
        @XmlElement(name = "DecryptingTask", type = DecryptingTask.class)
    })
    protected List<Object> signingTaskOrVerifyingTaskOrTimeStampingTask;

    public LogParamsType getLogParams() {
        return logParams;
    }

    public void setLogParams(LogParamsType value) {
        this.logParams = value;
    }

    // Creates the list lazily, so it is never null, and returns the same live list on every call.
    public List<Object> getSigningTaskOrVerifyingTaskOrTimeStampingTask() {
        if (signingTaskOrVerifyingTaskOrTimeStampingTask == null) {
            signingTaskOrVerifyingTaskOrTimeStampingTask = new ArrayList<>();
        }
        return this.signingTaskOrVerifyingTaskOrTimeStampingTask;
    }
}
