package pl.com.galmelix.crypto.library;

import org.mozilla.jss.pkcs7.SignerInfo;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import pl.com.galmelix.crypto.common.utils.AttributeHelper;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.PathUtils;
import pl.com.galmelix.crypto.common.utils.SignatureEntry;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.container.ContainerReader;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.AttributeWrapper;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.packaging.PackageReader;
import pl.com.galmelix.signer.SignerInfoHelper;
import pl.com.galmelix.xml.XmlDefaults;
import pl.com.galmelix.xml.model.SignatureAlgorithmInfo;
import pl.com.galmelix.xml.model.CertificateConfig;
import pl.com.galmelix.xml.model.TransformElement;
import pl.com.galmelix.xml.model.SignerContext;
import pl.com.galmelix.xml.model.ReportableElement;
import pl.com.galmelix.xml.model.ErrorList;
import pl.com.galmelix.xml.model.KeyInfoWrapper;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.ContentUri;
import pl.com.galmelix.xml.model.ReferenceList;
import pl.com.galmelix.xml.model.ElementReport;
import pl.com.galmelix.xml.model.ReferenceCollection;
import pl.com.galmelix.xml.model.ReferenceItem;
import pl.com.galmelix.xml.model.ReferenceEntry;
import pl.com.galmelix.xml.model.ReferenceTarget;

@SuppressWarnings({"squid:S3776"})
public class ArtifactListBuilder {

    private Settings settings;
    private boolean enabled;
    private boolean embedTimestamp;
    private static final String[] messageKeys;

    private void addSignedFileEntries(SignerContext signerContext, SignatureContainer signatureContainer, byte[] signature, int certIndex) throws Exception {
        LinkedHashMap<String, SignatureEntry> files = SignatureHelper.parseSignedFiles(signature);

        for (String fileName : files.keySet()) {
            SignatureEntry signerInfo = files.get(fileName);

            // Entries with no certificates produce no element at all, so the container can end up
            // with fewer elements than there are signed files.
            SignerInfo[] certificates = signerInfo.getCertificates();
            if (certificates != null && certificates.length > 0) {
                // Only the first certificate of the entry is used for the signing time, attributes
                // and key info.
                SignerInfo certificate = certificates[0];
                String transform = signerInfo.getSignatureType();

                ReportableElement referenceElement = new ReportableElement();
                // The name is URL-encoded before it becomes a URI, so spaces and reserved
                // characters in entry names do not make the URI constructor throw
                // URISyntaxException.
                fileName = URLEncoder.encode(fileName, messageKeys[45]);
                referenceElement.setUri(new URI(fileName));
                referenceElement.setFormat(XmlDefaults.defaultFormat());
                String isoDate = SignerInfoHelper.getSigningTime(certificate);

                // Without a signing time in the signer info, fall back to the entry's date, then to the container's
                try (ContainerReader reader = new ContainerReader(signature)) {
                    if (isoDate == null) {
                        // fileName was URL-encoded above, so this lookup only finds the entry when
                        // encoding leaves the name unchanged; otherwise the fallback moves on to
                        // the container date.
                        SignatureEntry entry = files.get(fileName);
                        if (entry != null) {
                            Date d = entry.getSigningDate();
                            if (d != null) {
                                isoDate = DateUtils.toIsoString(d);
                            }
                        }
                    }
                    if (isoDate == null) {
                        // Last fallback for the signing time; isoDate may still be null after this
                        // and is passed on to buildDataElement as null.
                        Date d = reader.getEntryDate(fileName);
                        if (d != null) {
                            isoDate = DateUtils.toIsoString(d);
                        }
                    }
                }

                // Stays null until at least one attribute or attached item exists; that null
                // decides which transform is added below and is passed on as is.
                ReferenceCollection referenceCollection = null;
                String[] attributeIds = AttributeHelper.getAttributeIds(certificate);
                for (int j = 0; j < attributeIds.length; j++) {
                    ReferenceItem item = createTimeStamp(AttributeHelper.wrap(AttributeHelper.getAttributeValue(certificate,
                            attributeIds[j])), new URI(attributeIds[j]));
                    if (referenceCollection == null) {
                        referenceCollection = new ReferenceCollection();
                    }
                    referenceCollection.getItems().add(item);
                }

                LinkedHashMap<String, byte[]> htms = signerInfo.getAttachedData();
                // Each attached item is keyed by file name and becomes an entry in the same
                // collection as the attribute-based items.
                for (String fName : signerInfo.getAttachedData().keySet()) {
                    byte[] response = htms.get(fName);
                    AttributeWrapper t = AttributeHelper.wrap(response);
                    ReferenceEntry item = createTimeStampResponse(t, new URI(URLEncoder.encode(fName, messageKeys[39])));
                    if (referenceCollection == null) {
                        referenceCollection = new ReferenceCollection();
                    }
                    referenceCollection.addEntry(item);
                }

                // The transform chosen depends only on whether any timestamp items were collected,
                // not on how many.
                if (referenceCollection != null) {
                    referenceElement.addTransform(new TransformElement(messageKeys[37]));
                } else {
                    referenceElement.addTransform(new TransformElement(messageKeys[88]));
                }
                // PAdES LTV signatures get an extra transform after the first one, so the
                // transform order is fixed: collection-based transform first, LTV second.
                if (transform.equalsIgnoreCase(SignatureType.PAdES_LTV.toString())) {
                    referenceElement.addTransform(new TransformElement(messageKeys[68]));
                }
                referenceElement.setReferences(referenceCollection);

                ErrorList errorList = buildDataElement(referenceCollection, signerContext.getOptions().getDataConfig(), isoDate);
                KeyInfoWrapper infoWrapper = new KeyInfoWrapper();
                infoWrapper.setContent(errorList);
                referenceElement.setKeyInfo(infoWrapper);

                CertificateConfig nodeKeyCertInfo = signerContext.getOptions().getCertificateConfig();
                // Mode 0 or a missing config means no key reference list is attached; mode 1
                // writes an empty algorithm value, and any other mode writes a content URI.
                if (nodeKeyCertInfo != null && nodeKeyCertInfo.getMode() != 0) {
                    ReferenceList keyReferenceList = new ReferenceList();
                    if (nodeKeyCertInfo.getMode() == 1) {
                        SignatureAlgorithmInfo algorithmInfo = new SignatureAlgorithmInfo();
                        algorithmInfo.setValue("");
                        keyReferenceList.setAlgorithm(algorithmInfo);
                    } else {
                        ContentUri contentUri = new ContentUri();
                        String adapter = PathUtils.resolveBase(nodeKeyCertInfo.getLocation());
                        // certIndex must be a valid index into the context targets, otherwise this
                        // throws ArrayIndexOutOfBoundsException.
                        ReferenceTarget target = signerContext.getTargets()[certIndex];
                        String reference = referenceElement.getId();
                        // The element id is the default reference; a target with a content URI
                        // overrides it with the resolved name plus a fixed suffix.
                        if (target.getContentUri() != null) {
                            reference = PathUtils.resolveName(target.getContentUri().getUri()) + messageKeys[15];
                        }
                        // The location base and reference are concatenated directly, so the base
                        // must already end with any separator it needs.
                        contentUri.setValue(adapter + reference);
                        keyReferenceList.setContentUri(contentUri);
                    }
                    referenceElement.setReferenceList(keyReferenceList);
                }

                signatureContainer.getElements().add(referenceElement);
            }
        }
    }

