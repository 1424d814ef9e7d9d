/*
 * Turns the signatures found in signed content into DocumentReference entries and appends them to
 * a caller-supplied EntryList, one entry per signature or signer. Each private method handles one
 * input shape: named signature entries read from a container, signers of an EncodedData payload,
 * signers of a raw byte array, XML signatures parsed after preprocessing, and signed objects of
 * files listed under a content value. They share one path: set a URI and defaults, gather
 * certificate references into a ReferenceList created on first use, pick a format or label, wrap
 * the convertResponse result in a SignatureInfo3, then attach content information chosen by the
 * certificate options mode. Mode 0 or absent options add nothing, mode 1 adds an empty source
 * name, and other modes add a path.
 */
package pl.com.galmelix.crypto.library;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;
import pl.com.galmelix.crypto.common.utils.CertUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.SignatureEntry;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.StringUtils;
import pl.com.galmelix.crypto.common.utils.io.ManifestReader;
import pl.com.galmelix.crypto.library.message.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.EncodedCert;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.encoding.EncodedData;
import pl.com.galmelix.signing.SignatureUtils;
import pl.com.galmelix.xml.XmlDefaults;
import pl.com.galmelix.xml.model.CertOptions;
import pl.com.galmelix.xml.model.ContentItem;
import pl.com.galmelix.xml.model.ContentList;
import pl.com.galmelix.xml.model.ContentValue;
import pl.com.galmelix.xml.model.DocumentReference;
import pl.com.galmelix.xml.model.EntryList;
import pl.com.galmelix.xml.model.KeyReference;
import pl.com.galmelix.xml.model.Reference;
import pl.com.galmelix.xml.model.ReferenceList;
import pl.com.galmelix.xml.model.SignatureInfo2;
import pl.com.galmelix.xml.model.SignatureInfo3;
import pl.com.galmelix.xml.model.SigningContext;
import pl.com.galmelix.xml.model.SourceName;
import pl.com.galmelix.xml.model.StringElement;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.xml.XmlPreprocessor;
import pl.com.galmelix.xml.helper.XmlHelper;
import pl.com.galmelix.xml.signature.SignatureData;

public class CryptoEngine {
    /**
     * Strings picked by fixed index: charset names handed to URLEncoder, format and label texts
     * for references, a name suffix, a URI scheme to compare against, and the message key for the
     * missing-signing-time error.
     */
    private static final String[] messageKeys;

    private Settings settings;
    private boolean strictMode;
    private boolean encryptionEnabled;

