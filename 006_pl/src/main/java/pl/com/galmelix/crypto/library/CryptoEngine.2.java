package pl.com.galmelix.crypto.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import pl.com.galmelix.crypto.common.utils.CertUtils;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.StringUtils;
import pl.com.galmelix.crypto.library.wrappers.EncodedCert;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.support.SignatureUtils;
import pl.com.galmelix.xml.XmlDefaults;
import pl.com.galmelix.xml.XmlPreprocessor;
import pl.com.galmelix.xml.helper.XmlHelper;
import pl.com.galmelix.xml.model.ContentList;
import pl.com.galmelix.xml.model.ContentValue;
import pl.com.galmelix.xml.model.CertOptions;
import pl.com.galmelix.xml.model.DocumentReference;
import pl.com.galmelix.xml.model.EntryList;
import pl.com.galmelix.xml.model.KeyReference;
import pl.com.galmelix.xml.model.Reference;
import pl.com.galmelix.xml.model.ReferenceList;
import pl.com.galmelix.xml.model.SigningContext;
import pl.com.galmelix.xml.model.SignatureInfo2;
import pl.com.galmelix.xml.model.SignatureInfo3;
import pl.com.galmelix.xml.model.SourceName;
import pl.com.galmelix.xml.model.StringElement;
import pl.com.galmelix.xml.signature.SignatureData;

public class CryptoEngine
{
    final static private String[] messageKeys;

    private boolean strictMode         = false;

    private boolean allowExpired = false;

    @SuppressWarnings("unused")
    private Settings settings;

    /**
     * Adds a document reference to the entry list for every signature found in the given content.
     */
    private void addSignatureEntries2(SigningContext signingContext, EntryList entryList, byte[] detachedContent,
            int detachedFilesStartNo) throws Exception
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        boolean signed = XmlPreprocessor.process(new ByteArrayInputStream(detachedContent), buffer);

        // The flag from XmlPreprocessor.process tells the parser whether the preprocessed bytes
        // held a signature; the buffer must be fully written before it is read here.
        SignatureData[] signatures = SignatureHelper.parseSignatures(buffer.toByteArray(), signed);

        for(SignatureData sig: signatures)
        {
            DocumentReference ref = new DocumentReference();
            ref.setUri(new URI(sig.getUri()));
            ref.setDefaults(XmlDefaults.get());

            String sigValueId = XmlHelper.getSignatureId(sig);

            // Stays null unless at least one certificate or archive reference is added;
            // convertResponse and setReferences then receive null rather than an empty list.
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
                    if(theOneId == null)
                    {
                        theOne = buildSignatureProps(cert, null);
                    } else {
                        theOne = buildSignatureProps(cert, new URI(certificateReferenceUris[i]));
                    }

                    if(signatureReferences == null) signatureReferences = new ReferenceList();
                    signatureReferences.getReferences().add(theOne);
                }

                // Archive object references are only collected for archival-form signatures, and
                // go into the same ReferenceList as the certificate references.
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

