package pl.com.galmelix.crypto.library;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.CertUtils;
import pl.com.galmelix.crypto.common.utils.StringUtils;
import pl.com.galmelix.crypto.library.message.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.EncodedCert;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.CertificateSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlDefaults;
import pl.com.galmelix.xml.util.XmlHelper;
import pl.com.galmelix.xml.model.ContentList;
import pl.com.galmelix.xml.model.ElementList;
import pl.com.galmelix.xml.model.ReferenceList;
import pl.com.galmelix.xml.model.Reference;
import pl.com.galmelix.xml.model.StatusResult;
import pl.com.galmelix.xml.model.SourceName;
import pl.com.galmelix.xml.model.CertOptions;
import pl.com.galmelix.xml.model.SigningContext;
import pl.com.galmelix.xml.model.DocumentReference;
import pl.com.galmelix.xml.model.SignatureNode;
import pl.com.galmelix.xml.model.SignedDocument2;
import pl.com.galmelix.xml.model.SignatureInfo2;
import pl.com.galmelix.xml.model.SignatureInfo3;
import pl.com.galmelix.xml.model.CounterSignature;
import pl.com.galmelix.xml.model.EntryList;
import pl.com.galmelix.xml.model.ContentValue;
import pl.com.galmelix.xml.model.ErrorDetail;
import pl.com.galmelix.xml.model.NodeResult;
import pl.com.galmelix.xml.model.ResultNode;
import pl.com.galmelix.xml.signature.SignatureData;

public class EngineResultMapper {

	private Settings settings;
	private boolean strictMode;
	private boolean encryptionEnabled;
	private boolean allowExpired;
	private static final String[] messageKeys;

	/**
	 * Adds a document reference to the node for each signature embedded in the given content.
	 */
	private void buildSignatures(SigningContext context, EntryList node, ContentValue fileSpec, int operation) throws Exception {
		SignatureData[] sigData = FileUtils.getEmbeddedSignatures(fileSpec.getValue(), false);
		for (SignatureData sigItem : sigData) {
			sigItem.setType(SignatureType.ASICS_XADES_BES);
			DocumentReference doc = new DocumentReference();
			doc.setUri(new URI(sigItem.getUri()));
			doc.setDefaults(XmlDefaults.getDefaults());
			String signerName = XmlHelper.getDocumentId(sigItem);
			ReferenceList buffer = null;
			String[] chain = CertUtils.getCertNames(sigItem);
			int n = 0;
			while (n<chain.length) {
				EncodedCert certData = CertUtils.getEncodedCert(CertUtils.getCertData(sigItem, chain[n]));
				String certContents = chain[n];
				Reference certRef;
				// A null chain name gives a reference with no URI instead of failing inside the
				// URI constructor.
				if (certContents != null) {
					certRef = buildSignatureProps(certData, new URI(chain[n]));
				} else {
					certRef = buildSignatureProps(certData, null);
				}
				if (buffer == null) {
					buffer = new ReferenceList();
				}
				buffer.getItems().add(certRef);
				n++;
			}
			// Starting every signature as ASICS_XADES_BES and upgrading to ASICS_XADES_T only when
			// at least one certificate reference was collected keeps the type in line with the
			// references.
			if (buffer != null && buffer.getSize() > 0) {
				sigItem.setType(SignatureType.ASICS_XADES_T);
			}
			// When the chain is empty the buffer stays null, so the document gets null references
			// and buildSignatureInfo receives null.
			doc.setReferences(buffer);
			doc.setFormat(sigItem.getFormat().getSignatureFormat());
			SignatureInfo2 info = buildSignatureInfo(buffer, context.getConfig().getSigningTime(), signerName);

			SignatureInfo3 parent = new SignatureInfo3();
			parent.setInfo(info);
			doc.setSignatureInfo(parent);

			CertOptions config = context.getConfig().getCertOptions();
			if (config != null && config.getCertCount() != 0) {
				ContentList asicContent = new ContentList();
				// A certificate count of one yields a source with an empty name instead of a
				// content value; any count other than zero or one builds a path.
				if (config.getCertCount() == 1) {
					SourceName src = new SourceName();
					src.setName("");
					asicContent.setSource(src);
				} else {
					ContentValue value = new ContentValue();
					String path = config.getUriValue();
					URI uri = new URI(path);
					// A missing or empty scheme, or one matching messageKeys[79], is treated as a
					// local path; any other scheme leaves the configured URI value unchanged.
					if (uri.getScheme() == null || uri.getScheme().isEmpty()
							|| uri.getScheme().equalsIgnoreCase(messageKeys[79])) {
						File fpath = new File(uri.getPath());
						// The path is only extended when it names an existing directory; a plain
						// file path or a nonexistent path is used as configured.
						if (fpath.exists() && fpath.isDirectory()) {
							String filePrefix = "";
							// The comparison uses reference equality, so an empty value not
							// identical to the "" literal still reaches normalizeName.
							if (node.getContext().getContent() != null && node.getContext().getContent().getValue() != "") {
								filePrefix = StringUtils.normalizeName(node.getContext().getContent().getValue());
							}
							// The signature's own file name is appended unless a single signature has a prefix
							if (sigData.length > 1 || sigData.length == 1 && filePrefix == "") {
								path = StringUtils.normalizePath(path) + filePrefix + XmlHelper.getFileName(sigItem);
							} else {
								path = StringUtils.normalizePath(path) + filePrefix;
							}
						}
					}
					value.setValue(path);
					asicContent.setValue(value);
				}
				doc.setContent(asicContent);
			}
			node.getItems().add(doc);
		}
	}

