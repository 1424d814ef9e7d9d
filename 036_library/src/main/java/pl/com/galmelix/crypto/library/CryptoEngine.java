/*
 * Builds report elements for the signatures in a piece of content and appends them to a signature
 * container. addSignatureEntries normalizes XML bytes and parses them into signature files. For
 * each one it gathers time-stamp items for its references and, for archival forms, time-stamp
 * response entries for archive references. It then attaches an error list and, for detached
 * signatures, an output reference list chosen by the certificate configuration.
 * addReferenceEntries walks the names found under a content URI and builds one numbered element
 * per SignerInfo entry in a similar way, and both methods read a ConfigFlags flag once at entry.
 */
package pl.com.galmelix.crypto.library;

import org.mozilla.jss.pkcs7.SignerInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import pl.com.galmelix.core.AlgorithmNames;
import pl.com.galmelix.crypto.common.utils.ContentScanner;
import pl.com.galmelix.crypto.common.utils.PathUtils;
import pl.com.galmelix.crypto.common.utils.ReferenceUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.WrappedSource;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlConfig;
import pl.com.galmelix.xml.XmlNormalizer;
import pl.com.galmelix.xml.model.SignatureAlgorithmInfo;
import pl.com.galmelix.xml.model.CertificateConfig;
import pl.com.galmelix.xml.model.TransformElement;
import pl.com.galmelix.xml.model.SignerContext;
import pl.com.galmelix.xml.model.ReportableElement;
import pl.com.galmelix.xml.model.ErrorList;
import pl.com.galmelix.xml.model.KeyInfoWrapper;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.ContentUri;
import pl.com.galmelix.xml.model.ReferenceCollection;
import pl.com.galmelix.xml.model.ReferenceEntry;
import pl.com.galmelix.xml.model.ReferenceItem;
import pl.com.galmelix.xml.model.ReferenceList;
import pl.com.galmelix.xml.signature.SignatureFile;
import pl.com.galmelix.xml.util.SignatureNaming;

public class CryptoEngine {

    /**
     * Static string table read by position; the shown code uses entries 21, 33 and 56.
     */
    private static final String[] messageKeys;

    private pl.com.galmelix.crypto.settings.Settings settings;
    private boolean enabled;
    private boolean includeTsl;

