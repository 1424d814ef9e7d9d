/*
 * Builds the XML task list handed to the signing tool: callers add files to sign and files to
 * encrypt, and build marshals everything added so far into formatted XML text. All added items
 * land in one shared task list. Signing items go into a single signing task, while encrypting
 * items are grouped into one encrypting task per distinct set of recipient certificates. A file
 * pair links the two steps, because its temporary file is where the signature is written and also
 * what encryption reads.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir;

import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import pl.gov.zendetor.giif.signencrypt.crypto.CryptoWrapperConfigurationException;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.EncryptingProperties;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.EncryptingTask;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.ObjectFactory;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.SigningTaskItemType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.SigningTaskType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.TaskListType;

public class TaskFileBuilder {

    /**
     * One factory instance is shared by every builder and by the static item converters.
     */
    private static final ObjectFactory TASK_LIST_OBJECT_FACTORY = new ObjectFactory();

    /**
     * Root of the document that the add methods append to; build does not clear it, so later adds
     * extend what the next build produces.
     */
    private final TaskListType taskList = TASK_LIST_OBJECT_FACTORY.createTaskListType();


    public TaskFileBuilder addItemsToSign(List<SzafirFilePair> itemsToSign) {
        // Called before the items are read, so even an empty list leaves a signing task in the
        // document.
        SigningTaskType signingTask = getSigningTask();
        // The task's live item list is the toCollection supplier, so each converted item is
        // appended straight into the task and the collected result needs no further use.
        itemsToSign.stream()
                .map(TaskFileBuilder::convertToSigningTaskItem)
                .collect(Collectors.toCollection(signingTask::getSigningTaskItemOrPKCS7ParallelSigningItemOrXAdESCounterSigningItem));

        return this;
    }

    public TaskFileBuilder addItemsToEncrypt(List<SzafirFilePair> itemsToEncrypt, List<X509Certificate> recipientCertificates) {
        // Every certificate is encoded before any task is looked up, so one that fails to encode
        // aborts the call without touching the task list.
        HashSet<byte[]> certificates = new HashSet<>(recipientCertificates.size());
        for (X509Certificate cert : recipientCertificates) {
            try {
                certificates.add(cert.getEncoded());
            } catch (CertificateEncodingException encodingException) {
                throw new CryptoWrapperConfigurationException("Cannot encode recipient certificate.");
            }
        }
        // A call whose recipients match an earlier call's joins that task. For example,
        // certificates A and B followed by B and A share one task, while a later call with only A
        // gets a new task, even if its item list is empty.
        EncryptingTask encryptingTask = getEncryptingTask(certificates);

        itemsToEncrypt.stream()
                .map(TaskFileBuilder::convertToEncryptingTaskItem)
                .collect(Collectors.toCollection(encryptingTask::getEncryptingTaskItem));

        return this;
    }

    /**
     * Reuses an encrypting task whose recipient set equals the requested one; otherwise creates,
     * registers and returns a new task.
     */
    private EncryptingTask getEncryptingTask(Set<byte[]> certificates) {
        Optional<EncryptingTask> encryptingTask = taskList.getSigningTaskOrVerifyingTaskOrTimeStampingTask().stream()
                .filter(Content -> Content instanceof EncryptingTask)
                .map(EncryptingTask.class::cast)
                .filter(Content -> sameRecepientList(Content, certificates))
                .findAny();

        return encryptingTask.orElseGet(() -> {
            EncryptingTask task = TASK_LIST_OBJECT_FACTORY.createEncryptingTask();
            EncryptingProperties encryptingProperties = TASK_LIST_OBJECT_FACTORY.createEncryptingProperties();
            // Each encrypting task created here gets AES without compression, with no way to vary
            // this per call.
            encryptingProperties.setEncryptingAlgorithm("AES");
            encryptingProperties.setCompression(false);
            task.setEncryptingProperties(encryptingProperties);
            EncryptingTask.RecipientList recipients = TASK_LIST_OBJECT_FACTORY.createEncryptingTaskRecipientList();
            // Recipients are copied in the set's iteration order, which need not match the
            // caller's certificate list.
            certificates.stream()
                    .map((c) -> {
                        EncryptingTask.RecipientList.RecipientCertificate rc = TASK_LIST_OBJECT_FACTORY.createEncryptingTaskRecipientListRecipientCertificate();
                        rc.setBase64Binary(c);
                        return rc;
                    }).collect(Collectors.toCollection(recipients::getRecipientCertificate));
            task.setRecipientList(recipients);
            // Registering the task here is what lets a later call with the same recipients find
            // it.
            taskList.getSigningTaskOrVerifyingTaskOrTimeStampingTask().add(task);
            return task;
        });
    }

    /**
     * Both sides are reduced to sets before comparing, so the order of the certificates does not
     * matter.
     */
    private boolean sameRecepientList(EncryptingTask Content, Set<byte[]> certificates) {
        EncryptingTask.RecipientList recipientList = Content.getRecipientList();
        // byte arrays are compared by content, not by reference
        Set<ByteBuffer> taskCertificates = recipientList.getRecipientCertificate().stream()
                .map(EncryptingTask.RecipientList.RecipientCertificate::getBase64Binary)
                .map(ByteBuffer::wrap)
                .collect(Collectors.toSet());
        Set<ByteBuffer> requestedCertificates = certificates.stream()
                .map(ByteBuffer::wrap)
                .collect(Collectors.toSet());
        return taskCertificates.equals(requestedCertificates);
    }

    public String build() {
        try {
            JAXBElement<TaskListType> wrappedTaskList = TASK_LIST_OBJECT_FACTORY.createTaskList(taskList);
            Marshaller marshaller = CachedTaskListContext.getContext().createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter sw = new StringWriter();
            marshaller.marshal(wrappedTaskList, sw);
            return sw.toString();
        } catch (JAXBException ex) {
            throw new CryptoWrapperConfigurationException("Cannot marshal TaskList.", ex);
        }
    }

    /**
     * Returns the signing task already in the list, or creates one set to CAdES-BES with embedded
     * data and appends it, so successive addItemsToSign calls feed one task.
     */
    private SigningTaskType getSigningTask() {
        Optional<SigningTaskType> signingTaskTypeOptional = taskList.getSigningTaskOrVerifyingTaskOrTimeStampingTask().stream()
                .filter(Content -> Content instanceof SigningTaskType)
                .map(SigningTaskType.class::cast)
                .findAny();

        return signingTaskTypeOptional.orElseGet(() -> {
            SigningTaskType signingTask = TASK_LIST_OBJECT_FACTORY.createSigningTaskType();
            signingTask.setFormat("CAdES-BES");
            signingTask.setDataEmbedding(true);
            taskList.getSigningTaskOrVerifyingTaskOrTimeStampingTask().add(signingTask);
            return signingTask;
        });
    }

    /**
     * Sets the pair's sign-task id, its input file as the data to sign, and its temporary file as
     * where the signature is written, each as a file URI string.
     */
    private static SigningTaskItemType convertToSigningTaskItem(SzafirFilePair filePair) {

        SigningTaskItemType result = TASK_LIST_OBJECT_FACTORY.createSigningTaskItemType();
        result.setId(filePair.getSignTaskId());
        SigningTaskItemType.DataToSign dataToSign = new SigningTaskItemType.DataToSign();
        dataToSign.setURI(filePair.getInput().toURI().toString());

        result.setDataToSign(dataToSign);
        SigningTaskItemType.SignatureToCreate signatureToCreate = new SigningTaskItemType.SignatureToCreate();
        signatureToCreate.setURI(filePair.getTemporary().toURI().toString());
        result.setSignatureToCreate(signatureToCreate);
        return result;
    }

    /**
     * Under the pair's encrypt-task id, reads the temporary file that the signing step writes and
     * writes the result to the output file.
     */
    private static EncryptingTask.EncryptingTaskItem convertToEncryptingTaskItem(SzafirFilePair fileLocations) {
        EncryptingTask.EncryptingTaskItem result = TASK_LIST_OBJECT_FACTORY.createEncryptingTaskEncryptingTaskItem();
        result.setId(fileLocations.getEncryptTaskId());

        EncryptingTask.EncryptingTaskItem.DataToEncrypt dataToEncrypt = TASK_LIST_OBJECT_FACTORY.createEncryptingTaskEncryptingTaskItemDataToEncrypt();
        dataToEncrypt.setURI(fileLocations.getTemporary().toURI().toString());
        result.setDataToEncrypt(dataToEncrypt);

        EncryptingTask.EncryptingTaskItem.EncryptedData encryptedData = TASK_LIST_OBJECT_FACTORY.createEncryptingTaskEncryptingTaskItemEncryptedData();
        encryptedData.setURI(fileLocations.getOutput().toURI().toString());
        result.setEncryptedData(encryptedData);

        return result;
    }

}