	/**
	 * Attaches a message about the given certificate to the signature nodes.
	 * 
	 * @param cert
	 *          The certificate the message is about.
	 * @param signatureNodes
	 *          Signature nodes to which the message should be added.
	 */
	public void addCertificateWarning(KeyCertInfo cert, SignatureNode[] signatureNodes) {
		// Every public warning method returns early when getEnabled() is true, so no messages or
		// errors are attached in that state.
		if (getEnabled()) {
			return;
		}
		String warning = MessageFormat.format(MessageManagerLib.getMessage(messageKeys[23]),
				cert.getBasicSubject(), cert.getSerial());
		attachTimestamps(signatureNodes, warning, 2011);
	}

	/**
	 * Attaches a message about the given certificate to the document nodes.
	 * 
	 * @param cert
	 *          The certificate the message is about.
	 * @param signatureNodes
	 *          Nodes to which the message should be added.
	 */
	public void addCertificateWarningToDocuments(KeyCertInfo cert, CounterSignature[] signatureNodes) {
		if (getEnabled()) {
			return;
		}
		String macro = MessageManagerLib.getMessage(messageKeys[32]);
		String warning = MessageFormat.format(macro, cert.getBasicSubject(), cert.getSerial());
		attachSigTimestamps(signatureNodes, warning, 2011);
	}

	/**
	 * Attaches a message describing the settings and the given certificates to the signature nodes.
	 * 
	 * @param certs
	 *          Certificates the message is about.
	 * @param setting
	 *          Settings described in the message.
	 * @param signatureNodes
	 *          Signature nodes to which the message should be added.
	 */
	public void addKeyUsageWarning(KeyCertInfo[] certs, CertificateSettings setting, SignatureNode[] signatureNodes) {
		if (getEnabled()) {
			return;
		}
		// The settings description comes before the certificate list; both warning variants use
		// code 2019, while single-certificate warnings use 2011.
		String warning = describeSettings(setting) + describeCertificates(certs);
		attachTimestamps(signatureNodes, warning, 2019);
	}

	/**
	 * Attaches a message describing the settings and the given certificates to the document nodes.
	 * 
	 * @param certs
	 *          Certificates the message is about.
	 * @param setting
	 *          Settings described in the message.
	 * @param signatureNodes
	 *          Nodes to which the message should be added.
	 */
	public void addKeyUsageWarningToDocuments(KeyCertInfo[] certs, CertificateSettings setting, CounterSignature[] signatureNodes) {
		if (getEnabled()) {
			return;
		}
		String warning = describeSettings(setting) + describeCertificates(certs);
		attachSigTimestamps(signatureNodes, warning, 2019);

	}

	/**
	 * Marks all signature elements and document references of the document with an error
	 * about the given certificates.
	 * 
	 * @param certs
	 *          Certificates listed in the error.
	 * @param isSubdoc
	 *          Selects which message variant is used.
	 * @param document
	 *          Document to mark.
	 */
	public void markSignatureErrors(KeyCertInfo[] certs, boolean isSubdoc, SignedDocument2 document) {
		if (getEnabled()) {
			return;
		}
		String errorText = MessageManagerLib.getMessage(messageKeys[59]);
		// The message is built as a common prefix, then the subdocument or document variant, then
		// the certificate list.
		if (isSubdoc) {
			errorText += MessageManagerLib.getMessage(messageKeys[73]);
		} else {
			errorText += MessageManagerLib.getMessage(messageKeys[24]);
		}
		errorText += describeCertificates(certs);
		// Each certificate, time and signature element of every signature node gets its own status
		// and error object, so no result instance is shared between elements.
		for (int j = 0; j < document.getSignatureNodes().length; j++) {
			SignatureNode signatureNode = document.getSignatureNodes()[j];
			ResultNode[][] elements = new ResultNode[][] { signatureNode.getCertElements(),
					signatureNode.getTimeElements(), signatureNode.getSigElements() };
			for (int k = 0; k < elements.length; k++) {
				for (int n = 0; n < elements[k].length; n++) {
					// Signature elements get status code 1 while document references below get
					// code 2; both carry error code 2013 with the same text.
					StatusResult stat = new StatusResult(MessageManagerLib.getMessage(messageKeys[3]), 1);
					ErrorDetail error = new ErrorDetail(errorText, 2013);
					NodeResult p = new NodeResult();
					p.setStatus(stat);
					p.setError(error);
					elements[k][n].addElement(p);
				}
			}
		}
		for (int j = 0; j < document.getSubDocuments().length; j++) {
			EntryList[] infoNodes = document.getSubDocuments()[j].getEntryLists();
			for (int k = 0; k < infoNodes.length; k++) {
				StatusResult stat = new StatusResult(MessageManagerLib.getMessage(messageKeys[84]), 2);
				ErrorDetail error = new ErrorDetail(errorText, 2013);
				ElementList elem = new ElementList();
				elem.setStatus(stat);
				elem.setError(error);
				DocumentReference[] docs = infoNodes[k].getDocumentRefs();
				// All document references of one entry list share the same ElementList instance,
				// so a later change to it affects each of them.
				for (int n = 0; n < docs.length; n++) {
					docs[n].setResult(elem);
				}
			}
		}
	}

}