                ref.setReferences(signatureReferences);
            }

            ref.setSignatureFormat(sig.getProperties().getSignatureFormat());

            // Built for every signature, including non-XAdES, non-enveloped ones, where
            // signatureReferences is still null.
            SignatureInfo2 sigInfo = convertResponse(signatureReferences, signingContext.getParameters().getPolicy(), sigValueId);

            SignatureInfo3 signatureInfo3 = new SignatureInfo3();
            signatureInfo3.setSignatureInfo(sigInfo);
            ref.setSignatureInfo(signatureInfo3);

            // Content options apply only to detached signatures; mode 0 or absent options leave
            // the entry without contents.
            if(XmlHelper.isDetached(sig))
            {
                CertOptions certificateOptions = signingContext.getParameters().getCertOptions();
                if(certificateOptions != null)
                {
                    if(certificateOptions.getMode() != 0)
                    {
                        ContentList contentList = new ContentList();
                        // Mode 1 records an empty source name; every other non-zero mode records a
                        // file path taken from the options.
                        if(certificateOptions.getMode() == 1)
                        {
                            SourceName sourceName = new SourceName();
                            sourceName.setValue("");
                            contentList.setSourceName(sourceName);
                        } else {
                            ContentValue contentValue = new ContentValue();

                            String filename = certificateOptions.getPath();
                            URI fileUri = new URI(filename);

                            // A path with no scheme, or with the scheme held in messageKeys[34],
                            // is treated as a local file path.
                            if(fileUri.getScheme() == "" || fileUri.getScheme().equalsIgnoreCase(messageKeys[34]))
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

                                    // With several signatures, or no usable content id, the
                                    // per-signature suffix is appended so the names differ; a
                                    // single signature with a content id uses the id alone.
                                    if(signatures.length > 1 || contentIdAdditionalInfo == "")
                                    {
                                        filename = StringUtils.toDirectoryPath(filename) + contentIdAdditionalInfo + XmlHelper.getFileSuffix(sig);
                                    } else {
                                        filename = StringUtils.toDirectoryPath(filename) + contentIdAdditionalInfo;
                                    }

                                }
                            }
                            contentValue.setValue(filename);
                            contentList.setContentValue(contentValue);
                        }
                        ref.setContents(contentList);
                    }
                }
            }

            // One entry is added per parsed signature, in parser order, whether or not references
            // were found.
            entryList.getEntries().add(ref);
        }
    }

    /**
     * Adds a document reference to the entry list for every signed object of every file listed in the given content value.
     */
    private void addDocumentReferences(SigningContext signingContext, EntryList entryList, ContentValue previousContentValue, int contentIncrement) throws Exception
    {
        List<String> fileNames = FileUtils.listFileNames(previousContentValue.getValue());
        for(Iterator<String> it2 = fileNames.iterator(); it2.hasNext();)
        {
            String originalFilename = it2.next();
            List<org.mozilla.jss.pkcs7.SignerInfo> signedCerts = FileUtils.readSignedObjects(previousContentValue.getValue(), originalFilename);
            // Numbers signed objects from 1 within each file, so the second object of "a.xml" gets
            // the URI "a.xml#2"; the counter restarts for each file.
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

                // Each signer certificate URI is parsed directly, so a null or malformed URI here
                // throws instead of producing a reference without a URI.
                for(int j = 0; j < certRefs.length; j++)
                {
                    EncodedCert c = CertUtils.toEncodedCert(CertUtils.getSignerCertificate(signedCert, certRefs[j]));
                    Reference r = buildSignatureProps(c, new URI(certRefs[j]));
                    if(signatureReferences == null) signatureReferences = new ReferenceList();
                    signatureReferences.getReferences().add(r);
                }

                // The label shows whether any signer certificate was found: messageKeys[66] if so,
                // messageKeys[64] if none.
                if(signatureReferences != null)
                {
                    ref.setLabel(new StringElement(messageKeys[66]));
                } else {
                    ref.setLabel(new StringElement(messageKeys[64]));
                }

                ref.setReferences(signatureReferences);

                SignatureInfo2 sigInfo = convertResponse(signatureReferences, signingContext.getParameters().getPolicy(), idString);

                SignatureInfo3 signatureInfo3 = new SignatureInfo3();

                signatureInfo3.setSignatureInfo(sigInfo);
                ref.setSignatureInfo(signatureInfo3);

                // Same content options as for detached signatures, except mode 2 and above always
                // build the name from the directory path plus the header's content id, with no
                // suffix, so all objects share one target name.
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
                            // The header's content value must be present here; unlike the detached
                            // case there is no check for a null or empty value.
                            filename = StringUtils.toDirectoryPath(filename) + StringUtils.toFileName(entryList.getHeader().getContentValue().getValue());

                            contentValue.setValue(filename);
                            contentList.setContentValue(contentValue);
                        }
                        ref.setContents(contentList);
                    }
                }
                entryList.getEntries().add(ref);
                // Incremented after the entry is added, so the URI fragments follow the order
                // readSignedObjects returns.
                ++i;
            }
        }
    }
}