    // Adds one element per signer found in the package signature data; element URIs are the signer
    // positions "0", "1", and so on.
    private void addSignatureEntries(SignerContext signerContext, SignatureContainer signatureContainer, byte[] signerInfo, int certIndex) throws Exception {
        PackageReader helper = new PackageReader(signerInfo);
        SignerInfo[] certificates = SignatureHelper.parseSigners(helper.getSignatureData());
        for (int i = 0; i < certificates.length; i++) {
            SignerInfo certificate = certificates[i];

            ReportableElement referenceElement = new ReportableElement();
            referenceElement.setUri(new URI(Integer.toString(i)));
            referenceElement.setFormat(XmlDefaults.defaultFormat());
            String isoDate = SignerInfoHelper.getSigningTime(certificate);

            ReferenceCollection referenceCollection = null;
            String[] attributeIds = AttributeHelper.getAttributeIds(certificate);
            for (int j = 0; j < attributeIds.length; j++) {
                ReferenceItem item = createTimeStamp(AttributeHelper.wrap(AttributeHelper.getAttributeValue(certificate,
                        attributeIds[j])), new URI(attributeIds[j]));
                if (referenceCollection == null) {
                    referenceCollection = new ReferenceCollection();
                }
                referenceCollection.getItems().add(item);
            }

            if (referenceCollection != null) {
                referenceElement.addTransform(new TransformElement(messageKeys[27]));
            } else {
                referenceElement.addTransform(new TransformElement(messageKeys[17]));
            }
            referenceElement.setReferences(referenceCollection);
            ErrorList dataElement = buildDataElement(referenceCollection, signerContext.getOptions().getDataConfig(), isoDate);
            KeyInfoWrapper info = new KeyInfoWrapper();
            info.setContent(dataElement);
            referenceElement.setKeyInfo(info);
            CertificateConfig certConfig = signerContext.getOptions().getCertificateConfig();
            if (certConfig != null && certConfig.getMode() != 0) {
                ReferenceList referenceList = new ReferenceList();
                if (certConfig.getMode() == 1) {
                    SignatureAlgorithmInfo content = new SignatureAlgorithmInfo();
                    content.setValue("");
                    referenceList.setAlgorithm(content);
                } else {
                    ContentUri contentUri = new ContentUri();
                    // Every signer in the package points at the same package file name under the
                    // configured location.
                    contentUri.setValue(PathUtils.resolveBase(certConfig.getLocation()) + helper.getFileName());
                    referenceList.setContentUri(contentUri);
                }
                referenceElement.setReferenceList(referenceList);
            }

            signatureContainer.getElements().add(referenceElement);
        }
    }