    /**
     * Produces one ReportableElement per parsed signature, in parse order, and appends each to the
     * container's element list once its references, error list and optional reference list are
     * set.
     */
    private void addSignatureEntries(SignerContext signerContext, SignatureContainer signatureContainer, byte[] content, int mode) throws Exception {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Read once; it decides whether references are turned into time stamps, whether
            // archive references are scanned unconditionally, and whether the detached handling
            // and container insertion run.
            boolean active = ConfigFlags.isEnabled();
            // Normalization writes into the buffer, and its boolean result is passed to
            // parseSignatures together with the normalized bytes.
            boolean transform = XmlNormalizer.normalize(new ByteArrayInputStream(content), byteArrayOutputStream);
            SignatureFile[] signatureFiles = SignatureHelper.parseSignatures(byteArrayOutputStream.toByteArray(), transform);
            int signatureIndex = 0;
            while (signatureIndex < signatureFiles.length) {
                SignatureFile signatureFile = signatureFiles[signatureIndex];
                ReportableElement reportableElement = new ReportableElement();
                reportableElement.setUri(new URI(signatureFile.getUri()));
                reportableElement.setConfig(XmlConfig.getDefault());
                // The signature's own id seeds currentId; signatureId takes whatever currentId
                // holds on each pass into the collect block and is the name later given to
                // createErrorList.
                String currentId = SignatureNaming.getSignatureId(signatureFile);
                String signatureId;
                ReferenceCollection referenceCollection;
                // In the normal path this labelled block runs once and leaves by the break after
                // setting references; continue collect restarts it with signatureId set to the
                // reference URI just read and referenceCollection reset to null.
                collect:
                while (true) {
                    signatureId = currentId;
                    referenceCollection = null;
                    // only XAdES and enveloped signatures list their references
                    if (active && !signatureFile.getProperties().isXAdES() && !signatureFile.getProperties().isEnveloped()) {
                        // Leaving here sets no references on the element, so createErrorList
                        // receives a null collection.
                        break;
                    }
                    String[] referenceUris = ReferenceUtils.getReferenceUris(signatureFile);
                    // Each reference URI yields one time-stamp item; the collection is created
                    // lazily, so a signature with no reference URIs keeps null rather than an
                    // empty collection.
                    for (int refIndex = 0; refIndex < referenceUris.length; refIndex++) {
                        WrappedSource source = ReferenceUtils.toWrapper(ReferenceUtils.getReferencedData(signatureFile, referenceUris[refIndex]));
                        currentId = referenceUris[refIndex];
                        if (!active) {
                            continue collect;
                        }
                        ReferenceItem referenceItem;
                        // A null URI string is passed on as a null URI, because the URI
                        // constructor throws on null input.
                        if (currentId != null) {
                            referenceItem = createTimeStamp(source, new URI(referenceUris[refIndex]));
                        } else {
                            referenceItem = createTimeStamp(source, null);
                        }
                        if (referenceCollection == null) {
                            referenceCollection = new ReferenceCollection();
                        }
                        referenceCollection.getItems().add(referenceItem);
                    }
                    // With the flag on, archive references are scanned only for archival-form
                    // signatures; with it off this block is always entered.
                    if (!active || signatureFile.getProperties().isArchivalForm()) {
                        String[] archiveUris = ReferenceUtils.getArchiveReferenceUris(signatureFile);
                        for (int archiveIndex = 0; archiveIndex < archiveUris.length; archiveIndex++) {
                            WrappedSource source = ReferenceUtils.toWrapper(ReferenceUtils.getArchiveReferencedData(signatureFile, archiveUris[archiveIndex]));
                            currentId = archiveUris[archiveIndex];
                            if (!active) {
                                continue collect;
                            }
                            ReferenceEntry referenceEntry;
                            if (currentId != null) {
                                referenceEntry = createTimeStampResponse(source, new URI(archiveUris[archiveIndex]));
                            } else {
                                referenceEntry = createTimeStampResponse(source, null);
                            }
                            if (referenceCollection == null) {
                                referenceCollection = new ReferenceCollection();
                            }
                            // Archive results go through addEntry while reference results are
                            // added to getItems(), so the two kinds reach the collection through
                            // separate calls.
                            referenceCollection.addEntry(referenceEntry);
                        }
                    }
                    reportableElement.setReferences(referenceCollection);
                    break;
                }
                reportableElement.setSignatureFormat(signatureFile.getProperties().getSignatureFormat());
                ErrorList errorList = createErrorList(referenceCollection, signerContext.getOptions().getSignatureSettings(), signatureId);
                KeyInfoWrapper keyInfoWrapper = new KeyInfoWrapper();
                keyInfoWrapper.setErrorList(errorList);
                reportableElement.setKeyInfo(keyInfoWrapper);
                boolean isDetached = SignatureNaming.isDetached(signatureFile);
                // With the flag off the method returns here, so the element built for the current
                // signature is not added and later signatures are not processed.
                if (!active) {
                    return;
                }
                if (isDetached) {
                    CertificateConfig certificateConfig = signerContext.getOptions().getCertificateConfig();
                    // A missing configuration or mode 0 adds no reference list; mode 1 records
                    // algorithm info with an empty value, and any other mode records an output
                    // location.
                    if (certificateConfig != null && certificateConfig.getMode() != 0) {
                        ReferenceList referenceList = new ReferenceList();
                        if (certificateConfig.getMode() == 1) {
                            SignatureAlgorithmInfo signatureAlgorithmInfo = new SignatureAlgorithmInfo();
                            signatureAlgorithmInfo.setValue("");
                            referenceList.setAlgorithmInfo(signatureAlgorithmInfo);
                        } else {
                            ContentUri contentUri = new ContentUri();
                            String location = certificateConfig.getLocation();
                            URI uri = new URI(location);
                            // Only locations whose scheme passes this test are treated as local
                            // paths that may need a file name appended; any other location is
                            // stored as configured.
                            if (uri.getScheme() == "" || uri.getScheme().equalsIgnoreCase(messageKeys[33])) {
                                File file = new File(uri.getPath());
                                // a directory target gets a file name appended to it
                                if (file.exists() && file.isDirectory()) {
                                    String fileName = "";
                                    if (signatureContainer.getDescriptor().getContentUri() != null
                                            && signatureContainer.getDescriptor().getContentUri().getValue() != "") {
                                        fileName = PathUtils.baseName(signatureContainer.getDescriptor().getContentUri().getValue());
                                    }
                                    // For a directory location and a content base name doc.xml:
                                    // with two signatures each value is the separator-terminated
                                    // location, then doc.xml, then that signature's name from
                                    // SignatureNaming.getFileName; with one signature it is just
                                    // the location plus doc.xml; with one signature and an empty
                                    // base name only the signature's file name is appended.
                                    if (signatureFiles.length > 1 || (signatureFiles.length == 1 && fileName == "")) {
                                        location = PathUtils.withSeparator(location) + fileName + SignatureNaming.getFileName(signatureFile);
                                    } else {
                                        location = PathUtils.withSeparator(location) + fileName;
                                    }
                                }
                            }
                            contentUri.setValue(location);
                            referenceList.setContentUri(contentUri);
                        }
                        reportableElement.setReferenceList(referenceList);
                    }
                }
                signatureContainer.getElements().add(reportableElement);
                // The index advances only after the element is added, so a return inside the loop
                // leaves the remaining signatures unvisited.
                signatureIndex++;
            }
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds one element per SignerInfo entry listed under each name, numbering entries from 1
     * within each name, so the URIs read name#1, name#2 and so on, restarting at 1 for the next
     * name.
     */
    private void addReferenceEntries(SignerContext signerContext, SignatureContainer signatureContainer, ContentUri contentUri, int mode) throws Exception {
        try {
            // When set, the method returns at the first entry it meets, before any time stamp is
            // created or element added.
            boolean disabled = ConfigFlags.isDisabled();
            Iterator iterator = ContentScanner.listNames(contentUri.getValue()).iterator();
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                List listEntries = ContentScanner.listEntries(contentUri.getValue(), name);
                int entryNumber = 1;
                Iterator entries = listEntries.iterator();
                while (entries.hasNext()) {
                    SignerInfo contentResolver = (SignerInfo) entries.next();
                    ReportableElement entry = new ReportableElement();
                    entry.setUri(new URI(name + "#" + entryNumber));
                    entry.setConfig(XmlConfig.getDefault());
                    // The algorithm name takes the place of a signature id as the name passed to
                    // createErrorList.
                    String signingAlgorithmName = AlgorithmNames.getName(contentResolver);
                    ReferenceCollection referenceCollection = null;
                    // Reference URIs here are always passed to the URI constructor, with no null
                    // branch as in the signature path.
                    String[] referencedElements = ReferenceUtils.getContentReferenceUris(contentResolver);
                    if (disabled) {
                        return;
                    }
                    for (int refIndex = 0; refIndex < referencedElements.length; refIndex++) {
                        ReferenceItem timeStampItem = createTimeStamp(ReferenceUtils.toWrapper(ReferenceUtils.getContentReferencedData(contentResolver, referencedElements[refIndex])), new URI(referencedElements[refIndex]));
                        if (referenceCollection == null) {
                            referenceCollection = new ReferenceCollection();
                        }
                        referenceCollection.getItems().add(timeStampItem);
                    }
                    // The transform is chosen by whether at least one reference produced a
                    // time-stamp item.
                    if (referenceCollection != null) {
                        entry.setTransform(new TransformElement(messageKeys[21]));
                    } else {
                        entry.setTransform(new TransformElement(messageKeys[56]));
                    }
                    entry.setReferences(referenceCollection);
                    KeyInfoWrapper keyInfoWrapper = new KeyInfoWrapper();
                    keyInfoWrapper.setErrorList(createErrorList(referenceCollection, signerContext.getOptions().getSignatureSettings(), signingAlgorithmName));
                    entry.setKeyInfo(keyInfoWrapper);
                    CertificateConfig certificateConfig = signerContext.getOptions().getCertificateConfig();
                    if (certificateConfig != null && certificateConfig.getMode() != 0) {
                        ReferenceList referenceList = new ReferenceList();
                        if (certificateConfig.getMode() == 1) {
                            SignatureAlgorithmInfo signatureAlgorithmInfo = new SignatureAlgorithmInfo();
                            signatureAlgorithmInfo.setValue("");
                            referenceList.setAlgorithmInfo(signatureAlgorithmInfo);
                        } else {
                            ContentUri outputUri = new ContentUri();
                            // Unlike the signature path, this branch makes no directory check and
                            // appends no per-entry name, so every entry built under this mode gets
                            // the same location plus the container content's base name.
                            String location = PathUtils.withSeparator(certificateConfig.getLocation());
                            outputUri.setValue(location + PathUtils.baseName(signatureContainer.getDescriptor().getContentUri().getValue()));
                            referenceList.setContentUri(outputUri);
                        }
                        entry.setReferenceList(referenceList);
                    }
                    // Incrementing before the add only affects the next entry's URI; the current
                    // entry already holds its number.
                    entryNumber++;
                    signatureContainer.getElements().add(entry);
                }
                // Reached with the flag set only for a name that has no entries, because any entry
                // returns earlier; it stops the scan of further names.
                if (disabled) {
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Every throwable from the scan or the element building leaves through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

}