    /**
     * Appends one DocumentReference per signature entry that SignatureHelper extracts from data,
     * describing the first signer only. objectIndex selects the context object whose content URI
     * names the content path when the certificate options mode is neither 0 nor 1. Any exception
     * from parsing, encoding or URI building stops the loop and propagates, and entries appended
     * before it stay in the response.
     */
    private void appendPadesEntries(SigningContext params,
                                    EntryList response,
                                    byte[] data,
                                    int objectIndex) throws Exception {
        LinkedHashMap files = SignatureHelper.getSignatureEntries(data);
        // The LinkedHashMap keeps insertion order, so entries reach the response in the order the
        // helper returned them.
        for (String uri : (Set<String>) files.keySet()) {
            SignatureEntry obj = (SignatureEntry) files.get(uri);
            org.mozilla.jss.pkcs7.SignerInfo[] certs = obj.getSigners();

            // entries without signers are skipped
            if (certs == null || certs.length == 0) continue;

            // Only the first signer is reported; any further signers in the array are ignored
            // here.
            org.mozilla.jss.pkcs7.SignerInfo signer = certs[0];
            String fn = obj.getSignatureType();

            DocumentReference dr = new DocumentReference();

            // The entry name is URL-encoded with the charset named at index 58 so that names with
            // characters not allowed in a URI still parse, e.g. "a b.pdf" becomes "a+b.pdf".
            String encodedUri = URLEncoder.encode(uri, messageKeys[58]);
            dr.setUri(new URI(encodedUri));
            dr.setDefaultValue(XmlDefaults.defaultValue());

            // signing time: from the signer, else the entry's own date, else the manifest
            String dt = SignatureUtils.getSigningTime(signer);
            String signDate = dt;
            // The manifest reader is opened on the whole data for every entry and closed by
            // try-with-resources, even when a lookup below throws.
            try (ManifestReader mr = new ManifestReader(data)) {
                if (signDate == null) {
                    // The entry's own date is looked up by the raw key the loop iterates, while
                    // the manifest fallback below looks up the URL-encoded name.
                    SignatureEntry entry = (SignatureEntry) files.get(uri);
                    if (entry != null &&
                            entry.getSigningDate() != null) {
                        signDate = DateUtils.format(
                                ((SignatureEntry) files.get(uri)).getSigningDate());
                    }
                }
                // Reached only when neither the signer nor the entry gave a date; if the manifest
                // has none either, signDate stays null and is passed on as null.
                if (signDate == null) {
                    Date mDate = mr.getDate(encodedUri);
                    if (mDate != null) {
                        signDate = DateUtils.format(mDate);
                    }
                }
            }

            // Created only when the first reference is found, so null here means the signer has no
            // reference ids and the entry no certificates; that null decides the format below.
            ReferenceList ext = null;
            String[] refIds = CertUtils.getReferenceIds(signer);
            if (refIds.length > 0) {
                for (int i = 0;i < refIds.length; i++) {
                    // Each reference id resolves to a certificate entry of the signer and also
                    // serves as that reference's URI, so ids must be valid URI text or new URI
                    // throws URISyntaxException.
                    Reference certRef = buildSignatureProps(
                            CertUtils.toWrapper(CertUtils.findEntry(signer, refIds[i])), new URI(refIds[i]));
                    if (ext == null) ext = new ReferenceList();
                    ext.getReferences().add(certRef);
                }
            }

            // Embedded certificates are added as key references after the signer references; their
            // names are URL-encoded with the charset at index 4, while the reference ids above are
            // used as they are.
            LinkedHashMap docs = obj.getCertificates();
            for (Object key : obj.getCertificates().keySet()) {
                String documentName = (String) key;
                byte[] cer = (byte[]) docs.get(documentName);
                EncodedCert cert = CertUtils.parseCertificate(cer);

                String newUri = URLEncoder.encode(documentName, messageKeys[4]);
                KeyReference keyRef = buildEncapsulatedProps(cert, new URI(newUri));
                if (ext == null) ext = new ReferenceList();
                ext.addKeyReference(keyRef);
            }

            // The format depends only on whether any reference was collected: index 88 when the
            // list exists, index 9 when it is null.
            if (ext != null) {
                dr.setFormat(new StringElement(messageKeys[88]));
            } else {
                dr.setFormat(new StringElement(messageKeys[9]));
            }

            // Being set afterwards, the PAdES-LTV format replaces whichever format was chosen
            // above; the comparison ignores case, and a null signature type would throw
            // NullPointerException here.
            if (fn.equalsIgnoreCase(SignatureType.PAdES_LTV.toString())) {
                dr.setFormat(new StringElement(messageKeys[75]));
            }

            dr.setReferences(ext);

            // The reference list, possibly null, the report options and the resolved signing date
            // go to convertResponse, whose result is wrapped in a SignatureInfo3 before being set
            // on the reference.
            SignatureInfo2 si = convertResponse(ext,
                    params.getOptions().getReportOptions(),
                    signDate);

            SignatureInfo3 si3 = new SignatureInfo3();
            si3.setSignatureInfo(si);
            dr.setSignatureInfo(si3);

            CertOptions co = params.getOptions().getCertOptions();
            if (co != null && co.getMode() != 0) {
                ContentList contentList = new ContentList();
                if (co.getMode() == 1) {
                    SourceName sn = new SourceName();
                    sn.setValue("");
                    contentList.setSourceName(sn);
                } else {
                    ContentValue cv = new ContentValue();
                    String dir = StringUtils.toDirectoryPath(co.getLocation());
                    // The path is the configured location as a directory plus either the base name
                    // of the context object's content URI followed by the suffix at index 53, or
                    // the reference identifier when that object has no content value. objectIndex
                    // must lie within params.getObjects() or this throws
                    // ArrayIndexOutOfBoundsException.
                    dir = dir + (params.getObjects()[objectIndex].getContentValue() != null ?
                            StringUtils.getBaseName(params.getObjects()[objectIndex].getContentValue().getUri()) + messageKeys[53] : dr.getIdentifier());

                    cv.setValue(dir);
                    contentList.setContentValue(cv);
                }
                dr.setContentList(contentList);
            }

            response.getEntries().add(dr);
        }
    }