    // Adds one element per signer of a detached or embedded file signature; a signer without a
    // signing time aborts the whole call with an exception.
    private void addFileSignatureEntries(SignerContext signerContext, SignatureContainer signatureContainer, byte[] signerInfo, int certIndex) throws Exception {
        SignerInfo[] certificates = SignatureHelper.parseSigners(signerInfo);
        for (int i = 0; i < certificates.length; i++) {
            SignerInfo certificate = certificates[i];

            ReportableElement referenceElement = new ReportableElement();
            referenceElement.setUri(new URI(Integer.toString(i)));
            referenceElement.setFormat(XmlDefaults.defaultFormat());
            String isoDate = SignerInfoHelper.getSigningTime(certificate);
            if (isoDate == null) {
                throw new Exception(MessageManagerLib.getMessage(messageKeys[69]));
            }

            referenceElement.addTransform(new TransformElement(messageKeys[38]));

            // No timestamp collection is built on this path, so the data element always receives
            // null for it.
            ErrorList dataElement = buildDataElement(null, signerContext.getOptions().getDataConfig(), isoDate);
            KeyInfoWrapper info = new KeyInfoWrapper();
            info.setContent(dataElement);
            referenceElement.setKeyInfo(info);

            // External content takes its location from the certificate config; embedded content
            // instead takes it from the target at certIndex.
            if (SignerInfoHelper.hasExternalContent(certificate)) {
                CertificateConfig certConfig = signerContext.getOptions().getCertificateConfig();
                if (certConfig != null && certConfig.getMode() != 0) {
                    ReferenceList referenceList = new ReferenceList();
                    if (certConfig.getMode() == 1) {
                        SignatureAlgorithmInfo content = new SignatureAlgorithmInfo();
                        content.setValue("");
                        referenceList.setAlgorithm(content);
                    } else {
                        ContentUri contentUri = new ContentUri();
                        String adapter = PathUtils.resolveBase(certConfig.getLocation());

                        String signature = SignerInfoHelper.getContentFileName(certificate);
                        // Going through File and toASCIIString yields an absolute file URI with
                        // non-ASCII characters percent-encoded, resolved against the working
                        // directory if the base is relative.
                        String nextLoc = new File(adapter + signature).toURI().toASCIIString();

                        contentUri.setValue(nextLoc);
                        referenceList.setContentUri(contentUri);
                    }
                    referenceElement.setReferenceList(referenceList);
                }
            } else {
                ElementReport report = new ElementReport();
                ReferenceTarget target = signerContext.getTargets()[certIndex];
                // A target with an algorithm gets an empty algorithm value in the report;
                // otherwise the target must have a content URI, or getUri fails with a
                // NullPointerException.
                if (target.getAlgorithm() != null) {
                    SignatureAlgorithmInfo algorithmInfo = new SignatureAlgorithmInfo();
                    algorithmInfo.setValue("");
                    report.setAlgorithm(algorithmInfo);
                } else {
                    ContentUri contentUri = new ContentUri();
                    // The content file name from the signer is resolved in the same directory as
                    // the target's own content.
                    String adapter = PathUtils.resolveDirectory(target.getContentUri().getUri());
                    String signature = SignerInfoHelper.getContentFileName(certificate);
                    String nextLoc = new File(adapter + signature).toURI().toASCIIString();
                    contentUri.setValue(nextLoc);
                    report.setContentUri(contentUri);
                }
                referenceElement.setReport(report);
            }

            signatureContainer.getElements().add(referenceElement);
        }
    }
}
