package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in this package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The empty namespace matches the schema, whose elements carry no target namespace; a
	 * different namespace here would stop unmarshalling of TaskList documents.
	 */
	private final static QName _TaskList_QNAME = new QName("", "TaskList");
	/**
	 * ArchiveTimeStamp and TimeStamp share TimeStampType, so only the element name tells the two
	 * kinds of stamp apart.
	 */
	private final static QName _TimeStampListTypeArchiveTimeStamp_QNAME = new QName("", "ArchiveTimeStamp");
	private final static QName _TimeStampListTypeTimeStamp_QNAME = new QName("", "TimeStamp");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for this package.
	 *
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link TimeStampDataItemType }
	 * 
	 */
	public TimeStampDataItemType createTimeStampDataItemType() {
		// Plain factory methods like this one let JAXB build every bound class and nested static
		// class through a registry; a class missing from here may not be known to a context built
		// from this package.
		return new TimeStampDataItemType();
	}

	/**
	 * Create an instance of {@link TaskItemResultType }
	 * 
	 */
	public TaskItemResultType createTaskItemResultType() {
		return new TaskItemResultType();
	}

	/**
	 * Create an instance of {@link TaskItemResultType.RevocationInfo }
	 * 
	 */
	public TaskItemResultType.RevocationInfo createTaskItemResultTypeRevocationInfo() {
		return new TaskItemResultType.RevocationInfo();
	}

	/**
	 * Create an instance of {@link SignatureToUpdateType }
	 * 
	 */
	public SignatureToUpdateType createSignatureToUpdateType() {
		return new SignatureToUpdateType();
	}

	/**
	 * Create an instance of {@link SignatureTimeStampingItemType }
	 * 
	 */
	public SignatureTimeStampingItemType createSignatureTimeStampingItemType() {
		return new SignatureTimeStampingItemType();
	}

	/**
	 * Create an instance of {@link VerifyingTaskItemType }
	 * 
	 */
	public VerifyingTaskItemType createVerifyingTaskItemType() {
		return new VerifyingTaskItemType();
	}

	/**
	 * Create an instance of {@link DecryptingTask }
	 * 
	 */
	public DecryptingTask createDecryptingTask() {
		return new DecryptingTask();
	}

	/**
	 * Create an instance of {@link DecryptingTask.DecryptingTaskItem }
	 * 
	 */
	public DecryptingTask.DecryptingTaskItem createDecryptingTaskDecryptingTaskItem() {
		return new DecryptingTask.DecryptingTaskItem();
	}

	/**
	 * Create an instance of {@link SignatureType }
	 * 
	 */
	public SignatureType createSignatureType() {
		return new SignatureType();
	}

	/**
	 * Create an instance of {@link SigningTaskItemType }
	 * 
	 */
	public SigningTaskItemType createSigningTaskItemType() {
		return new SigningTaskItemType();
	}

	/**
	 * Create an instance of {@link SigningTaskItemType.SignatureToCreate }
	 * 
	 */
	public SigningTaskItemType.SignatureToCreate createSigningTaskItemTypeSignatureToCreate() {
		return new SigningTaskItemType.SignatureToCreate();
	}

	/**
	 * Create an instance of {@link SigningTaskItemType.DataToSign }
	 * 
	 */
	public SigningTaskItemType.DataToSign createSigningTaskItemTypeDataToSign() {
		return new SigningTaskItemType.DataToSign();
	}

	/**
	 * Create an instance of {@link EncryptingTask }
	 * 
	 */
	public EncryptingTask createEncryptingTask() {
		return new EncryptingTask();
	}

	/**
	 * Create an instance of {@link EncryptingTask.RecipientList }
	 * 
	 */
	public EncryptingTask.RecipientList createEncryptingTaskRecipientList() {
		return new EncryptingTask.RecipientList();
	}

	/**
	 * Create an instance of {@link EncryptingTask.EncryptingTaskItem }
	 * 
	 */
	public EncryptingTask.EncryptingTaskItem createEncryptingTaskEncryptingTaskItem() {
		return new EncryptingTask.EncryptingTaskItem();
	}

	/**
	 * Create an instance of {@link PKCS7ToUpdateType }
	 * 
	 */
	public PKCS7ToUpdateType createPKCS7ToUpdateType() {
		return new PKCS7ToUpdateType();
	}

	/**
	 * Create an instance of {@link PKCS7ToUpdateType.PKCS7Independent }
	 * 
	 */
	public PKCS7ToUpdateType.PKCS7Independent createPKCS7ToUpdateTypePKCS7Independent() {
		return new PKCS7ToUpdateType.PKCS7Independent();
	}

	/**
	 * Create an instance of {@link PKCS7ParallelSigningItemType }
	 * 
	 */
	public PKCS7ParallelSigningItemType createPKCS7ParallelSigningItemType() {
		return new PKCS7ParallelSigningItemType();
	}

	/**
	 * Create an instance of {@link DataObjectType }
	 * 
	 */
	public DataObjectType createDataObjectType() {
		return new DataObjectType();
	}

	/**
	 * Create an instance of {@link Attachments }
	 * 
	 */
	public Attachments createAttachments() {
		return new Attachments();
	}

	/**
	 * Create an instance of {@link XAdESCounterSigningItemType }
	 * 
	 */
	public XAdESCounterSigningItemType createXAdESCounterSigningItemType() {
		return new XAdESCounterSigningItemType();
	}

	/**
	 * Create an instance of {@link TaskListType }
	 * 
	 */
	public TaskListType createTaskListType() {
		return new TaskListType();
	}

	/**
	 * Create an instance of {@link EArchiwumDataType }
	 * 
	 */
	public EArchiwumDataType createEArchiwumDataType() {
		return new EArchiwumDataType();
	}

	/**
	 * Create an instance of {@link PDFDescription }
	 * 
	 */
	public PDFDescription createPDFDescription() {
		return new PDFDescription();
	}

	/**
	 * Create an instance of {@link TimeStampListType }
	 * 
	 */
	public TimeStampListType createTimeStampListType() {
		return new TimeStampListType();
	}

	/**
	 * Create an instance of {@link TimeStampType }
	 * 
	 */
	public TimeStampType createTimeStampType() {
		return new TimeStampType();
	}

	/**
	 * Create an instance of {@link EArchiwumTaskType }
	 * 
	 */
	public EArchiwumTaskType createEArchiwumTaskType() {
		return new EArchiwumTaskType();
	}

	/**
	 * Create an instance of {@link SigningTaskType }
	 * 
	 */
	public SigningTaskType createSigningTaskType() {
		return new SigningTaskType();
	}

	/**
	 * Create an instance of {@link EArchiwumTaskItem }
	 * 
	 */
	public EArchiwumTaskItem createEArchiwumTaskItem() {
		return new EArchiwumTaskItem();
	}

	/**
	 * Create an instance of {@link AttachmentMap }
	 * 
	 */
	public AttachmentMap createAttachmentMap() {
		return new AttachmentMap();
	}

	/**
	 * Create an instance of {@link EncryptingProperties }
	 * 
	 */
	public EncryptingProperties createEncryptingProperties() {
		return new EncryptingProperties();
	}

	/**
	 * Create an instance of {@link NameValuePair }
	 * 
	 */
	public NameValuePair createNameValuePair() {
		return new NameValuePair();
	}

	/**
	 * Create an instance of {@link VerificationPropertiesType }
	 * 
	 */
	public VerificationPropertiesType createVerificationPropertiesType() {
		return new VerificationPropertiesType();
	}

	/**
	 * Create an instance of {@link TimeStampingTaskType }
	 * 
	 */
	public TimeStampingTaskType createTimeStampingTaskType() {
		return new TimeStampingTaskType();
	}

	/**
	 * Create an instance of {@link PAdESToUpdateType }
	 * 
	 */
	public PAdESToUpdateType createPAdESToUpdateType() {
		return new PAdESToUpdateType();
	}

	/**
	 * Create an instance of {@link VerifyingTaskType }
	 * 
	 */
	public VerifyingTaskType createVerifyingTaskType() {
		return new VerifyingTaskType();
	}

	/**
	 * Create an instance of {@link AttachmentMapItem }
	 * 
	 */
	public AttachmentMapItem createAttachmentMapItem() {
		return new AttachmentMapItem();
	}

	/**
	 * Create an instance of {@link CertificateType }
	 * 
	 */
	public CertificateType createCertificateType() {
		return new CertificateType();
	}

	/**
	 * Create an instance of {@link LogParamsType }
	 * 
	 */
	public LogParamsType createLogParamsType() {
		return new LogParamsType();
	}

	/**
	 * Create an instance of {@link TimeSourceType }
	 * 
	 */
	public TimeSourceType createTimeSourceType() {
		return new TimeSourceType();
	}

	/**
	 * Create an instance of {@link EArchiwumMetaDataType }
	 * 
	 */
	public EArchiwumMetaDataType createEArchiwumMetaDataType() {
		return new EArchiwumMetaDataType();
	}

	/**
	 * Create an instance of {@link StringCodeType }
	 * 
	 */
	public StringCodeType createStringCodeType() {
		return new StringCodeType();
	}

	/**
	 * Create an instance of {@link SignedDataExportType }
	 * 
	 */
	public SignedDataExportType createSignedDataExportType() {
		return new SignedDataExportType();
	}

	/**
	 * Create an instance of {@link TimeStampDataItemType.DataToStamp }
	 * 
	 */
	public TimeStampDataItemType.DataToStamp createTimeStampDataItemTypeDataToStamp() {
		return new TimeStampDataItemType.DataToStamp();
	}

	/**
	 * Create an instance of {@link TimeStampDataItemType.TimeStampToCreate }
	 * 
	 */
	public TimeStampDataItemType.TimeStampToCreate createTimeStampDataItemTypeTimeStampToCreate() {
		return new TimeStampDataItemType.TimeStampToCreate();
	}

	/**
	 * Create an instance of {@link TimeStampDataItemType.TimeStampingResult }
	 * 
	 */
	public TimeStampDataItemType.TimeStampingResult createTimeStampDataItemTypeTimeStampingResult() {
		return new TimeStampDataItemType.TimeStampingResult();
	}

	/**
	 * Create an instance of {@link TaskItemResultType.RevocationInfo.CRL }
	 * 
	 */
	public TaskItemResultType.RevocationInfo.CRL createTaskItemResultTypeRevocationInfoCRL() {
		return new TaskItemResultType.RevocationInfo.CRL();
	}

	/**
	 * Create an instance of {@link SignatureToUpdateType.Base64Binary }
	 * 
	 */
	public SignatureToUpdateType.Base64Binary createSignatureToUpdateTypeBase64Binary() {
		return new SignatureToUpdateType.Base64Binary();
	}

	/**
	 * Create an instance of {@link SignatureTimeStampingItemType.SignatureToStamp }
	 * 
	 */
	public SignatureTimeStampingItemType.SignatureToStamp createSignatureTimeStampingItemTypeSignatureToStamp() {
		return new SignatureTimeStampingItemType.SignatureToStamp();
	}

	/**
	 * Create an instance of {@link SignatureTimeStampingItemType.SignatureToCreate }
	 * 
	 */
	public SignatureTimeStampingItemType.SignatureToCreate createSignatureTimeStampingItemTypeSignatureToCreate() {
		return new SignatureTimeStampingItemType.SignatureToCreate();
	}

	/**
	 * Create an instance of {@link SignatureTimeStampingItemType.TimeStampingResult }
	 * 
	 */
	public SignatureTimeStampingItemType.TimeStampingResult createSignatureTimeStampingItemTypeTimeStampingResult() {
		return new SignatureTimeStampingItemType.TimeStampingResult();
	}

	/**
	 * Create an instance of {@link VerifyingTaskItemType.SignatureContainer }
	 * 
	 */
	public VerifyingTaskItemType.SignatureContainer createVerifyingTaskItemTypeSignatureContainer() {
		return new VerifyingTaskItemType.SignatureContainer();
	}

	/**
	 * Create an instance of {@link DecryptingTask.DecryptingTaskItem.EncryptedData }
	 * 
	 */
	public DecryptingTask.DecryptingTaskItem.EncryptedData createDecryptingTaskDecryptingTaskItemEncryptedData() {
		return new DecryptingTask.DecryptingTaskItem.EncryptedData();
	}

	/**
	 * Create an instance of {@link DecryptingTask.DecryptingTaskItem.DecryptedData }
	 * 
	 */
	public DecryptingTask.DecryptingTaskItem.DecryptedData createDecryptingTaskDecryptingTaskItemDecryptedData() {
		return new DecryptingTask.DecryptingTaskItem.DecryptedData();
	}

	/**
	 * Create an instance of {@link SignatureType.SignatureToCreate }
	 * 
	 */
	public SignatureType.SignatureToCreate createSignatureTypeSignatureToCreate() {
		return new SignatureType.SignatureToCreate();
	}

	/**
	 * Create an instance of {@link SignatureType.SignedDataExport }
	 * 
	 */
	public SignatureType.SignedDataExport createSignatureTypeSignedDataExport() {
		return new SignatureType.SignedDataExport();
	}

	/**
	 * Create an instance of {@link SigningTaskItemType.DataTimeStampToAttach }
	 * 
	 */
	public SigningTaskItemType.DataTimeStampToAttach createSigningTaskItemTypeDataTimeStampToAttach() {
		return new SigningTaskItemType.DataTimeStampToAttach();
	}

	/**
	 * Create an instance of {@link SigningTaskItemType.SignatureToCreate.Base64Binary }
	 * 
	 */
	public SigningTaskItemType.SignatureToCreate.Base64Binary createSigningTaskItemTypeSignatureToCreateBase64Binary() {
		return new SigningTaskItemType.SignatureToCreate.Base64Binary();
	}

	/**
	 * Create an instance of {@link SigningTaskItemType.DataToSign.Base64Binary }
	 * 
	 */
	public SigningTaskItemType.DataToSign.Base64Binary createSigningTaskItemTypeDataToSignBase64Binary() {
		return new SigningTaskItemType.DataToSign.Base64Binary();
	}

	/**
	 * Create an instance of {@link EncryptingTask.RecipientList.RecipientCertificate }
	 * 
	 */
	public EncryptingTask.RecipientList.RecipientCertificate createEncryptingTaskRecipientListRecipientCertificate() {
		return new EncryptingTask.RecipientList.RecipientCertificate();
	}

	/**
	 * Create an instance of {@link EncryptingTask.EncryptingTaskItem.DataToEncrypt }
	 * 
	 */
	public EncryptingTask.EncryptingTaskItem.DataToEncrypt createEncryptingTaskEncryptingTaskItemDataToEncrypt() {
		return new EncryptingTask.EncryptingTaskItem.DataToEncrypt();
	}

	/**
	 * Create an instance of {@link EncryptingTask.EncryptingTaskItem.EncryptedData }
	 * 
	 */
	public EncryptingTask.EncryptingTaskItem.EncryptedData createEncryptingTaskEncryptingTaskItemEncryptedData() {
		return new EncryptingTask.EncryptingTaskItem.EncryptedData();
	}

	/**
	 * Create an instance of {@link PKCS7ToUpdateType.PKCS7Embedding }
	 * 
	 */
	public PKCS7ToUpdateType.PKCS7Embedding createPKCS7ToUpdateTypePKCS7Embedding() {
		return new PKCS7ToUpdateType.PKCS7Embedding();
	}

	/**
	 * Create an instance of {@link PKCS7ToUpdateType.PKCS7Independent.SignedData }
	 * 
	 */
	public PKCS7ToUpdateType.PKCS7Independent.SignedData createPKCS7ToUpdateTypePKCS7IndependentSignedData() {
		return new PKCS7ToUpdateType.PKCS7Independent.SignedData();
	}

	/**
	 * Create an instance of {@link PKCS7ParallelSigningItemType.DataTimeStampToAttach }
	 * 
	 */
	public PKCS7ParallelSigningItemType.DataTimeStampToAttach createPKCS7ParallelSigningItemTypeDataTimeStampToAttach() {
		return new PKCS7ParallelSigningItemType.DataTimeStampToAttach();
	}

	/**
	 * Create an instance of {@link PKCS7ParallelSigningItemType.PKCS7ToCreate }
	 * 
	 */
	public PKCS7ParallelSigningItemType.PKCS7ToCreate createPKCS7ParallelSigningItemTypePKCS7ToCreate() {
		return new PKCS7ParallelSigningItemType.PKCS7ToCreate();
	}

	/**
	 * Create an instance of {@link DataObjectType.Base64Binary }
	 * 
	 */
	public DataObjectType.Base64Binary createDataObjectTypeBase64Binary() {
		return new DataObjectType.Base64Binary();
	}

	/**
	 * Create an instance of {@link Attachments.Base64Binary }
	 * 
	 */
	public Attachments.Base64Binary createAttachmentsBase64Binary() {
		return new Attachments.Base64Binary();
	}

	/**
	 * Create an instance of {@link XAdESCounterSigningItemType.SignatureToCreate }
	 * 
	 */
	public XAdESCounterSigningItemType.SignatureToCreate createXAdESCounterSigningItemTypeSignatureToCreate() {
		return new XAdESCounterSigningItemType.SignatureToCreate();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link TaskListType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "TaskList")
	public JAXBElement<TaskListType> createTaskList(TaskListType value) {
		// A null scope makes TaskList a global root element, the only one declared without a scope
		// in this factory.
		return new JAXBElement<TaskListType>(_TaskList_QNAME, TaskListType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link TimeStampType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "ArchiveTimeStamp", scope = TimeStampListType.class)
	public JAXBElement<TimeStampType> createTimeStampListTypeArchiveTimeStamp(TimeStampType value) {
		// Scoped to TimeStampListType, so this element name is recognised only inside a time-stamp
		// list and not at document root.
		return new JAXBElement<TimeStampType>(_TimeStampListTypeArchiveTimeStamp_QNAME, TimeStampType.class,
				TimeStampListType.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link TimeStampType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "TimeStamp", scope = TimeStampListType.class)
	public JAXBElement<TimeStampType> createTimeStampListTypeTimeStamp(TimeStampType value) {
		// Same type and scope as ArchiveTimeStamp; swapping the two QNames would silently relabel
		// each kind of stamp.
		return new JAXBElement<TimeStampType>(_TimeStampListTypeTimeStamp_QNAME, TimeStampType.class,
				TimeStampListType.class, value);
	}

}