    /**
     * Appends one DocumentReference per signer of the content wrapped in EncodedData, using the
     * signer's zero-based position as the URI, "0", "1" and so on. Unlike the named-entry variant,
     * every signer is reported, the signing time comes only from the signer and may stay null, and
     * embedded certificates are not added.
     */
    private void appendIndexedEntries(SigningContext params,
                                      EntryList response,
                                      byte[] data,
                                      int objectIndex) throws Exception {
        EncodedData ed = new EncodedData(data);
        // Declared outside the loop but assigned from each signer before use, so no date carries
        // over from one signer to the next.
        String dt = null;
        // An empty signer array appends nothing to the response.
        org.mozilla.jss.pkcs7.SignerInfo[] certs = SignatureHelper.getSigners(ed.getContent());
        for (int i = 0;i < certs.length; i++) {
            DocumentReference dr = new DocumentReference();
            dr.setUri(new URI(Integer.toString(i)));
            dr.setDefaultValue(XmlDefaults.defaultValue());
            dt = SignatureUtils.getSigningTime(certs[i]);
            ReferenceList ext = null;
            // Signer references are gathered exactly as for named entries: each id locates a
            // certificate entry and becomes the reference URI.
            String[] refIds = CertUtils.getReferenceIds(certs[i]);
            if (refIds.length > 0) {
                for (int j = 0;j < refIds.length; j++) {
                    Reference certRef = buildSignatureProps(
                            CertUtils.toWrapper(CertUtils.findEntry(certs[i], refIds[j])), new URI(refIds[j]));
                    if (ext == null) ext = new ReferenceList();
                    ext.getReferences().add(certRef);
                }
            }

            // Formats here come from indexes 68 and 5, not the 88 and 9 used for named entries.
            if (ext != null) {
                dr.setFormat(new StringElement(messageKeys[68]));
            } else {
                dr.setFormat(new StringElement(messageKeys[5]));
            }
            dr.setReferences(ext);

            SignatureInfo2 si = convertResponse(ext,
                    params.getOptions().getReportOptions(),
                    dt);

            SignatureInfo3 si3 = new SignatureInfo3();
            si3.setSignatureInfo(si);
            dr.setSignatureInfo(si3);

            CertOptions co = params.getOptions().getCertOptions();
            if (co != null && co.getMode() != 0) {
                ContentList contentList = new ContentList();
                if (co.getMode() == 1) {
                    SourceName sn = new SourceName();
                    sn.setValue("");
                    contentList.setSourceName(sn);
                } else {
                    ContentValue cv = new ContentValue();
                    String dir = StringUtils.toDirectoryPath(co.getLocation());
                    // The configured directory followed by the file name stored in the
                    // EncodedData; every signer of this data gets the same value.
                    cv.setValue(dir + ed.getFileName());
                    contentList.setContentValue(cv);
                }
                dr.setContentList(contentList);
            }
            response.getEntries().add(dr);
        }
    }

    /**
     * Appends one DocumentReference per signer found directly in data, with the zero-based
     * position as the URI. A signer without a signing time aborts the whole call with an exception
     * whose text is looked up by the key at index 12, and references already appended stay in the
     * response. Detached signers get content following the certificate options mode; attached ones
     * get a content item built from the context object at objectIndex.
     */
    private void appendFileEntries(SigningContext params,
                                   EntryList response,
                                   byte[] data,
                                   int objectIndex) throws Exception {
        String dt = null;
        org.mozilla.jss.pkcs7.SignerInfo[] certs = SignatureHelper.getSigners(data);
        for (int i = 0;i < certs.length; i++) {
            DocumentReference dr = new DocumentReference();
            dr.setUri(new URI(""+i));
            dr.setDefaultValue(XmlDefaults.defaultValue());
            dt = SignatureUtils.getSigningTime(certs[i]);
            if (dt != null) {
                dr.setFormat(new StringElement(messageKeys[48]));
            } else {
                throw new Exception(MessageManagerLib.getMessage(messageKeys[12]));
            }

            // No certificate references are gathered in this method, so convertResponse always
            // receives a null list.
            SignatureInfo2 si = convertResponse(null,
                    params.getOptions().getReportOptions(),
                    dt);

            SignatureInfo3 si3 = new SignatureInfo3();
            si3.setSignatureInfo(si);
            dr.setSignatureInfo(si3);
            if (SignatureUtils.isDetached(certs[i])) {
                CertOptions co = params.getOptions().getCertOptions();
                if (co != null && co.getMode() != 0) {
                    ContentList contentList = new ContentList();
                    if (co.getMode() == 1) {
                        SourceName sn = new SourceName();
                        sn.setValue("");
                        contentList.setSourceName(sn);
                    } else {
                        ContentValue cv = new ContentValue();
                        String dir = StringUtils.toDirectoryPath(co.getLocation());
                        dir += SignatureUtils.getFileName(certs[i]);
                        // File.toURI resolves the combined path against the working directory when
                        // it is relative and yields a file URI, e.g. /out/doc.xml becomes
                        // file:/out/doc.xml; toASCIIString escapes non-ASCII characters.
                        cv.setValue(new File(dir).toURI().toASCIIString());
                        contentList.setContentValue(cv);
                    }
                    dr.setContentList(contentList);
                }
            } else {
                // Attached signers get a content item instead of a content list, and the
                // certificate options are not consulted.
                ContentItem contentItem = new ContentItem();
                SourceName sn = params.getObjects()[objectIndex].getSourceName();
                if (sn != null) {
                    // When the context object carries a source name, the item gets a new
                    // SourceName with an empty value instead of the object's own.
                    sn = new SourceName();
                    sn.setValue("");
                    contentItem.setSourceName(sn);
                } else {
                    ContentValue cv = new ContentValue();
                    // The parent path of the context object's content URI plus the signer's file
                    // name; that object must then have a content value or getUri throws
                    // NullPointerException.
                    String dir = StringUtils.getParentPath(params.getObjects()[objectIndex].getContentValue().getUri());
                    dir += SignatureUtils.getFileName(certs[i]);
                    cv.setValue(new File(dir).toURI().toASCIIString());
                    contentItem.setContentValue(cv);
                }

                dr.setContentItem(contentItem);
            }
            response.getEntries().add(dr);
        }
    }



    private boolean allowExpired = false;

    /**
     * Adds a document reference to the entry list for every signature found in the given content.
     */
    private void addSignatureEntries2(SigningContext signingContext, EntryList entryList, byte[] detachedContent,
            int detachedFilesStartNo) throws Exception
    {
        // The content runs through XmlPreprocessor into a buffer, and its boolean result goes to
        // the parser together with the processed bytes.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        boolean signed = XmlPreprocessor.process(new ByteArrayInputStream(detachedContent), buffer);

        SignatureData[] signatures = SignatureHelper.parseSignatures(buffer.toByteArray(), signed);

        for(SignatureData sig: signatures)
        {
            DocumentReference ref = new DocumentReference();
            ref.setUri(new URI(sig.getUri()));
            ref.setDefaults(XmlDefaults.get());

            // The signature id is what this method passes to convertResponse where the other
            // methods pass a signing date.
            String sigValueId = XmlHelper.getSignatureId(sig);

            ReferenceList signatureReferences = null;

            // only XAdES and enveloped signatures get their references listed
            if(sig.getProperties().isXAdES() || sig.getProperties().isEnveloped())
            {
                String[] certificateReferenceUris = CertUtils.getCertificateUris(sig);

                for(int i = 0; i < certificateReferenceUris.length; i++)
                {
                    String theOneId = certificateReferenceUris[i];
                    EncodedCert cert = CertUtils.toEncodedCert(CertUtils.getCertificate(sig, theOneId));

                    Reference theOne;
                    // A certificate URI may be null; the reference is then built with a null URI
                    // rather than calling new URI on it.
                    if(theOneId == null)
                    {
                        theOne = buildSignatureProps(cert, null);
                    } else {
                        theOne = buildSignatureProps(cert, new URI(certificateReferenceUris[i]));
                    }

                    if(signatureReferences == null) signatureReferences = new ReferenceList();
                    signatureReferences.getReferences().add(theOne);
                }

                // Archive objects are collected only for archival-form signatures inside this
                // branch, added as archive references after the certificate references.
                if(sig.getProperties().isArchivalForm())
                {
                    String[] encapsulatedObjectReferenceUris = CertUtils.getArchiveObjectUris(sig);

                    for(int i = 0; i < encapsulatedObjectReferenceUris.length; i++)
                    {
                        String theOneAdId = encapsulatedObjectReferenceUris[i];
                        EncodedCert cert = CertUtils.toEncodedCert(CertUtils.getArchiveObject(sig, theOneAdId));

                        KeyReference theAdOne;

                        if(theOneAdId == null)
                        {
                            theAdOne = buildEncapsulatedProps(cert, null);
                        } else {
                            theAdOne = buildEncapsulatedProps(cert, new URI(encapsulatedObjectReferenceUris[i]));
                        }

                        if(signatureReferences == null) signatureReferences = new ReferenceList();
                        signatureReferences.addArchiveReference(theAdOne);
                    }
                }

                // Set only in this branch; other signatures keep no reference list, and
                // convertResponse then receives null.
                ref.setReferences(signatureReferences);
            }

            // The format comes from the parsed signature properties, not from the string table.
            ref.setSignatureFormat(sig.getProperties().getSignatureFormat());

            // The policy from the context parameters is passed here, where the other methods pass
            // report options.
            SignatureInfo2 sigInfo = convertResponse(signatureReferences, signingContext.getParameters().getPolicy(), sigValueId);

            SignatureInfo3 signatureInfo3 = new SignatureInfo3();
            signatureInfo3.setSignatureInfo(sigInfo);
            ref.setSignatureInfo(signatureInfo3);

            // Content information is attached only to detached signatures.
            if(XmlHelper.isDetached(sig))
            {
                CertOptions certificateOptions = signingContext.getParameters().getCertOptions();
                if(certificateOptions != null)
                {
                    if(certificateOptions.getMode() != 0)
                    {
                        ContentList contentList = new ContentList();
                        if(certificateOptions.getMode() == 1)
                        {
                            SourceName sourceName = new SourceName();
                            sourceName.setValue("");
                            contentList.setSourceName(sourceName);
                        } else {
                            ContentValue contentValue = new ContentValue();

                            String filename = certificateOptions.getPath();
                            URI fileUri = new URI(filename);

                            // Only a path without a scheme, or with the scheme at index 34, is
                            // checked against the file system; any other URI is stored unchanged.
                            if(fileUri.getScheme() == null || fileUri.getScheme().equalsIgnoreCase(messageKeys[34]))
                            {
                                File  ff = new File(fileUri.getPath());

                                // a directory target gets a file name built from the content id
                                if(ff.exists() && ff.isDirectory())
                                {
                                    String contentIdAdditionalInfo;
                                    if(entryList.getHeader().getContentValue() == null || entryList.getHeader().getContentValue().getValue() == "")
                                    {
                                        contentIdAdditionalInfo = "";
                                    } else {
                                        contentIdAdditionalInfo = StringUtils.toFileName(entryList.getHeader().getContentValue().getValue());
                                    }

                                    // A suffix taken from the signature is appended when more than
                                    // one signature was parsed or no content id exists; a single
                                    // signature with an id uses the id alone, e.g. directory /out,
                                    // id doc and one signature give a path ending in doc.
                                    if(signatures.length > 1 || contentIdAdditionalInfo == "")
                                    {
                                        filename = StringUtils.toDirectoryPath(filename) + contentIdAdditionalInfo + XmlHelper.getFileSuffix(sig);
                                    } else {
                                        filename = StringUtils.toDirectoryPath(filename) + contentIdAdditionalInfo;
                                    }

                                }
                            }
                            // When the path is not an existing directory the configured path is
                            // stored as given.
                            contentValue.setValue(filename);
                            contentList.setContentValue(contentValue);
                        }
                        ref.setContents(contentList);
                    }
                }
            }

            entryList.getEntries().add(ref);
        }
    }

    /**
     * Adds a document reference to the entry list for every signed object of every file listed in the given content value.
     */
    private void addDocumentReferences(SigningContext signingContext, EntryList entryList, ContentValue previousContentValue, int contentIncrement) throws Exception
    {
        // Files are handled in listed order and signed objects within a file in the order they are
        // read.
        List<String> fileNames = FileUtils.listFileNames(previousContentValue.getValue());
        for(Iterator<String> it2 = fileNames.iterator(); it2.hasNext();)
        {
            String originalFilename = it2.next();
            List<org.mozilla.jss.pkcs7.SignerInfo> signedCerts = FileUtils.readSignedObjects(previousContentValue.getValue(), originalFilename);
            // The counter restarts at 1 for each file, so the second signer of doc.p7s gets the
            // URI doc.p7s#2; the file name is not encoded, so it must already be valid URI text.
            int i = 1;
            for(Iterator<org.mozilla.jss.pkcs7.SignerInfo> it = signedCerts.iterator(); it.hasNext();)
            {
                org.mozilla.jss.pkcs7.SignerInfo signedCert = it.next();
                DocumentReference ref = new DocumentReference();
                ref.setUri(new URI(originalFilename + "#" + i));
                ref.setDefaults(XmlDefaults.get());
                String idString = SignatureUtils.getId(signedCert);

                ReferenceList signatureReferences = null;

                String[] certRefs = CertUtils.getSignerCertificateUris(signedCert);

                for(int j = 0; j < certRefs.length; j++)
                {
                    EncodedCert c = CertUtils.toEncodedCert(CertUtils.getSignerCertificate(signedCert, certRefs[j]));
                    Reference r = buildSignatureProps(c, new URI(certRefs[j]));
                    if(signatureReferences == null) signatureReferences = new ReferenceList();
                    signatureReferences.getReferences().add(r);
                }

                if(signatureReferences != null)
                {
                    // Label chosen by whether any certificate reference was found: index 66 when
                    // the list exists, index 64 when it is null.
                    ref.setLabel(new StringElement(messageKeys[66]));
                } else {
                    ref.setLabel(new StringElement(messageKeys[64]));
                }

                ref.setReferences(signatureReferences);

                SignatureInfo2 sigInfo = convertResponse(signatureReferences, signingContext.getParameters().getPolicy(), idString);

                SignatureInfo3 signatureInfo3 = new SignatureInfo3();

                signatureInfo3.setSignatureInfo(sigInfo);
                ref.setSignatureInfo(signatureInfo3);

                CertOptions certificateOptions = signingContext.getParameters().getCertOptions();
                if(certificateOptions != null)
                {
                    if(certificateOptions.getMode() != 0)
                    {
                        ContentList contentList = new ContentList();
                        if(certificateOptions.getMode() == 1)
                        {
                            SourceName sourceName = new SourceName();
                            sourceName.setValue("");
                            contentList.setSourceName(sourceName);
                        } else {
                            ContentValue contentValue = new ContentValue();

                            String filename = certificateOptions.getPath();
                            // Every reference gets the same path: the configured directory plus
                            // the header's content value as a file name; the header must have a
                            // content value or this throws NullPointerException.
                            filename = StringUtils.toDirectoryPath(filename) + StringUtils.toFileName(entryList.getHeader().getContentValue().getValue());

                            contentValue.setValue(filename);
                            contentList.setContentValue(contentValue);
                        }
                        ref.setContents(contentList);
                    }
                }
                entryList.getEntries().add(ref);
                // Advanced only after the reference is appended, keeping positions one-based and
                // without gaps within a file.
                ++i;
            }
        }
    }
}
