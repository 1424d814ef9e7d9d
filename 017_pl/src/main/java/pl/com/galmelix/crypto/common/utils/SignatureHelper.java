package pl.com.galmelix.crypto.common.utils;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.util.Assert;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.util.AssertionException;
import org.mozilla.jss.pkcs7.Attribute;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.CommitmentTypeIndication;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.DigestLookup;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureFragment;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.smime.MissingDataException;
import pl.com.galmelix.smime.Pkcs7Container;
import pl.com.galmelix.timestamp.CmsHelper;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.signing.CryptoRequestBuilder;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.FileLocator;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlTransformer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.signature.GroupElement;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.signing.SignatureBuilder;
import pl.com.galmelix.xml.elements.ElementDef;
import pl.com.galmelix.xml.elements.QualifyingProperties;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.elements.SignedObject;
import pl.com.galmelix.xml.xades.SigningTime;
import pl.com.galmelix.xml.elements.XmlTemplate;

/**
 * Apart from detectSignatureType, all members are static helpers, and the class keeps no instance
 * fields, so any instance is interchangeable.
 */
public class SignatureHelper {

    /**
     * Texts looked up by slot number. They are used as exception and log messages, and as the
     * dotted object identifier strings that attribute types are compared against; each slot is
     * referenced directly by its number in the methods below.
     */
    private static final String[] stringTable;

    // The texts are kept XOR-masked and unmasked once when the class loads.
    static {
        // Each entry is unmasked character by character. Character i is XORed with one of five
        // masks chosen by i % 5, so the pattern repeats every five characters: for i = 7, 7 % 5 =
        // 2 picks the third mask, and i = 12 picks the same one.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int entry = 0; entry < encoded.length; entry++) {
            char[] chars = encoded[entry].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            // Interning makes equal table texts share one String instance, so reference comparison
            // by other code behaves like equals for these values.
            decoded[entry] = new String(chars).intern();
        }
        // The array is published only after every entry has been unmasked, so no static method can
        // observe a half-decoded table.
        stringTable = decoded;
    }

    /**
     * Builds the certificate chain for the given certificate through
     * CertificateUtils.getWrapperChain, looking issuers up in the local store; the third argument
     * is passed as null.
     */
    public static CertificateInfoWrapper[] getCertificates(CertificateInfoWrapper wrapper, LocalStore store)
            throws InvalidBERException, NoSuchFieldException, CryptoException {
        return CertificateUtils.getWrapperChain(wrapper, store, null);
    }

    /**
     * Returns the signed content of a wrapper as a ContentSource, or null when the chosen
     * reference is detached, the type carries no extractable content, or no XML signature matches
     * the wrapper's signatureElement. CMS types and ELS re-decode signer infos and take the
     * embedded content; S/MIME returns the exported data; XML types re-decode the signatures and
     * pick content by reference. A referenceId, when given, picks the reference by id in the XML
     * branch only; the other branches look at the first reference.
     */
    public static ContentSource getSignatureData(SignatureWrapper wrapper, String referenceId)
            throws InvalidBERException, TransportException, CryptoException, XmlException, URISyntaxException,
            SAXException, IOException, ProviderException, org.apache.xml.security.c14n.CanonicalizationException, DOMException,
            TransformerFactoryConfigurationError, TransformerException, NoSuchFieldException {
        // Read once per call; the branches below are written against this flag, and the comments
        // describe the flow taken when it is clear.
        boolean debug = FileUtils.debugFlag;
        // The wrapper must hold at least one reference, because the first one is taken
        // unconditionally and stands for the whole signature in the CMS, S/MIME and ELS branches.
        List referenceWrappers = wrapper.getReferenceWrappers();
        ReferenceWrapper firstReference = (ReferenceWrapper) referenceWrappers.get(0);
        boolean matches = wrapper.isPKCS7();
        if (!debug) {
            if (matches) {
                // For CMS types the signatureElement is the signer's position as a decimal string,
                // as buildCmsWrapper writes it, so "2" selects signerInfos[2]. A non-numeric
                // element throws NumberFormatException here.
                int index = Integer.valueOf(wrapper.getSignatureElement());
                SignatureWrapper signerSource = wrapper;
                SignerInfo[] signerInfos;
                if (!debug) {
                    // Signer infos are decoded again from the wrapper's file when it has one,
                    // otherwise from its in-memory buffer. readSignerInfos prints the failure and
                    // returns null when the file can't be read.
                    if (signerSource.getSignatureFile() != null) {
                        signerInfos = readSignerInfos(wrapper.getSignatureFile());
                        if (debug) {
                            signerSource = wrapper;
                            signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                        }
                    } else {
                        signerSource = wrapper;
                        signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                    }
                } else {
                    signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                }
                // A detached first reference means the signed data was not embedded in the CMS
                // structure, so there is nothing to hand back and null is returned.
                if (!firstReference.isDetached()) {
                    return CertificateUtils.getContentSource(signerInfos[index]);
                }
                return null;
            }
            // PDF signatures yield no content here and return null; getSignatureBytes reads their
            // signed revision instead.
            matches = wrapper.isPAdES();
        }
        if (!debug) {
            if (matches) {
                return null;
            }
            // S/MIME content is taken from the exported data that buildSmimeWrapper copied from
            // the container, not from the signer infos.
            matches = wrapper.isSMIME();
        }
        SignatureWrapper xmlSource;
        checkXml: {
            if (!debug) {
                if (matches) {
                    if (!firstReference.isDetached()) {
                        return new ContentSource(wrapper.getExportedData());
                    }
                    return null;
                }
                xmlSource = wrapper;
                if (debug) {
                    break checkXml;
                }
                // XAdES and plain XMLDSIG signatures both leave this block for the XML path below;
                // anything else is tested against ELS next.
                matches = xmlSource.isXAdES();
            }
            xmlSignature: {
                if (!matches) {
                    int xmldsig = wrapper.isXMLDSIG() ? 1 : 0;
                    if (!debug) {
                        if (xmldsig != 0) {
                            break xmlSignature;
                        }
                        // ELS signatures are CMS-encoded, so they reuse the signer-info lookup by
                        // numeric signatureElement; any other type ends with null.
                        xmldsig = wrapper.getSignatureType().equals(SignatureType.ELS) ? 1 : 0;
                    }
                    if (!debug) {
                        if (xmldsig == 0) {
                            return null;
                        }
                        xmldsig = Integer.valueOf(wrapper.getSignatureElement());
                    }
                    int index = xmldsig;
                    SignatureWrapper signerSource = wrapper;
                    SignerInfo[] signerInfos;
                    if (!debug) {
                        if (signerSource.getSignatureFile() != null) {
                            signerInfos = readSignerInfos(wrapper.getSignatureFile());
                            if (debug) {
                                signerSource = wrapper;
                                signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                            }
                        } else {
                            signerSource = wrapper;
                            signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                        }
                    } else {
                        signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                    }
                    if (!firstReference.isDetached()) {
                        // The ELS branch wraps the raw bytes from
                        // CertificateUtils.getContentBytes, whereas the PKCS7 branch asks
                        // CertificateUtils for a ContentSource directly.
                        return new ContentSource(CertificateUtils.getContentBytes(signerInfos[index]));
                    }
                    return null;
                }
            }
            xmlSource = wrapper;
        }
        // The XML is decoded again on every call: from the wrapper's file through
        // readXmlSignaturesChecked without discarding the copy, or from its buffer after
        // XmlTransformer.transformKeepingCopy, whose boolean result becomes the transformed flag
        // for decoding.
        URI signatureFile = xmlSource.getSignatureFile();
        XadesSignature[] signatures;
        decoded: {
            fromBuffer: {
                if (!debug) {
                    if (signatureFile == null) {
                        break fromBuffer;
                    }
                    signatureFile = wrapper.getSignatureFile();
                }
                signatures = readXmlSignaturesChecked(signatureFile, false);
                if (!debug) {
                    break decoded;
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            boolean transformed = XmlTransformer.transformKeepingCopy(
                    new ByteArrayInputStream(wrapper.getSignatureBuffer()), out);
            signatures = decodeXmlSignaturesChecked(out.toByteArray(), transformed);
        }
        int index = 0;
        // Signatures are matched by exact URI against the wrapper's signatureElement, which
        // buildXadesWrapper set from the same URI; when none matches, the loop ends and null is
        // returned.
        while (index < signatures.length) {
            if (signatures[index].getUri().equals(wrapper.getSignatureElement())) {
                ReferenceWrapper selected = null;
                boolean available;
                chooseReference: {
                    ReferenceWrapper chosen;
                    // With a referenceId, every reference is compared by id ignoring case and the
                    // loop does not stop at a hit, so the last match wins: ids ["a", "B", "b"]
                    // with referenceId "b" select the third. No match throws NoSuchFieldException
                    // naming the id. Without a referenceId the first reference is used.
                    if (referenceId != null) {
                        for (ReferenceWrapper candidate : (List<ReferenceWrapper>) referenceWrappers) {
                            available = referenceId.equalsIgnoreCase(candidate.getId());
                            if (debug) {
                                break chooseReference;
                            }
                            if (available) {
                                selected = candidate;
                            }
                            if (debug) {
                                break;
                            }
                        }
                        chosen = selected;
                        if (!debug) {
                            if (chosen == null) {
                                throw new NoSuchFieldException(stringTable[1] + referenceId);
                            }
                            chosen = selected;
                        }
                    } else {
                        selected = firstReference;
                        chosen = selected;
                    }
                    // Content is produced only for a reference that isn't detached; a detached one
                    // makes the method return null.
                    available = !chosen.isDetached();
                }
                if (available) {
                    SignatureWrapper current = wrapper;
                    // The file-based route is used only when the wrapper has a signature file, is
                    // not enveloped, and that file's URI passes FileUtils.isExternalUri; any other
                    // case falls through to in-memory extraction below.
                    inMemory: {
                        if (!debug) {
                            if (current.getSignatureFile() == null) {
                                break inMemory;
                            }
                            current = wrapper;
                        }
                        boolean enveloped = current.isEnveloped();
                        if (!debug) {
                            if (enveloped) {
                                break inMemory;
                            }
                            enveloped = FileUtils.isExternalUri(wrapper.getSignatureFile());
                        }
                        if (!debug) {
                            if (!enveloped) {
                                break inMemory;
                            }
                            enveloped = signatures[index].isBase64Content();
                        }
                        // Base64 content is decoded from the located file into a fresh temporary
                        // file, and the located file is then deleted, so the returned source
                        // points at the temporary copy.
                        if (enveloped) {
                            FileLocator locator = new FileLocator(signatures[index].getContentLocation());
                            File file = FileUtils.createTempFile();
                            new PublicProvider().b64ToBin(locator.getFile(), file);
                            locator.getFile().delete();
                            return new ContentSource(file.toURI());
                        }
                        // Non-base64 content on the file route is extracted by SignatureBuilder
                        // into a file and returned by its URI.
                        return new ContentSource(SignatureBuilder.extractContentFile(signatures[index]).toURI());
                    }
                    byte[] data;
                    extracted: {
                        // In memory, base64 content is decoded into bytes from the file the
                        // FileLocator finds; other content is extracted from the decoded
                        // signatures at this index.
                        if (signatures[index].isBase64Content()) {
                            FileLocator locator = new FileLocator(signatures[index].getContentLocation());
                            data = new PublicProvider().b64ToBin(locator.getFile());
                        } else {
                            URI sourceFile = wrapper.getSignatureFile();
                            if (!debug) {
                                if (sourceFile == null) {
                                    data = SignatureBuilder.extractContent(signatures, index, null);
                                    break extracted;
                                }
                                sourceFile = wrapper.getSignatureFile();
                            }
                            // When the signature file URI carries a fragment, that fragment is
                            // handed to extractContent; with no file or no fragment, null is
                            // passed instead.
                            String fragment = sourceFile.getFragment();
                            String fragmentCopy;
                            if (!debug) {
                                if (fragment == null) {
                                    data = SignatureBuilder.extractContent(signatures, index, null);
                                } else {
                                    fragment = new String(wrapper.getSignatureFile().getFragment());
                                    fragmentCopy = fragment;
                                    data = SignatureBuilder.extractContent(signatures, index, fragmentCopy);
                                }
                            } else {
                                fragmentCopy = fragment;
                                data = SignatureBuilder.extractContent(signatures, index, fragmentCopy);
                            }
                        }
                    }
                    return new ContentSource(data);
                }
                return null;
            }
            index++;
            if (debug) {
                break;
            }
        }
        // Reached when no decoded signature has a URI equal to the wrapper's signatureElement.
        return null;
    }

    /**
     * Returns the signed content of a wrapper as bytes, or null when it is detached, the type is
     * unsupported, or no XML signature matches. It follows the same type dispatch as
     * getSignatureData, with two differences: a PDF signature returns the bytes of its signed
     * revision, and the XML branch never passes a URI fragment to extractContent.
     */
    public static byte[] getSignatureBytes(SignatureWrapper wrapper, String referenceId)
            throws InvalidBERException, TransportException, CryptoException, XmlException, URISyntaxException,
            SAXException, IOException, ProviderException, org.apache.xml.security.c14n.CanonicalizationException, DOMException,
            TransformerFactoryConfigurationError, TransformerException, NoSuchFieldException {
        boolean debug = FileUtils.debugFlag;
        List referenceWrappers = wrapper.getReferenceWrappers();
        ReferenceWrapper firstReference = (ReferenceWrapper) referenceWrappers.get(0);
        // PKCS7 and PKCS7_T are tested by exact type equality here, not through isPKCS7 as in
        // getSignatureData, so only those two types take the signer-info branch at the end.
        int matches = wrapper.getSignatureType().equals(SignatureType.PKCS7) ? 1 : 0;
        if (!debug) {
            pkcs7Signature: {
                if (matches == 0) {
                    // PKCS7_T jumps straight to the numeric signer lookup shared with PKCS7.
                    boolean other = wrapper.getSignatureType().equals(SignatureType.PKCS7_T);
                    if (!debug) {
                        if (other) {
                            break pkcs7Signature;
                        }
                        // PDF input is opened from the buffer when one is held, otherwise from the
                        // signature file.
                        other = wrapper.isPAdES();
                    }
                    if (!debug) {
                        if (other) {
                            SignedPdfReader reader;
                            if (wrapper.getSignatureBuffer() != null) {
                                reader = new SignedPdfReader(wrapper.getSignatureBuffer());
                            } else {
                                reader = new SignedPdfReader(wrapper.getSignatureFile());
                            }
                            // For PDF the signatureElement is the signature name, and the reader
                            // returns the stream of the document revision that this signature
                            // covers.
                            return DataReader.readData(reader.getRevisionStream(wrapper.getSignatureElement()));
                        }
                        // Both SMIME and SMIME_T fall through to the exported-data return further
                        // down.
                        other = wrapper.getSignatureType().equals(SignatureType.SMIME);
                    }
                    if (!debug) {
                        smime: {
                            if (!other) {
                                int xades = wrapper.getSignatureType().equals(SignatureType.SMIME_T) ? 1 : 0;
                                if (!debug) {
                                    if (xades != 0) {
                                        break smime;
                                    }
                                    // Only XAdES reaches the XML path here; plain XMLDSIG is not
                                    // tested in this method, so it goes on to the ELS test.
                                    xades = wrapper.isXAdES() ? 1 : 0;
                                }
                                if (!debug) {
                                    if (xades != 0) {
                                        // The XML is decoded from the file without discarding the
                                        // copy, or from the buffer after transformKeepingCopy,
                                        // just as getSignatureData does it.
                                        URI signatureFile = wrapper.getSignatureFile();
                                        XadesSignature[] signatures;
                                        decoded: {
                                            fromBuffer: {
                                                if (!debug) {
                                                    if (signatureFile == null) {
                                                        break fromBuffer;
                                                    }
                                                    signatureFile = wrapper.getSignatureFile();
                                                }
                                                signatures = readXmlSignaturesChecked(signatureFile, false);
                                                if (!debug) {
                                                    break decoded;
                                                }
                                            }
                                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                                            boolean transformed = XmlTransformer.transformKeepingCopy(
                                                    new ByteArrayInputStream(wrapper.getSignatureBuffer()), out);
                                            signatures = decodeXmlSignaturesChecked(out.toByteArray(), transformed);
                                        }
                                        int index = 0;
                                        while (index < signatures.length) {
                                            if (signatures[index].getUri().equals(wrapper.getSignatureElement())) {
                                                ReferenceWrapper selected = null;
                                                boolean available;
                                                chooseReference: {
                                                    ReferenceWrapper chosen;
                                                    // The reference is chosen as in getSignatureData:
                                                    // the last id match ignoring case,
                                                    // NoSuchFieldException when none matches, or the
                                                    // first reference when no id is given.
                                                    if (referenceId != null) {
                                                        for (ReferenceWrapper candidate : (List<ReferenceWrapper>) referenceWrappers) {
                                                            available = referenceId.equalsIgnoreCase(candidate.getId());
                                                            if (debug) {
                                                                break chooseReference;
                                                            }
                                                            if (available) {
                                                                selected = candidate;
                                                            }
                                                            if (debug) {
                                                                break;
                                                            }
                                                        }
                                                        chosen = selected;
                                                        if (!debug) {
                                                            if (chosen == null) {
                                                                throw new NoSuchFieldException(stringTable[1] + referenceId);
                                                            }
                                                            chosen = selected;
                                                        }
                                                    } else {
                                                        selected = firstReference;
                                                        chosen = selected;
                                                    }
                                                    available = !chosen.isDetached();
                                                }
                                                XadesSignature[] all;
                                                int position;
                                                if (!debug) {
                                                    if (!available) {
                                                        return null;
                                                    }
                                                    all = signatures;
                                                    position = index;
                                                    if (debug) {
                                                        byte[] data = SignatureBuilder.extractContent(all, position, null);
                                                        return data;
                                                    }
                                                    // Base64-encoded content is decoded from the located
                                                    // file and returned; unlike writeSignatureToFile,
                                                    // that file is left in place.
                                                    available = all[position].isBase64Content();
                                                }
                                                byte[] data;
                                                if (available) {
                                                    FileLocator locator = new FileLocator(signatures[index].getContentLocation());
                                                    data = new PublicProvider().b64ToBin(locator.getFile());
                                                    if (!debug) {
                                                        return data;
                                                    }
                                                }
                                                all = signatures;
                                                position = index;
                                                // Other XML content is extracted from the decoded
                                                // signatures with a null fragment.
                                                data = SignatureBuilder.extractContent(all, position, null);
                                                return data;
                                            }
                                            index++;
                                            if (debug) {
                                                break;
                                            }
                                        }
                                        return null;
                                    }
                                    // An ELS signature is read like CMS, by numeric
                                    // signatureElement; any type not tested so far returns null.
                                    xades = wrapper.getSignatureType().equals(SignatureType.ELS) ? 1 : 0;
                                }
                                if (!debug) {
                                    if (xades == 0) {
                                        return null;
                                    }
                                    xades = Integer.valueOf(wrapper.getSignatureElement());
                                }
                                int index = xades;
                                SignatureWrapper signerSource = wrapper;
                                SignerInfo[] signerInfos;
                                if (!debug) {
                                    if (signerSource.getSignatureFile() != null) {
                                        signerInfos = readSignerInfos(wrapper.getSignatureFile());
                                        if (debug) {
                                            signerSource = wrapper;
                                            signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                                        }
                                    } else {
                                        signerSource = wrapper;
                                        signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                                    }
                                } else {
                                    signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                                }
                                // Embedded content comes back as raw bytes; a detached first
                                // reference gives null.
                                if (!firstReference.isDetached()) {
                                    return CertificateUtils.getContentBytes(signerInfos[index]);
                                }
                                return null;
                            }
                        }
                        // For S/MIME the exported data is returned unless the first reference is
                        // detached.
                        other = !firstReference.isDetached();
                    }
                    if (other) {
                        return wrapper.getExportedData();
                    }
                    return null;
                }
            }
            // PKCS7 and PKCS7_T resolve the signer by the numeric signatureElement, as "0" for the
            // first signer.
            matches = Integer.valueOf(wrapper.getSignatureElement());
        }
        int index = matches;
        SignatureWrapper signerSource = wrapper;
        SignerInfo[] signerInfos;
        if (!debug) {
            if (signerSource.getSignatureFile() != null) {
                signerInfos = readSignerInfos(wrapper.getSignatureFile());
                if (debug) {
                    signerSource = wrapper;
                    signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                }
            } else {
                signerSource = wrapper;
                signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
            }
        } else {
            signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
        }
        if (!firstReference.isDetached()) {
            return CertificateUtils.getContentBytes(signerInfos[index]);
        }
        return null;
    }

    /**
     * Writes the signed content of a wrapper into the given file. The type dispatch matches
     * getSignatureBytes, but nothing is written, and no error is raised, when the reference is
     * detached, no XML signature matches, or the type is not handled. Exceptions come only from
     * decoding, from a bad reference id or from writing.
     */
    public static void writeSignatureToFile(SignatureWrapper wrapper, File file, String referenceId)
            throws InvalidBERException, TransportException, CryptoException, XmlException, URISyntaxException,
            SAXException, IOException, ProviderException, org.apache.xml.security.c14n.CanonicalizationException, DOMException,
            TransformerFactoryConfigurationError, TransformerException, NoSuchFieldException {
        boolean debug = FileUtils.debugFlag;
        List referenceWrappers = wrapper.getReferenceWrappers();
        ReferenceWrapper firstReference = (ReferenceWrapper) referenceWrappers.get(0);
        // CMS content goes through CertificateUtils.getContentSource, which may place it in a file
        // of its own rather than in memory.
        int matches = wrapper.getSignatureType().equals(SignatureType.PKCS7) ? 1 : 0;
        boolean other;
        afterPkcs7: {
            notPkcs7: {
                if (!debug) {
                    if (matches == 0) {
                        other = wrapper.getSignatureType().equals(SignatureType.PKCS7_T);
                        if (debug) {
                            break afterPkcs7;
                        }
                        if (!other) {
                            break notPkcs7;
                        }
                    }
                    // The signatureElement must be a decimal signer index here, or Integer.valueOf
                    // throws.
                    matches = Integer.valueOf(wrapper.getSignatureElement());
                }
                int index = matches;
                SignatureWrapper signerSource = wrapper;
                SignerInfo[] signerInfos;
                if (!debug) {
                    if (signerSource.getSignatureFile() != null) {
                        signerInfos = readSignerInfos(wrapper.getSignatureFile());
                        if (debug) {
                            signerSource = wrapper;
                            signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                        }
                    } else {
                        signerSource = wrapper;
                        signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                    }
                } else {
                    signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                }
                // A detached first reference means there is no embedded content, so the target
                // file is left untouched.
                if (firstReference.isDetached()) {
                    return;
                }
                ContentSource content = CertificateUtils.getContentSource(signerInfos[index]);
                File contentFile = content.getFile();
                if (!debug) {
                    // When the content lives in a file, that file is copied to the target and then
                    // marked for deletion when the JVM exits. In-memory content is written
                    // directly.
                    if (contentFile != null) {
                        DataWriter.writeToFile(file, content.getFile());
                        content.getFile().deleteOnExit();
                        if (debug) {
                            contentFile = file;
                            DataWriter.writeToFile(contentFile, content.getData());
                        }
                    } else {
                        contentFile = file;
                        DataWriter.writeToFile(contentFile, content.getData());
                    }
                } else {
                    DataWriter.writeToFile(contentFile, content.getData());
                }
                if (debug) {
                    return;
                }
                if (!debug) {
                    return;
                }
            }
            // Both SMIME and SMIME_T end at the exported-data write at the bottom.
            other = wrapper.getSignatureType().equals(SignatureType.SMIME);
        }
        if (!debug) {
            smime: {
                if (!other) {
                    int xades = wrapper.getSignatureType().equals(SignatureType.SMIME_T) ? 1 : 0;
                    if (!debug) {
                        if (xades != 0) {
                            break smime;
                        }
                        xades = wrapper.isXAdES() ? 1 : 0;
                    }
                    if (!debug) {
                        if (xades != 0) {
                            // XAdES signatures are decoded again from the file or the buffer, as
                            // in getSignatureBytes.
                            URI signatureFile = wrapper.getSignatureFile();
                            XadesSignature[] signatures;
                            decoded: {
                                fromBuffer: {
                                    if (!debug) {
                                        if (signatureFile == null) {
                                            break fromBuffer;
                                        }
                                        signatureFile = wrapper.getSignatureFile();
                                    }
                                    signatures = readXmlSignaturesChecked(signatureFile, false);
                                    if (!debug) {
                                        break decoded;
                                    }
                                }
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                boolean transformed = XmlTransformer.transformKeepingCopy(
                                        new ByteArrayInputStream(wrapper.getSignatureBuffer()), out);
                                signatures = decodeXmlSignaturesChecked(out.toByteArray(), transformed);
                            }
                            int index = 0;
                            // Signatures whose URI differs from the signatureElement are skipped.
                            // If none matches, the loop ends and the method returns having written
                            // nothing.
                            while (index < signatures.length) {
                                int matchIndex = signatures[index].getUri().equals(wrapper.getSignatureElement()) ? 1 : 0;
                                if (!debug) {
                                    if (matchIndex == 0) {
                                        index++;
                                        if (debug) {
                                            return;
                                        }
                                        continue;
                                    }
                                    matchIndex = index;
                                }
                                ReferenceWrapper selected = null;
                                boolean available;
                                chooseReference: {
                                    ReferenceWrapper chosen;
                                    // The reference is chosen by id ignoring case, with the last
                                    // match winning and NoSuchFieldException when none matches;
                                    // without an id, the first reference is used.
                                    if (referenceId != null) {
                                        for (ReferenceWrapper candidate : (List<ReferenceWrapper>) referenceWrappers) {
                                            available = referenceId.equalsIgnoreCase(candidate.getId());
                                            if (debug) {
                                                break chooseReference;
                                            }
                                            if (available) {
                                                selected = candidate;
                                            }
                                            if (debug) {
                                                break;
                                            }
                                        }
                                        chosen = selected;
                                        if (!debug) {
                                            if (chosen == null) {
                                                throw new NoSuchFieldException(stringTable[1] + referenceId);
                                            }
                                            chosen = selected;
                                        }
                                    } else {
                                        selected = firstReference;
                                        chosen = selected;
                                    }
                                    available = !chosen.isDetached();
                                }
                                XadesSignature[] all;
                                int position;
                                if (!debug) {
                                    // A detached reference returns without writing.
                                    if (!available) {
                                        return;
                                    }
                                    all = signatures;
                                    position = index;
                                    if (debug) {
                                        DataWriter.writeToFile(file, SignatureBuilder.extractContent(all, position, null));
                                        return;
                                    }
                                    available = all[position].isBase64Content();
                                }
                                // Base64 content is decoded straight into the target file, and the
                                // located source file is then deleted.
                                if (available) {
                                    FileLocator locator = new FileLocator(signatures[index].getContentLocation());
                                    new PublicProvider().b64ToBin(locator.getFile(), file);
                                    locator.getFile().delete();
                                    if (!debug) {
                                        return;
                                    }
                                }
                                all = signatures;
                                position = index;
                                // Non-base64 XML content is extracted in memory with a null
                                // fragment, then written.
                                DataWriter.writeToFile(file, SignatureBuilder.extractContent(all, position, null));
                                return;
                            }
                            return;
                        }
                        // ELS is written from its embedded content bytes; any type not tested so
                        // far returns without writing.
                        xades = wrapper.getSignatureType().equals(SignatureType.ELS) ? 1 : 0;
                    }
                    if (!debug) {
                        if (xades == 0) {
                            return;
                        }
                        xades = Integer.valueOf(wrapper.getSignatureElement());
                    }
                    int index = xades;
                    SignatureWrapper signerSource = wrapper;
                    SignerInfo[] signerInfos;
                    if (!debug) {
                        if (signerSource.getSignatureFile() != null) {
                            signerInfos = readSignerInfos(wrapper.getSignatureFile());
                            if (debug) {
                                signerSource = wrapper;
                                signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                            }
                        } else {
                            signerSource = wrapper;
                            signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                        }
                    } else {
                        signerInfos = getSignerInfos(signerSource.getSignatureBuffer());
                    }
                    // A detached first reference leaves the target file untouched.
                    if (!firstReference.isDetached()) {
                        DataWriter.writeToFile(file, CertificateUtils.getContentBytes(signerInfos[index]));
                        if (!debug) {
                            if (debug) {
                                return;
                            }
                            return;
                        }
                    }
                    return;
                }
            }
            other = !firstReference.isDetached();
        }
        // S/MIME exported data is written only when the first reference is not detached.
        if (other) {
            DataWriter.writeToFile(file, wrapper.getExportedData());
            if (!debug) {
                return;
            }
        }
    }

    /**
     * Parses signature bytes into one top-level wrapper per signer or XML signature, using the
     * type found by SignatureDetector.detectBytes. The transformed flag is passed only to the XML
     * decoder. An unrecognised type throws RuntimeException. The store, which may be null, is
     * handed to every builder to resolve certificates.
     */
    public static SignatureWrapper[] getSignature(byte[] bs, LocalStore store, boolean transformed)
            throws InvalidBERException, IOException, NoSuchFieldException, CryptoException, ErrorCodeException,
            ProviderException, XmlException, URISyntaxException, SAXException, ParseException, DOMException,
            org.apache.xml.security.c14n.CanonicalizationException, MissingDataException, TransformerFactoryConfigurationError, TransformerException {
        boolean debug = FileUtils.debugFlag;
        // The raw input is logged together with a message from the table before detection.
        Log.log(stringTable[10], bs);
        SignatureType type = SignatureDetector.detectBytes(bs);
        ArrayList list = new ArrayList();
        // isPKCS7 is asked rather than testing equality, so the whole set of types the
        // SignatureType class groups under it shares the CMS builder.
        boolean matches = type.isPKCS7();
        if (!debug) {
            if (matches) {
                SignerInfo[] signerInfos = getSignerInfos(bs);
                int index = 0;
                while (index < signerInfos.length) {
                    // Each signer becomes a wrapper with no parent and no URI, keeping the
                    // original bytes, and numbered by its position: the first signer gets
                    // signatureElement "0".
                    list.add(buildCmsWrapper(null, null, bs, signerInfos[index], index, store));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            // Timestamp tokens are built with buildTimestampWrapper, which marks the reference as
            // detached.
            matches = type.equals(SignatureType.TIMESTAMP_P7);
        }
        if (!debug) {
            if (matches) {
                SignerInfo[] signerInfos = getSignerInfos(bs);
                int index = 0;
                while (index < signerInfos.length) {
                    list.add(buildTimestampWrapper(null, bs, signerInfos[index], index, store));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.isPADES();
        }
        if (!debug) {
            if (matches) {
                // PDF signatures are keyed by lowercased field name, and the map's order is the
                // reverse of the order the reader lists the names in.
                LinkedHashMap<String, SignerInfo> signerInfos = getNamedSignerInfosFromBytes(bs);
                for (String name : signerInfos.keySet()) {
                    list.add(buildPadesWrapper(null, bs, signerInfos.get(name), name, store));
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.equals(SignatureType.SMIME);
        }
        afterSmime: {
            notSmime: {
                smime: {
                    if (!debug) {
                        if (matches) {
                            break smime;
                        }
                        matches = type.equals(SignatureType.SMIME_T);
                    }
                    if (debug) {
                        break afterSmime;
                    }
                    if (!matches) {
                        break notSmime;
                    }
                }
                // S/MIME and S/MIME_T are both unpacked with Pkcs7Container, and the signer infos
                // are decoded from the container's detached signature rather than from the whole
                // input.
                Pkcs7Container container = new Pkcs7Container(bs);
                Pkcs7Container checked = container;
                if (!debug) {
                    if (checked == null) {
                        throw new MissingDataException(stringTable[5]);
                    }
                    checked = container;
                }
                SignerInfo[] signerInfos = getSignerInfos(checked.getSignature());
                int index = 0;
                while (index < signerInfos.length) {
                    list.add(buildSmimeWrapper(container, null, bs, signerInfos[index], index, store));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.isXAdES();
        }
        if (!debug) {
            if (matches) {
                PublicProvider provider = new PublicProvider();
                // XML signatures are decoded with the caller's transformed flag, and each one
                // carries the original bytes as its signature buffer.
                XadesSignature[] signatures = decodeXmlSignaturesChecked(bs, transformed);
                int index = 0;
                while (index < signatures.length) {
                    list.add(buildXadesWrapper(null, signatures[index], provider, store, null, bs));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.equals(SignatureType.ELS);
        }
        if (matches) {
            SignerInfo[] signerInfos = getSignerInfos(bs);
            int index = 0;
            while (index < signerInfos.length) {
                // ELS signers are numbered by position, as CMS signers are.
                list.add(buildElsWrapper(null, bs, signerInfos[index], index, store));
                index++;
                if (debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
                if (debug) {
                    break;
                }
            }
            if (!debug) {
                return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
            }
        }
        // Reached for any detected type that no branch above handles.
        throw new RuntimeException(stringTable[6]);
    }

    /**
     * Parses the signature at a URI into top-level wrappers. It mirrors the byte overload but
     * reads through the URI, so the wrappers keep the URI instead of a buffer (except for ELS and
     * XML, which keep none).
     */
    public static SignatureWrapper[] getSignature(URI uri, LocalStore store, boolean transformed)
            throws TransportException, IOException, InvalidBERException, NoSuchFieldException, CryptoException,
            ErrorCodeException, XmlException, URISyntaxException, SAXException, ProviderException, ParseException,
            DOMException, org.apache.xml.security.c14n.CanonicalizationException, MissingDataException, TransformerFactoryConfigurationError,
            TransformerException {
        boolean debug = FileUtils.debugFlag;
        Log.log(stringTable[7], uri);
        // Detection works on the URI itself, through SignatureDetector.detectUri.
        SignatureType type = SignatureDetector.detectUri(uri);
        ArrayList list = new ArrayList();
        // Only PKCS7 and PKCS7_T are matched here by equality; the byte overload uses isPKCS7.
        boolean matches = type.equals(SignatureType.PKCS7);
        afterPkcs7: {
            notPkcs7: {
                pkcs7: {
                    if (!debug) {
                        if (matches) {
                            break pkcs7;
                        }
                        matches = type.equals(SignatureType.PKCS7_T);
                    }
                    if (debug) {
                        break afterPkcs7;
                    }
                    if (!matches) {
                        break notPkcs7;
                    }
                }
                // CMS signer infos are decoded from the URI through readSignerInfos, which returns
                // null when the file can't be opened.
                SignerInfo[] signerInfos = readSignerInfos(uri);
                int index = 0;
                while (index < signerInfos.length) {
                    list.add(buildCmsWrapper(null, uri, null, signerInfos[index], index, store));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.equals(SignatureType.TIMESTAMP_P7);
        }
        if (!debug) {
            if (matches) {
                SignerInfo[] signerInfos = readSignerInfos(uri);
                int index = 0;
                while (index < signerInfos.length) {
                    list.add(buildTimestampWrapper(uri, null, signerInfos[index], index, store));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.isPADES();
        }
        if (!debug) {
            if (matches) {
                LinkedHashMap<String, SignerInfo> signerInfos = getNamedSignerInfos(uri);
                for (String name : signerInfos.keySet()) {
                    list.add(buildPadesWrapper(uri, null, signerInfos.get(name), name, store));
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            // This branch tests only SignatureType.SMIME; the whole resource is read into memory
            // before being split by Pkcs7Container.
            matches = type.equals(SignatureType.SMIME);
        }
        if (!debug) {
            if (matches) {
                byte[] data = DataReader.readData(uri);
                Pkcs7Container container = new Pkcs7Container(data);
                SignerInfo[] signerInfos = getSignerInfos(container.getSignature());
                int index = 0;
                while (index < signerInfos.length) {
                    list.add(buildSmimeWrapper(container, uri, null, signerInfos[index], index, store));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.isXAdES();
        }
        if (!debug) {
            if (matches) {
                PublicProvider provider = new PublicProvider();
                // XML signatures are decoded through readXmlSignaturesChecked, with the caller's
                // flag choosing whether the transform copy is discarded.
                XadesSignature[] signatures = readXmlSignaturesChecked(uri, transformed);
                int index = 0;
                while (index < signatures.length) {
                    list.add(buildXadesWrapper(null, signatures[index], provider, store, uri, null));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.equals(SignatureType.ELS);
        }
        if (matches) {
            SignerInfo[] signerInfos = readSignerInfos(uri);
            int index = 0;
            while (index < signerInfos.length) {
                list.add(buildElsWrapper(uri, null, signerInfos[index], index, store));
                index++;
                if (debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
                if (debug) {
                    break;
                }
            }
            if (!debug) {
                return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
            }
        }
        // Reached for any detected type that no branch above handles.
        throw new RuntimeException(stringTable[6]);
    }

    /**
     * Builds the wrapper tree for a signature at a URI, much like getSignature(URI, ...). It
     * differs in three ways: S/MIME input with no signers throws, XML is read with the transform
     * copy discarded, and ELS is not handled, so ELS input ends in RuntimeException.
     */
    public static SignatureWrapper[] getSignatureTree(URI uri, LocalStore store) throws Exception {
        boolean debug = FileUtils.debugFlag;
        Log.log(stringTable[7], uri);
        SignatureType type = SignatureDetector.detectUri(uri);
        ArrayList list = new ArrayList();
        boolean pkcs7 = type.equals(SignatureType.PKCS7);
        boolean matches;
        afterPkcs7: {
            notPkcs7: {
                if (!debug) {
                    if (!pkcs7) {
                        matches = type.equals(SignatureType.PKCS7_T);
                        if (debug) {
                            break afterPkcs7;
                        }
                        if (!matches) {
                            break notPkcs7;
                        }
                    }
                    // For CMS input, the URI is checked with FileUtils.isExternalUri before the
                    // signer infos are read.
                    pkcs7 = FileUtils.isExternalUri(uri);
                }
                if (!debug) {
                    if (pkcs7) {
                        Assert._assert(true);
                        if (debug) {
                            pkcs7 = false;
                            Assert._assert(pkcs7);
                        }
                    } else {
                        pkcs7 = false;
                        Assert._assert(pkcs7);
                    }
                } else {
                    Assert._assert(pkcs7);
                }
                SignerInfo[] signerInfos = readSignerInfos(uri);
                int index = 0;
                while (index < signerInfos.length) {
                    list.add(buildCmsWrapper(null, uri, null, signerInfos[index], index, store));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.equals(SignatureType.TIMESTAMP_P7);
        }
        if (!debug) {
            if (matches) {
                SignerInfo[] signerInfos = readSignerInfos(uri);
                int index = 0;
                while (index < signerInfos.length) {
                    list.add(buildTimestampWrapper(uri, null, signerInfos[index], index, store));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.isPADES();
        }
        if (!debug) {
            if (matches) {
                LinkedHashMap<String, SignerInfo> signerInfos = getNamedSignerInfos(uri);
                for (String name : signerInfos.keySet()) {
                    list.add(buildPadesWrapper(uri, null, signerInfos.get(name), name, store));
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.equals(SignatureType.SMIME);
        }
        afterSmime: {
            notSmime: {
                smime: {
                    if (!debug) {
                        if (matches) {
                            break smime;
                        }
                        matches = type.equals(SignatureType.SMIME_T);
                    }
                    if (debug) {
                        break afterSmime;
                    }
                    if (!matches) {
                        break notSmime;
                    }
                }
                // Both SMIME and SMIME_T are split with Pkcs7Container after reading the whole
                // resource.
                byte[] data = DataReader.readData(uri);
                Pkcs7Container container = new Pkcs7Container(data);
                Pkcs7Container checked = container;
                if (!debug) {
                    if (checked == null) {
                        throw new MissingDataException(stringTable[5]);
                    }
                    checked = container;
                }
                SignerInfo[] signerInfos = getSignerInfos(checked.getSignature());
                // An S/MIME container whose signature holds no signer info is rejected with a
                // localized message instead of returning an empty array.
                int length = signerInfos.length;
                if (!debug) {
                    if (length == 0) {
                        throw new Exception(MessageManager.getMessage(stringTable[4]));
                    }
                    length = 0;
                }
                int index = length;
                while (index < signerInfos.length) {
                    list.add(buildSmimeWrapper(container, uri, null, signerInfos[index], index, store));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.isXAdES();
        }
        if (matches) {
            PublicProvider provider = new PublicProvider();
            // XML is read with the discarding transform, through the unchecked readXmlSignatures,
            // which declares a plain Exception.
            XadesSignature[] signatures = readXmlSignatures(uri, true);
            int index = 0;
            while (index < signatures.length) {
                list.add(buildXadesWrapper(null, signatures[index], provider, store, uri, null));
                index++;
                if (debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
                if (debug) {
                    break;
                }
            }
            if (!debug) {
                return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
            }
        }
        throw new RuntimeException(stringTable[6]);
    }

    /**
     * Parses the bytes and returns the first top-level wrapper whose signatureElement equals the
     * given element ignoring case, or null. Child wrappers are not searched.
     */
    public static SignatureWrapper findSignatureByElement(byte[] bs, String element, LocalStore store)
            throws InvalidBERException, IOException, NoSuchFieldException, CryptoException, ErrorCodeException,
            ProviderException, XmlException, URISyntaxException, SAXException, ParseException, DOMException,
            org.apache.xml.security.c14n.CanonicalizationException, MissingDataException, TransformerFactoryConfigurationError, TransformerException {
        boolean debug = FileUtils.debugFlag;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The transform writes its copy to a buffer that is never read; only its boolean result
        // reaches getSignature, together with the original bytes.
        SignatureWrapper[] signatures = getSignature(bs, store,
                XmlTransformer.transformKeepingCopy(new ByteArrayInputStream(bs), out));
        int index = 0;
        while (index < signatures.length) {
            if (element.equalsIgnoreCase(signatures[index].getSignatureElement())) {
                return signatures[index];
            }
            index++;
            if (debug) {
                break;
            }
        }
        return null;
    }

    /**
     * Finds a top-level signature by element name, ignoring case, or else by position. The
     * position branch returns the wrapper only when it is a PDF signature.
     */
    public static SignatureWrapper findSignatureByIndexOrElement(byte[] bs, String element, LocalStore store)
            throws InvalidBERException, IOException, NoSuchFieldException, CryptoException, ErrorCodeException,
            ProviderException, XmlException, URISyntaxException, SAXException, ParseException, DOMException,
            org.apache.xml.security.c14n.CanonicalizationException, MissingDataException, TransformerFactoryConfigurationError, TransformerException {
        boolean debug = FileUtils.debugFlag;
        new ByteArrayOutputStream();
        SignatureWrapper[] signatures = getSignature(bs, store, false);
        int position = -1;
        try {
            // A non-numeric element leaves the position at -1, which later rules out the
            // positional lookup.
            position = Integer.parseInt(element);
        } catch (NumberFormatException e) {
        }
        int index = 0;
        int value;
        while (true) {
            if (index < signatures.length) {
                value = element.equalsIgnoreCase(signatures[index].getSignatureElement()) ? 1 : 0;
                if (debug) {
                    break;
                }
                if (value != 0) {
                    return signatures[index];
                }
                index++;
                if (!debug) {
                    continue;
                }
            }
            // After a failed name search, the position decides the result. If it is -1 or below,
            // null is returned; if it is at or past the end, null is returned. For element "2"
            // with three signatures, signatures[2] is returned if it is PAdES.
            value = position;
            break;
        }
        int limit = -1;
        SignatureWrapper[] candidates;
        checkRange: {
            if (!debug) {
                if (value <= limit) {
                    return null;
                }
                candidates = signatures;
                if (debug) {
                    break checkRange;
                }
                value = candidates.length;
                limit = position;
            }
            if (value <= limit) {
                return null;
            }
            candidates = signatures;
        }
        SignatureWrapper found = candidates[position];
        if (!debug) {
            if (found == null) {
                return null;
            }
            found = signatures[position];
        }
        if (!debug) {
            // A wrapper found by position is returned only if isPAdES holds; any other type gives
            // null.
            if (!found.isPAdES()) {
                return null;
            }
            found = signatures[position];
        }
        return found;
    }

    /**
     * Applies XmlTransformer.transformKeepingCopy to the bytes, then parses the transformed copy,
     * passing the transform's result as the flag. No local store is given to the builders.
     */
    public static SignatureWrapper[] getSignature(byte[] bs) throws InvalidBERException, IOException,
            NoSuchFieldException, CryptoException, ErrorCodeException, ProviderException, XmlException,
            URISyntaxException, SAXException, ParseException, DOMException, org.apache.xml.security.c14n.CanonicalizationException, MissingDataException,
            TransformerFactoryConfigurationError, TransformerException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean transformed = XmlTransformer.transformKeepingCopy(new ByteArrayInputStream(bs), out);
        return getSignature(out.toByteArray(), null, transformed);
    }

    /**
     * Parses the bytes as given, with no transform, the transformed flag set to false and no local
     * store.
     */
    public static SignatureWrapper[] parseSignatures(byte[] bs) throws InvalidBERException, IOException,
            NoSuchFieldException, CryptoException, ErrorCodeException, ProviderException, XmlException,
            URISyntaxException, SAXException, ParseException, DOMException, org.apache.xml.security.c14n.CanonicalizationException, MissingDataException,
            TransformerFactoryConfigurationError, TransformerException {
        return getSignature(bs, null, false);
    }

    /**
     * Resolves one signature from a URI: first by element name ignoring case. Failing that, the
     * element is read as an index, but only once a PDF signature is present in the list. For two
     * PDF signatures and element "1", signatures[1] is returned; for "5" or "x", null.
     */
    public static SignatureWrapper findSignatureByUri(URI uri, String element, boolean transformed, LocalStore store)
            throws TransportException, IOException, InvalidBERException, NoSuchFieldException, CryptoException,
            ErrorCodeException, XmlException, URISyntaxException, SAXException, ProviderException, ParseException,
            DOMException, org.apache.xml.security.c14n.CanonicalizationException, MissingDataException, TransformerFactoryConfigurationError,
            TransformerException {
        boolean debug = FileUtils.debugFlag;
        SignatureWrapper[] signatures = getSignature(uri, store, transformed);
        int index = 0;
        int value;
        while (true) {
            if (index < signatures.length) {
                value = element.equalsIgnoreCase(signatures[index].getSignatureElement()) ? 1 : 0;
                if (debug) {
                    break;
                }
                if (value != 0) {
                    return signatures[index];
                }
                index++;
                if (!debug) {
                    continue;
                }
            }
            value = 0;
            break;
        }
        int position = value;
        // Each PDF wrapper triggers the same index parse. The first in-range index wins, and the
        // wrapper returned need not be the one that triggered the parse.
        while (position < signatures.length) {
            int pades = signatures[position].getSignatureType().isPADES() ? 1 : 0;
            next: {
                if (!debug) {
                    if (pades == 0) {
                        break next;
                    }
                    try {
                        pades = Integer.parseInt(element);
                    } catch (Exception e) {
                        break next;
                    }
                }
                try {
                    int requested = pades;
                    int checked = requested;
                    if (!debug) {
                        // Indices at or past the end, or below zero, skip to the next position;
                        // once the list is exhausted, null is returned.
                        if (checked >= signatures.length) {
                            break next;
                        }
                        checked = requested;
                    }
                    if (checked >= 0) {
                        return signatures[requested];
                    }
                } catch (Exception e) {
                }
            }
            position++;
            if (debug) {
                break;
            }
        }
        return null;
    }

    /**
     * Convenience overload that parses the URI with no local store.
     */
    public static SignatureWrapper[] getSignature(URI uri, boolean transformed) throws TransportException,
            IOException, InvalidBERException, NoSuchFieldException, CryptoException, ErrorCodeException,
            XmlException, URISyntaxException, SAXException, ProviderException, ParseException, DOMException,
            org.apache.xml.security.c14n.CanonicalizationException, MissingDataException, TransformerFactoryConfigurationError, TransformerException {
        return getSignature(uri, null, transformed);
    }

    /**
     * Convenience overload that builds the tree from the URI with no local store.
     */
    public static SignatureWrapper[] getSignatureTree(URI uri) throws Exception {
        return getSignatureTree(uri, null);
    }

    /**
     * Turns encoded timestamp token bytes into a TimeStampInfoWrapper that holds only the token
     * time and the signing certificate; parse failures come out as ErrorCodeException.
     */
    public static TimeStampInfoWrapper parseSignatureInfo(byte[] bs) throws ErrorCodeException {
        // the client reads the token into its result holder; its time and signer are what callers use
        TimeStampingResultWrapper result = TimeStampClient.parseTimeStampInfo(bs);
        TimeStampInfoWrapper info = new TimeStampInfoWrapper();
        info.setTime(result.getTime());
        info.setCertificate(result.getSigningCertificate());
        return info;
    }

    /**
     * Returns the payload of a timestamp attribute, picked by its position in the unsigned
     * (unauthenticated) attributes, or null when that position is out of range or holds another
     * attribute type. Any failure inside, including a non-numeric index or a missing attribute
     * set, is rethrown as CryptoException with code 1033.
     */
    public static byte[] getSignedAttributeBytes(SignerInfo signerInfo, String attributeIndex)
            throws CryptoException, InvalidBERException {
        boolean debug = FileUtils.debugFlag;
        try {
            OBJECT_IDENTIFIER timeStampOid = new OBJECT_IDENTIFIER(stringTable[9]);
            SET attributes = signerInfo.getUnauthenticatedAttributes();
            int index = 0;
            do {
                if (index >= attributes.size()) {
                    return null;
                }
                // The index string is parsed on every pass, so the value must be a decimal
                // position, as getTimestampIndexes produces it; "3" with only two attributes ends
                // in null.
                if (index == Integer.parseInt(attributeIndex)) {
                    Attribute attribute = (Attribute) attributes.elementAt(index);
                    if (debug) {
                        continue;
                    }
                    // Only an attribute of the timestamp type named by table slot 9 yields bytes;
                    // any other attribute at that position leads to null.
                    if (attribute.getType().equals(timeStampOid)) {
                        ASN1Value value = attribute.getValues().elementAt(0);
                        try {
                            // The first value is re-encoded and decoded as an OCTET STRING so that
                            // the wrapped bytes come back; if it is not an OCTET STRING, the
                            // value's own encoding is returned instead.
                            return ((OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(value))).toByteArray();
                        } catch (Exception e) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            value.encode(out);
                            return out.toByteArray();
                        }
                    }
                }
                index++;
            } while (!debug);
            return null;
        } catch (Exception e) {
            throw new CryptoException(stringTable[2], 1033);
        }
    }

    /**
     * Returns the decoded bytes of one signature timestamp from the unsigned properties, looked up
     * among the template's sections. A null id selects the first entry. Otherwise an entry matches
     * when the id equals its Id attribute, or equals the Base64 SHA-1 of its Base64 value text,
     * the same fallback id that getSignatureTimestampIds produces. NoSuchFieldException is thrown
     * when no entry matches or the properties are missing.
     */
    public static byte[] getSignatureTimestampBytes(XadesSignature signature, String timeStampId)
            throws NoSuchFieldException, ProviderException {
        boolean debug = FileUtils.debugFlag;
        SignatureElement signatureRoot = SignatureBuilder.getSignatureElement(signature);
        PublicProvider provider = new PublicProvider();
        // Missing qualifying properties, a missing template or missing sections all end at the
        // NoSuchFieldException below.
        QualifyingProperties properties = signatureRoot.getQualifyingProperties();
        notFound: {
            if (!debug) {
                if (properties == null) {
                    break notFound;
                }
                properties = signatureRoot.getQualifyingProperties();
            }
            XmlTemplate unsignedProperties = properties.getTemplate();
            if (!debug) {
                if (unsignedProperties == null) {
                    break notFound;
                }
                unsignedProperties = signatureRoot.getQualifyingProperties().getTemplate();
            }
            if (unsignedProperties.getSections() != null) {
                int index = 0;
                while (index < signatureRoot.getQualifyingProperties().getTemplate()
                        .getSections().size()) {
                    SignedObject timeStamp = (SignedObject) signatureRoot.getQualifyingProperties()
                            .getTemplate().getSections().get(index);
                    String id = timeStampId;
                    if (!debug) {
                        // With no id requested, the first section wins regardless of its own id.
                        if (id == null) {
                            return provider.b64ToBin(timeStamp.getDigestValue().getValue());
                        }
                        id = timeStampId;
                    }
                    if (!debug) {
                        if (id.equals(timeStamp.getDigestValue().getId())) {
                            return provider.b64ToBin(timeStamp.getDigestValue().getValue());
                        }
                        // The fallback id is hashed over the value text as Java String bytes, so
                        // it matches the ids built by getSignatureTimestampIds only because both
                        // sides hash the same text the same way.
                        id = provider.binToB64(provider.hashMessage(
                                timeStamp.getDigestValue().getValue().getBytes(),
                                SupportedDigestAlgorithm.SHA1));
                    }
                    String hashedId = id;
                    if (!debug) {
                        if (timeStampId.equals(hashedId)) {
                            return provider.b64ToBin(timeStamp.getDigestValue().getValue());
                        }
                        index++;
                    }
                    if (debug) {
                        break;
                    }
                }
            }
        }
        // Reached when no section matched or the properties, template or sections were absent.
        throw new NoSuchFieldException(stringTable[2]);
    }

    /**
     * Archive-timestamp counterpart of getSignatureTimestampBytes. It searches the template's
     * lists instead of its sections, with the same rules for a null id, a direct Id match and the
     * SHA-1 fallback id that getArchiveTimestampIds produces.
     */
    public static byte[] getArchiveTimestampBytes(XadesSignature signature, String timeStampId)
            throws NoSuchFieldException, ProviderException {
        boolean debug = FileUtils.debugFlag;
        SignatureElement signatureRoot = SignatureBuilder.getSignatureElement(signature);
        PublicProvider provider = new PublicProvider();
        QualifyingProperties properties = signatureRoot.getQualifyingProperties();
        notFound: {
            if (!debug) {
                if (properties == null) {
                    break notFound;
                }
                properties = signatureRoot.getQualifyingProperties();
            }
            XmlTemplate unsignedProperties = properties.getTemplate();
            if (!debug) {
                if (unsignedProperties == null) {
                    break notFound;
                }
                unsignedProperties = signatureRoot.getQualifyingProperties().getTemplate();
            }
            // Lists hold the archive timestamps; a null list leads straight to
            // NoSuchFieldException.
            if (unsignedProperties.getLists() != null) {
                int index = 0;
                while (index < signatureRoot.getQualifyingProperties().getTemplate()
                        .getLists().size()) {
                    SignedObject timeStamp = (SignedObject) signatureRoot.getQualifyingProperties()
                            .getTemplate().getLists().get(index);
                    String id = timeStampId;
                    if (!debug) {
                        if (id == null) {
                            return provider.b64ToBin(timeStamp.getDigestValue().getValue());
                        }
                        id = timeStampId;
                    }
                    if (!debug) {
                        if (id.equals(timeStamp.getDigestValue().getId())) {
                            return provider.b64ToBin(timeStamp.getDigestValue().getValue());
                        }
                        id = provider.binToB64(provider.hashMessage(
                                timeStamp.getDigestValue().getValue().getBytes(),
                                SupportedDigestAlgorithm.SHA1));
                    }
                    String hashedId = id;
                    if (!debug) {
                        if (timeStampId.equals(hashedId)) {
                            return provider.b64ToBin(timeStamp.getDigestValue().getValue());
                        }
                        index++;
                    }
                    if (debug) {
                        break;
                    }
                }
            }
        }
        throw new NoSuchFieldException(stringTable[2]);
    }

    /**
     * Parses XML bytes into a document, groups it with parseGroups, and returns the group's
     * children as XadesSignature objects in document order. The resulting array is empty when the
     * group has no children.
     */
    public static XadesSignature[] decodeXmlSignatures(byte[] bs, boolean transformed) throws Exception {
        XMLDecoder decoder = new XMLDecoder();
        GroupElement section = decoder.parseGroups(decoder.parseDocument(bs));
        XadesSignature[] signatures = new XadesSignature[section.getChildren().size()];
        return section.getChildren().toArray(signatures);
    }

    /**
     * Same decoding, but calls the parseGroups overload that takes the transformed flag, and
     * declares the specific XML, URI and I/O exceptions instead of Exception.
     */
    public static XadesSignature[] decodeXmlSignaturesChecked(byte[] bs, boolean transformed) throws XmlException,
            URISyntaxException, SAXException, IOException, DOMException, org.apache.xml.security.c14n.CanonicalizationException,
            TransformerFactoryConfigurationError, TransformerException {
        XMLDecoder decoder = new XMLDecoder();
        GroupElement section = decoder.parseGroups(decoder.parseDocument(bs), transformed);
        XadesSignature[] signatures = new XadesSignature[section.getChildren().size()];
        return section.getChildren().toArray(signatures);
    }

    /**
     * Stream variant of decodeXmlSignaturesChecked; the stream is not closed here.
     */
    public static XadesSignature[] decodeXmlSignaturesFromStream(InputStream stream, boolean transformed)
            throws XmlException, URISyntaxException, SAXException, IOException, DOMException, org.apache.xml.security.c14n.CanonicalizationException,
            TransformerFactoryConfigurationError, TransformerException {
        XMLDecoder decoder = new XMLDecoder();
        GroupElement section = decoder.parseGroups(decoder.parseDocument(stream), transformed);
        XadesSignature[] signatures = new XadesSignature[section.getChildren().size()];
        return section.getChildren().toArray(signatures);
    }

    /**
     * Reads the XML from a URI, runs it through XmlTransformer, and decodes the transformed
     * output. discardCopy chooses transformDiscardingCopy over transformKeepingCopy, and the
     * transform's boolean result becomes the transformed flag.
     */
    public static XadesSignature[] readXmlSignatures(URI uri, boolean discardCopy) throws Exception {
        boolean debug = FileUtils.debugFlag;
        ContentSource contentSource = new ContentSource(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream stream = contentSource.openStream();
        boolean requested = discardCopy;
        boolean transformed;
        if (!debug) {
            if (requested) {
                transformed = XmlTransformer.transformDiscardingCopy(stream, out);
                if (debug) {
                    requested = XmlTransformer.transformKeepingCopy(stream, out);
                    transformed = requested;
                }
            } else {
                requested = XmlTransformer.transformKeepingCopy(stream, out);
                transformed = requested;
            }
        } else {
            transformed = requested;
        }
        // The stream is closed only after the transform has written its output to the buffer;
        // decoding then works on that buffer alone.
        stream.close();
        return decodeXmlSignatures(out.toByteArray(), transformed);
    }

    /**
     * Checked twin of readXmlSignatures: the same transform choice, decoded through
     * decodeXmlSignaturesChecked.
     */
    public static XadesSignature[] readXmlSignaturesChecked(URI uri, boolean discardCopy) throws TransportException,
            XmlException, URISyntaxException, SAXException, IOException, DOMException, org.apache.xml.security.c14n.CanonicalizationException,
            TransformerFactoryConfigurationError, TransformerException {
        boolean debug = FileUtils.debugFlag;
        ContentSource contentSource = new ContentSource(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream stream = contentSource.openStream();
        boolean requested = discardCopy;
        boolean transformed;
        if (!debug) {
            if (requested) {
                transformed = XmlTransformer.transformDiscardingCopy(stream, out);
                if (debug) {
                    requested = XmlTransformer.transformKeepingCopy(stream, out);
                    transformed = requested;
                }
            } else {
                requested = XmlTransformer.transformKeepingCopy(stream, out);
                transformed = requested;
            }
        } else {
            transformed = requested;
        }
        stream.close();
        return decodeXmlSignaturesChecked(out.toByteArray(), transformed);
    }

    /**
     * Decodes a DER/BER ContentInfo and returns its signer infos; content that is not SignedData
     * fails the cast with ClassCastException.
     */
    public static SignerInfo[] getSignerInfos(byte[] bs) throws InvalidBERException {
        return toSignerInfoArray(
                (SignedData) ((ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), bs)).getInterpretedContent());
    }

    /**
     * Copies the signer infos of a SignedData into an array in their encoded order, attaching the
     * SignedData to each one.
     */
    private static SignerInfo[] toSignerInfoArray(SignedData signedData) throws InvalidBERException {
        boolean debug = FileUtils.debugFlag;
        ArrayList list = new ArrayList();
        int index = 0;
        int size;
        while (true) {
            if (index < signedData.getSignerInfos().size()) {
                SignerInfo signerInfo = (SignerInfo) signedData.getSignerInfos().elementAt(index);
                // The link to the enclosing SignedData is what lets getContentBytes,
                // getSignatureInfo and getCounterSignatures later reach the embedded content and
                // certificates from a SignerInfo alone.
                CmsHelper.setSignedData(signerInfo, signedData);
                size = list.add(signerInfo) ? 1 : 0;
                if (debug) {
                    break;
                }
                index++;
                if (!debug) {
                    continue;
                }
            }
            size = list.size();
            break;
        }
        return (SignerInfo[]) list.toArray(new SignerInfo[size]);
    }

    /**
     * Decodes the counter-signatures stored in a signer's unsigned attributes, in attribute and
     * value order. Each one is linked to its parent's SignedData and marked as a
     * counter-signature. A missing attribute set gives an empty list.
     */
    private static ArrayList<SignerInfo> getCounterSignatures(SignerInfo signerInfo) throws InvalidBERException {
        boolean debug = FileUtils.debugFlag;
        ArrayList<SignerInfo> list = new ArrayList<SignerInfo>();
        SET attributes = signerInfo.getUnauthenticatedAttributes();
        if (!debug) {
            if (attributes == null) {
                return list;
            }
            attributes = signerInfo.getUnauthenticatedAttributes();
        }
        SET checkedAttributes = attributes;
        int index = 0;
        while (index < checkedAttributes.size()) {
            Attribute attribute = (Attribute) checkedAttributes.elementAt(index);
            nextAttribute: {
                if (!debug) {
                    // Only attributes of the type named by table slot 0 are unpacked; every value
                    // of such an attribute is decoded as a SignerInfo.
                    if (attribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[0]))) {
                        SET values = attribute.getValues();
                        int valueIndex = 0;
                        do {
                            if (valueIndex >= values.size()) {
                                break;
                            }
                            ANY value = (ANY) values.elementAt(valueIndex);
                            SignerInfo counterSignature = (SignerInfo) ASN1Util.decode(SignerInfo.getTemplate(), value.getEncoded());
                            // Counter-signatures inherit the parent's SignedData, so certificate
                            // and content lookups on them use the same structure as their parent.
                            CmsHelper.setSignedData(counterSignature, CmsHelper.getSignedData(signerInfo));
                            CmsHelper.setCounterSignature(counterSignature, true);
                            list.add(counterSignature);
                            valueIndex++;
                            if (debug) {
                                break nextAttribute;
                            }
                        } while (!debug);
                    }
                    index++;
                }
            }
            if (debug) {
                break;
            }
        }
        return list;
    }

    /**
     * Decodes the signer infos of a CMS file. A URI that FileUtils.isExternalUri rejects is read
     * whole through DataReader; an accepted one is opened as a local file without its fragment.
     * Failures on the file route are printed and give null, so callers must be ready for a null
     * array.
     */
    public static SignerInfo[] readSignerInfos(URI uri) throws InvalidBERException, TransportException, URISyntaxException {
        URI fileUri = uri;
        Exception failure;
        if (!FileUtils.debugFlag) {
            if (!FileUtils.isExternalUri(fileUri)) {
                byte[] data = DataReader.readData(uri);
                Assert._assert(false);
                return getSignerInfos(data);
            }
            try {
                // the fragment is dropped so that the path can be opened as a file
                fileUri = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
            } catch (Exception e) {
                failure = e;
                failure.printStackTrace();
                return null;
            }
        }
        try {
            URI target = fileUri;
            Assert._assert(true);
            // The path-only URI goes to the File(URI) constructor, which requires an absolute
            // hierarchical file URI; anything else throws and the method returns null.
            FileInputStream stream = new FileInputStream(new File(target));
            SignerInfo[] signerInfos = readSignerInfosFromStream(stream);
            stream.close();
            return signerInfos;
        } catch (Exception e) {
            failure = e;
        }
        failure.printStackTrace();
        return null;
    }

    /**
     * Decodes a ContentInfo from a file stream and returns its signer infos, each attached to its
     * SignedData.
     */
    public static SignerInfo[] readSignerInfosFromStream(FileInputStream stream) throws InvalidBERException {
        BufferedInputStream buffered = new BufferedInputStream(stream);
        ContentInfo contentInfo;
        try {
            // Reading from a buffered stream lets the ASN.1 template pull the structure in small
            // reads without a system call for each one.
            contentInfo = (ContentInfo) ContentInfo.getTemplate().decode(buffered);
        } catch (IOException e) {
            // I/O failures during decoding are reported as InvalidBERException carrying the
            // original message.
            throw new InvalidBERException(e.getMessage());
        }
        SignerInfo[] signerInfos = toSignerInfoArray((SignedData) contentInfo.getInterpretedContent());
        try {
            // Closing the buffered wrapper also closes the file stream beneath it; errors on close
            // are only printed.
            buffered.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signerInfos;
    }

    /**
     * Maps each PDF signature field name, lowercased, to its single signer info, reading names
     * from the last to the first so that the map order is the reverse of the reader's list. For
     * names ["Sig1", "Sig2"] the map is {sig2, sig1}. Signature contents holding zero or several
     * signer infos are skipped.
     */
    public static LinkedHashMap<String, SignerInfo> getNamedSignerInfos(URI uri)
            throws TransportException, IOException, InvalidBERException, CryptoException {
        boolean debug = FileUtils.debugFlag;
        LinkedHashMap<String, SignerInfo> map = new LinkedHashMap<String, SignerInfo>();
        SignedPdfReader reader = new SignedPdfReader(uri);
        ArrayList names = reader.getSignatureNames2();
        int index = names.size() - 1;
        while (index >= 0) {
            String name = (String) names.get(index);
            SignerInfo[] signerInfos = getSignerInfos(reader.getSignatureContents(name));
            if (debug) {
                return map;
            }
            if (!debug) {
                // Names that differ only by case share one key: the later put replaces the value
                // but keeps the key's first position in the map.
                if (signerInfos.length == 1) {
                    map.put(name.toLowerCase(), signerInfos[0]);
                }
                index--;
            }
            if (debug) {
                break;
            }
        }
        // The reader's temporary file is removed once every name has been read; an exception
        // thrown before this point skips the cleanup.
        reader.deleteTempFile();
        return map;
    }

    /**
     * Byte-array twin of getNamedSignerInfos, with the same reverse order, lowercased keys and
     * single-signer filter.
     */
    public static LinkedHashMap<String, SignerInfo> getNamedSignerInfosFromBytes(byte[] bs)
            throws IOException, InvalidBERException, CryptoException {
        boolean debug = FileUtils.debugFlag;
        LinkedHashMap<String, SignerInfo> map = new LinkedHashMap<String, SignerInfo>();
        SignedPdfReader reader = new SignedPdfReader(bs);
        ArrayList names = reader.getSignatureNames2();
        int index = names.size() - 1;
        while (index >= 0) {
            String name = (String) names.get(index);
            SignerInfo[] signerInfos = getSignerInfos(reader.getSignatureContents(name));
            if (debug) {
                return map;
            }
            if (!debug) {
                if (signerInfos.length == 1) {
                    map.put(name.toLowerCase(), signerInfos[0]);
                }
                index--;
            }
            if (debug) {
                break;
            }
        }
        reader.deleteTempFile();
        return map;
    }

    /**
     * Returns the embedded content of the SignedData linked to this signer, or null on any
     * failure, including when no content is embedded or the link was never set.
     */
    public static byte[] getContentBytes(SignerInfo signerInfo) throws Exception {
        try {
            return ((OCTET_STRING) CmsHelper.getSignedData(signerInfo).getContentInfo().getInterpretedContent()).toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lists an id for each signature timestamp in the template's sections, in order: the entry's
     * Id attribute or, when it has none, the Base64 SHA-1 of its value text.
     * getSignatureTimestampBytes accepts either form. Missing properties, template or sections
     * give an empty array.
     */
    public static String[] getSignatureTimestampIds(XadesSignature signature)
            throws NoSuchFieldException, ProviderException {
        boolean debug = FileUtils.debugFlag;
        ArrayList list = new ArrayList();
        PublicProvider provider = null;
        SignatureElement signatureRoot = SignatureBuilder.getSignatureElement(signature);
        QualifyingProperties properties = signatureRoot.getQualifyingProperties();
        if (!debug) {
            if (properties == null) {
                ArrayList result = list;
                return (String[]) list.toArray(new String[result.size()]);
            }
            properties = signatureRoot.getQualifyingProperties();
        }
        XmlTemplate unsignedProperties = properties.getTemplate();
        if (!debug) {
            if (unsignedProperties == null) {
                ArrayList result = list;
                return (String[]) list.toArray(new String[result.size()]);
            }
            unsignedProperties = signatureRoot.getQualifyingProperties().getTemplate();
        }
        ArrayList timeStamps;
        if (unsignedProperties.getSections() != null) {
            int index = 0;
            do {
                if (index >= signatureRoot.getQualifyingProperties().getTemplate()
                        .getSections().size()) {
                    break;
                }
                timeStamps = signatureRoot.getQualifyingProperties().getTemplate()
                        .getSections();
                if (debug) {
                    return (String[]) list.toArray(new String[timeStamps.size()]);
                }
                SignedObject timeStamp = (SignedObject) timeStamps.get(index);
                String id = timeStamp.getDigestValue().getId();
                if (!debug) {
                    if (id == null) {
                        PublicProvider hashProvider = provider;
                        if (!debug) {
                            if (hashProvider == null) {
                                // The provider is created only when the first id-less entry needs
                                // hashing, and is reused for the later ones.
                                provider = new PublicProvider();
                            }
                            hashProvider = provider;
                        }
                        id = provider.binToB64(hashProvider.hashMessage(
                                timeStamp.getDigestValue().getValue().getBytes(),
                                SupportedDigestAlgorithm.SHA1));
                    }
                    list.add(id);
                    index++;
                }
            } while (!debug);
        }
        timeStamps = list;
        return (String[]) list.toArray(new String[timeStamps.size()]);
    }

    /**
     * Archive-timestamp counterpart of getSignatureTimestampIds, reading the template's lists with
     * the same Id-or-hash rule; getArchiveTimestampBytes accepts the ids it returns.
     */
    public static String[] getArchiveTimestampIds(XadesSignature signature)
            throws NoSuchFieldException, ProviderException {
        boolean debug = FileUtils.debugFlag;
        ArrayList list = new ArrayList();
        PublicProvider provider = null;
        SignatureElement signatureRoot = SignatureBuilder.getSignatureElement(signature);
        QualifyingProperties properties = signatureRoot.getQualifyingProperties();
        if (!debug) {
            if (properties == null) {
                ArrayList result = list;
                return (String[]) list.toArray(new String[result.size()]);
            }
            properties = signatureRoot.getQualifyingProperties();
        }
        XmlTemplate unsignedProperties = properties.getTemplate();
        if (!debug) {
            if (unsignedProperties == null) {
                ArrayList result = list;
                return (String[]) list.toArray(new String[result.size()]);
            }
            unsignedProperties = signatureRoot.getQualifyingProperties().getTemplate();
        }
        ArrayList timeStamps;
        if (unsignedProperties.getLists() != null) {
            int index = 0;
            do {
                if (index >= signatureRoot.getQualifyingProperties().getTemplate()
                        .getLists().size()) {
                    break;
                }
                timeStamps = signatureRoot.getQualifyingProperties().getTemplate()
                        .getLists();
                if (debug) {
                    return (String[]) list.toArray(new String[timeStamps.size()]);
                }
                SignedObject timeStamp = (SignedObject) timeStamps.get(index);
                String id = timeStamp.getDigestValue().getId();
                if (!debug) {
                    if (id == null) {
                        PublicProvider hashProvider = provider;
                        if (!debug) {
                            if (hashProvider == null) {
                                provider = new PublicProvider();
                            }
                            hashProvider = provider;
                        }
                        id = provider.binToB64(hashProvider.hashMessage(
                                timeStamp.getDigestValue().getValue().getBytes(),
                                SupportedDigestAlgorithm.SHA1));
                    }
                    list.add(id);
                    index++;
                }
            } while (!debug);
        }
        timeStamps = list;
        return (String[]) list.toArray(new String[timeStamps.size()]);
    }

    /**
     * Returns the positions, as decimal strings, of the unsigned attributes whose type is the
     * timestamp identifier in table slot 9. Attributes [x, ts, y, ts] give ["1", "3"]. A signer
     * without unsigned attributes gives an empty array. getSignedAttributeBytes parses these
     * strings back into positions.
     */
    public static String[] getTimestampIndexes(SignerInfo signerInfo) {
        boolean debug = FileUtils.debugFlag;
        ArrayList list = new ArrayList();
        OBJECT_IDENTIFIER timeStampOid = new OBJECT_IDENTIFIER(stringTable[9]);
        SET attributes = signerInfo.getUnauthenticatedAttributes();
        int count;
        if (attributes != null) {
            int index = 0;
            do {
                if (index >= attributes.size()) {
                    break;
                }
                Attribute attribute = (Attribute) attributes.elementAt(index);
                if (!debug) {
                    count = attribute.getType().equals(timeStampOid) ? 1 : 0;
                    if (debug) {
                        return (String[]) list.toArray(new String[count]);
                    }
                    if (count != 0) {
                        list.add(String.valueOf(index));
                    }
                    index++;
                }
            } while (!debug);
        }
        count = list.size();
        return (String[]) list.toArray(new String[count]);
    }

    /**
     * Classifies a CMS signer by the types of its unsigned attributes. It runs four scans in a
     * fixed order, and each hit overrides the result of the earlier scans, so the last kind found
     * wins: an attribute from slot 9 together with one from slot 13 gives PKCS7_A. This is the
     * only instance method.
     */
    public SignatureType detectSignatureType(SignerInfo signerInfo) {
        boolean debug = FileUtils.debugFlag;
        // Plain PKCS7 is the result when there are no unsigned attributes or none of the four
        // identifiers appears.
        SignatureType type = SignatureType.PKCS7;
        SET attributes = signerInfo.getUnauthenticatedAttributes();
        SET checkedAttributes = attributes;
        int value;
        searchArchive: {
            if (!debug) {
                if (checkedAttributes != null) {
                    int index = 0;
                    do {
                        if (index >= attributes.size()) {
                            break;
                        }
                        Attribute attribute = (Attribute) attributes.elementAt(index);
                        if (!debug) {
                            value = attribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[9])) ? 1 : 0;
                            if (debug) {
                                break searchArchive;
                            }
                            if (value != 0) {
                                // A timestamp attribute from slot 9 gives PKCS7_T, and the scan
                                // stops at its first hit.
                                type = SignatureType.PKCS7_T;
                                if (!debug) {
                                    break;
                                }
                            }
                            index++;
                        }
                    } while (!debug);
                }
                checkedAttributes = attributes;
            }
            if (!debug) {
                if (checkedAttributes != null) {
                    int index = 0;
                    do {
                        if (index >= attributes.size()) {
                            break;
                        }
                        Attribute attribute = (Attribute) attributes.elementAt(index);
                        if (!debug) {
                            value = attribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[12])) ? 1 : 0;
                            if (debug) {
                                break searchArchive;
                            }
                            if (value != 0) {
                                // An attribute of the slot 12 type overrides the result with
                                // PKCS7_C.
                                type = SignatureType.PKCS7_C;
                                if (!debug) {
                                    break;
                                }
                            }
                            index++;
                        }
                    } while (!debug);
                }
                checkedAttributes = attributes;
            }
            if (!debug) {
                if (checkedAttributes != null) {
                    int index = 0;
                    do {
                        if (index >= attributes.size()) {
                            break;
                        }
                        Attribute attribute = (Attribute) attributes.elementAt(index);
                        if (!debug) {
                            value = attribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[14])) ? 1 : 0;
                            if (debug) {
                                break searchArchive;
                            }
                            if (value != 0) {
                                // An attribute of the slot 14 type overrides the result with
                                // PKCS7_XL.
                                type = SignatureType.PKCS7_XL;
                                if (!debug) {
                                    break;
                                }
                            }
                            index++;
                        }
                    } while (!debug);
                }
                checkedAttributes = attributes;
            }
            if (checkedAttributes == null) {
                return type;
            }
            value = 0;
        }
        int index = value;
        while (index < attributes.size()) {
            Attribute attribute = (Attribute) attributes.elementAt(index);
            if (!debug) {
                // The last scan, for the slot 13 type, overrides everything else with PKCS7_A.
                if (attribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[13]))) {
                    type = SignatureType.PKCS7_A;
                    if (!debug) {
                        break;
                    }
                }
                index++;
            }
            if (debug) {
                break;
            }
        }
        return type;
    }

    /**
     * Reads the time and certificate details from a signer whose linked SignedData carries content
     * of the type in table slot 8. It returns null for any other content type or when decoding
     * fails, in which case the stack trace is printed.
     */
    public static TimeStampInfoWrapper getSignatureInfo(SignerInfo signerInfo) {
        TimeStampInfoWrapper timeStampInfo = null;
        try {
            ContentInfo contentInfo = CmsHelper.getSignedData(signerInfo).getContentInfo();
            if (contentInfo.getContentType().equals(new OBJECT_IDENTIFIER(stringTable[8]))) {
                // The signing certificate is located among the SignedData's certificates by the
                // signer's issuer and serial number.
                Certificate certificate = CmsHelper.findCertificate(CmsHelper.getSignedData(signerInfo).getCertificates(), signerInfo.getIssuerAndSerialNumber());
                OCTET_STRING content = (OCTET_STRING) contentInfo.getInterpretedContent();
                TbsCertList tokenInfo = (TbsCertList) TbsCertList.getDecoder()
                        .decode(new ByteArrayInputStream(content.toByteArray()));
                if (tokenInfo != null) {
                    timeStampInfo = new TimeStampInfoWrapper();
                    timeStampInfo.setCertificate(certificate);
                    // The token's time is read through getIssuer().toDate() on the decoded
                    // TbsCertList, and the issuer, subject and serial come from the certificate
                    // found above.
                    timeStampInfo.setTime(tokenInfo.getIssuer().toDate());
                    timeStampInfo.setIssuer(certificate.getInfo().getIssuer().getRFC1485());
                    timeStampInfo.setSubject(certificate.getInfo().getSubject().getRFC1485());
                    timeStampInfo.setSerialNumber(certificate.getInfo().getSerialNumber().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStampInfo;
    }

    /**
     * Depth-first search through a signature and its nested counter-signatures for the one whose
     * object info id equals the given id. It returns the signature itself on a direct match and
     * null when nothing matches or a level has no unsigned properties.
     */
    private static XadesSignature findChildSignatureGroup(XadesSignature signature, String signatureValueId)
            throws NoSuchFieldException {
        boolean debug = FileUtils.debugFlag;
        XadesSignature current = signature;
        if (!debug) {
            if (current.getObjectInfo().getId().equals(signatureValueId)) {
                return signature;
            }
            current = signature;
        }
        SignatureElement signatureRoot = SignatureBuilder.getSignatureElement(current);
        QualifyingProperties properties = signatureRoot.getQualifyingProperties();
        if (!debug) {
            if (properties == null) {
                return null;
            }
            properties = signatureRoot.getQualifyingProperties();
        }
        XmlTemplate unsignedProperties = properties.getTemplate();
        if (!debug) {
            if (unsignedProperties == null) {
                return null;
            }
            unsignedProperties = signatureRoot.getQualifyingProperties().getTemplate();
        }
        if (!debug) {
            if (unsignedProperties == null) {
                return null;
            }
            unsignedProperties = signatureRoot.getQualifyingProperties().getTemplate();
        }
        // Counter-signatures come from the element array of the unsigned properties template; each
        // one is searched fully before the next.
        ElementDef[] counterSignatures = unsignedProperties.getElementArray();
        int index = 0;
        while (index < counterSignatures.length) {
            XadesSignature found = findChildSignatureGroup(counterSignatures[index].getSignature(), signatureValueId);
            if (!debug) {
                if (found != null) {
                    return found;
                }
                index++;
            }
            if (debug) {
                break;
            }
        }
        return null;
    }

    /**
     * Depth-first search of a wrapper tree for the first node whose signatureElement equals the
     * given one exactly, with case significant, unlike the top-level finders.
     */
    private static SignatureWrapper findSignatureWrapperById(SignatureWrapper wrapper, String signatureElement) {
        boolean debug = FileUtils.debugFlag;
        int value = wrapper.getSignatureElement().equals(signatureElement) ? 1 : 0;
        if (!debug) {
            if (value != 0) {
                return wrapper;
            }
            value = 0;
        }
        int index = value;
        while (index < wrapper.getChilds().length) {
            SignatureWrapper found = findSignatureWrapperById(wrapper.getChilds()[index], signatureElement);
            if (!debug) {
                if (found != null) {
                    return found;
                }
                index++;
            }
            if (debug) {
                break;
            }
        }
        return null;
    }

    /**
     * Loads the XML signatures at a URI and returns the wrapper named by the URI's fragment,
     * together with a Base64 digest of that signature's object info value. The fragment must equal
     * the object info id of some signature or counter-signature. CMS types throw
     * AssertionException, and other non-XML types throw RuntimeException.
     */
    public static SignatureFragment getSignatureWithFragment(URI uri, LocalStore store) throws Exception {
        boolean debug = FileUtils.debugFlag;
        Log.log(stringTable[7], uri);
        SignatureType type = SignatureDetector.detectUri(uri);
        ArrayList list = new ArrayList();
        boolean matches = type.equals(SignatureType.PKCS7);
        unsupported: {
            if (!debug) {
                if (matches) {
                    break unsupported;
                }
                matches = type.equals(SignatureType.PKCS7_T);
            }
            if (!debug) {
                if (matches) {
                    break unsupported;
                }
                matches = type.isXAdES();
            }
            if (matches) {
                PublicProvider provider = new PublicProvider();
                // XML is read with the transform copy discarded, and a wrapper tree is built for
                // each top-level signature with no parent.
                XadesSignature[] signatures = readXmlSignatures(uri, true);
                int index = 0;
                SignatureWrapper parent;
                while (true) {
                    if (index < signatures.length) {
                        XadesSignature signature = signatures[index];
                        parent = null;
                        if (debug) {
                            break;
                        }
                        list.add(buildXadesWrapper(parent, signature, provider, store, uri, null));
                        index++;
                        if (!debug) {
                            continue;
                        }
                        int guard = XmlNodeHolder.guard;
                        guard++;
                        XmlNodeHolder.guard = guard;
                    }
                    parent = null;
                    break;
                }
                XadesSignature found = null;
                int searchIndex = 0;
                XadesSignature match;
                while (true) {
                    search: {
                        if (searchIndex < signatures.length) {
                            // Each top-level tree is searched in turn for the fragment id, and the
                            // search stops at the first tree that contains it.
                            found = findChildSignatureGroup(signatures[searchIndex], uri.getFragment());
                            if (!debug) {
                                match = found;
                                if (debug) {
                                    break;
                                }
                                if (match != null) {
                                    break search;
                                }
                                searchIndex++;
                            }
                            if (!debug) {
                                continue;
                            }
                        }
                    }
                    match = found;
                    break;
                }
                // No signature with that id anywhere in the trees raises IllegalArgumentException
                // naming the fragment.
                if (match == null) {
                    throw new IllegalArgumentException(stringTable[16] + uri.getFragment());
                }
                SignatureWrapper located = null;
                int wrapperIndex = 0;
                SignatureWrapper result;
                while (true) {
                    lookup: {
                        if (wrapperIndex < list.size()) {
                            // The wrapper is located by the found signature's URI, which
                            // buildXadesWrapper stored as signatureElement; no match raises
                            // IllegalArgumentException naming the URI.
                            located = findSignatureWrapperById((SignatureWrapper) list.get(wrapperIndex), found.getUri());
                            if (!debug) {
                                result = located;
                                if (debug) {
                                    break;
                                }
                                if (result != null) {
                                    break lookup;
                                }
                                wrapperIndex++;
                            }
                            if (!debug) {
                                continue;
                            }
                        }
                    }
                    result = located;
                    break;
                }
                if (result == null) {
                    throw new IllegalArgumentException(stringTable[15] + found.getUri());
                }
                // The algorithm comes from the key info layout value through DigestLookup, and its
                // toString must be a name MessageDigest.getInstance knows, or
                // NoSuchAlgorithmException is thrown. The value text is turned into bytes with the
                // default charset before hashing.
                String digest = java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance(
                        DigestLookup.getFromString(found.getKeyInfo().getLayout().getValue()).toString())
                        .digest(found.getObjectInfo().getValue().getBytes()));
                return new SignatureFragment(located, digest);
            }
            throw new RuntimeException(stringTable[6]);
        }
        throw new AssertionException(stringTable[17]);
    }

    /**
     * Reads the whole file at the path into memory and builds the tree from those bytes.
     */
    public static SignatureWrapper[] getSignatureTree(String path) throws Exception {
        return getSignatureTree(DataReader.readFromFile(path));
    }

    /**
     * Builds wrapper trees from bytes, checking types in the order PKCS7/PKCS7_T, timestamp, PDF,
     * XML, then S/MIME. Every builder gets a null local store, so certificates are resolved
     * without one. ELS and unknown types throw RuntimeException.
     */
    public static SignatureWrapper[] getSignatureTree(byte[] bs) throws Exception {
        boolean debug = FileUtils.debugFlag;
        SignatureType type = SignatureDetector.detectBytes(bs);
        ArrayList list = new ArrayList();
        boolean matches = type.equals(SignatureType.PKCS7);
        afterPkcs7: {
            notPkcs7: {
                pkcs7: {
                    if (!debug) {
                        if (matches) {
                            break pkcs7;
                        }
                        matches = type.equals(SignatureType.PKCS7_T);
                    }
                    if (debug) {
                        break afterPkcs7;
                    }
                    if (!matches) {
                        break notPkcs7;
                    }
                }
                SignerInfo[] signerInfos = getSignerInfos(bs);
                int index = 0;
                while (index < signerInfos.length) {
                    list.add(buildCmsWrapper(null, null, bs, signerInfos[index], index, null));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.equals(SignatureType.TIMESTAMP_P7);
        }
        if (!debug) {
            if (matches) {
                SignerInfo[] signerInfos = getSignerInfos(bs);
                int index = 0;
                while (index < signerInfos.length) {
                    list.add(buildTimestampWrapper(null, bs, signerInfos[index], index, null));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.isPADES();
        }
        if (!debug) {
            if (matches) {
                LinkedHashMap<String, SignerInfo> signerInfos = getNamedSignerInfosFromBytes(bs);
                for (String name : signerInfos.keySet()) {
                    list.add(buildPadesWrapper(null, bs, signerInfos.get(name), name, null));
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.isXAdES();
        }
        if (!debug) {
            if (matches) {
                PublicProvider provider = new PublicProvider();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // XML is decoded from the input bytes with decodeXmlSignatures, taking its flag
                // from the discarding transform.
                XadesSignature[] signatures = decodeXmlSignatures(bs,
                        XmlTransformer.transformDiscardingCopy(new ByteArrayInputStream(bs), out));
                int index = 0;
                while (index < signatures.length) {
                    list.add(buildXadesWrapper(null, signatures[index], provider, null, null, bs));
                    index++;
                    if (debug) {
                        return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                    }
                    if (debug) {
                        break;
                    }
                }
                if (!debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
            }
            matches = type.equals(SignatureType.SMIME);
        }
        notSmime: {
            smime: {
                if (!debug) {
                    if (matches) {
                        break smime;
                    }
                    matches = type.equals(SignatureType.SMIME_T);
                }
                if (!matches) {
                    break notSmime;
                }
            }
            // S/MIME and S/MIME_T both go through Pkcs7Container, and the signers are decoded from
            // the container's signature part.
            Pkcs7Container container = new Pkcs7Container(bs);
            Pkcs7Container checked = container;
            if (!debug) {
                if (checked == null) {
                    throw new MissingDataException(stringTable[5]);
                }
                checked = container;
            }
            SignerInfo[] signerInfos = getSignerInfos(checked.getSignature());
            int length = signerInfos.length;
            if (!debug) {
                // A container with no signers is rejected with a localized message, as in the URI
                // overload.
                if (length == 0) {
                    throw new Exception(MessageManager.getMessage(stringTable[4]));
                }
                length = 0;
            }
            int index = length;
            while (index < signerInfos.length) {
                list.add(buildSmimeWrapper(container, null, bs, signerInfos[index], index, null));
                index++;
                if (debug) {
                    return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
                }
                if (debug) {
                    break;
                }
            }
            if (!debug) {
                return (SignatureWrapper[]) list.toArray(new SignatureWrapper[list.size()]);
            }
        }
        throw new RuntimeException(stringTable[6]);
    }

    /**
     * Decides whether an XML signature counts as enveloped by looking at the transforms text of
     * each key info entry. It returns true only when at least one entry has blank transforms and
     * another entry's non-blank text passes the prefix test. Each entry can set at most one of the
     * two flags, so a signature with a single entry is never enveloped.
     */
    public static boolean isEnvelopedSignature(XadesSignature signature) {
        boolean debug = FileUtils.debugFlag;
        int hasEmptyTransform = 0;
        int hasOtherTransform = 0;
        int index = 0;
        int value;
        while (true) {
            if (index < signature.getKeyInfo().getEntries().size()) {
                String transforms = signature.getKeyInfo().getEntries().get(index)
                        .getTransforms().toString();
                // Blank means empty after trimming; such an entry sets the first flag and skips
                // the prefix test.
                value = transforms.trim().length();
                if (debug) {
                    break;
                }
                entryChecked: {
                    if (!debug) {
                        if (value == 0) {
                            hasEmptyTransform = 1;
                            if (!debug) {
                                break entryChecked;
                            }
                        }
                        value = transforms.startsWith("") ? 1 : 0;
                    }
                    if (!debug) {
                        if (value == 1) {
                            value = 1;
                            hasOtherTransform = value;
                        }
                    } else {
                        hasOtherTransform = value;
                    }
                }
                index++;
                if (!debug) {
                    continue;
                }
            }
            value = hasEmptyTransform;
            break;
        }
        // Both flags must be set; any other combination falls through to false.
        if (!debug) {
            if (value != 0) {
                value = hasOtherTransform;
                if (debug) {
                    return (value & 1) != 0;
                }
                if (value != 0) {
                    return true;
                }
            }
            value = 0;
        }
        return (value & 1) != 0;
    }

    /**
     * Builds the wrapper for one XML signature and, recursively, for its counter-signatures, which
     * get this wrapper as their parent. It fills in the signer subject, the signing time,
     * references, the enveloped flag, the first signature timestamp, archive timestamps, the
     * signature type and the signing certificate. Timestamps and children are collected only when
     * the signature is not plain XMLDSIG.
     */
    private static SignatureWrapper buildXadesWrapper(SignatureWrapper parent, XadesSignature signature,
            PublicProvider provider, LocalStore store, URI uri, byte[] bs) throws ProviderException,
            InvalidBERException, NoSuchFieldException, ParseException, ErrorCodeException, URISyntaxException {
        boolean debug = FileUtils.debugFlag;
        Date date = null;
        // The signer name is the RFC 1485 subject of the decoded signing certificate; undecodable
        // certificate bytes throw InvalidBERException.
        byte[] certificateBytes = SignatureBuilder.getSigningCertificateBytes(signature);
        String signer = ((Certificate) ASN1Util.decode(Certificate.getTemplate(),
                certificateBytes)).getInfo().getSubject().getRFC1485();
        XadesSignature current = signature;
        signingTime: {
            if (!debug) {
                // Plain XMLDSIG has no signed properties, so the signing time stays null for it.
                if (current.getSignatureType().isXMLDSIG()) {
                    break signingTime;
                }
                current = signature;
            }
            SignatureElement signatureRoot = SignatureBuilder.getSignatureElement(current);
            SigningTime time = signatureRoot.getSignedProperties().getSignedSignatureProperties().getSigningTime();
            if (!debug) {
                if (time != null) {
                    time = signatureRoot.getSignedProperties().getSignedSignatureProperties().getSigningTime();
                    // The date stays null when the signed properties carry no signing time;
                    // otherwise FileUtils parses the time text and may throw ParseException.
                    date = FileUtils.parseDate(time.getValue());
                }
            } else {
                date = FileUtils.parseDate(time.getValue());
            }
        }
        String signatureElement = signature.getUri();
        // The signatureElement is the signature's URI, the key that getSignatureData and the other
        // content readers later match against.
        SignatureWrapper result = new SignatureWrapper(uri, signer, date, signatureElement);
        if (!debug) {
            // Only byte input keeps a buffer; URI input leaves it unset, so the content readers go
            // back to the URI.
            if (bs != null) {
                result.setSignatureBuffer(bs);
            }
            result.setParent(parent);
            // The object info id is stored as signatureValueId, the same id that a URI fragment
            // names in getSignatureWithFragment.
            result.setSignatureValueId(signature.getObjectInfo().getId());
            // The commitment type is taken from signature.getAlgorithm().
            result.setCommitmentType(signature.getAlgorithm());
            result.setEnveloped(isEnvelopedSignature(signature));
        }
        // Ordinary references are added first and the additional ones after, so the first
        // reference, which content readers fall back to, is always an ordinary one when any
        // exists.
        Iterator references = SignatureBuilder.getReferenceWrappers(signature).iterator();
        while (true) {
            if (references.hasNext()) {
                result.addReferenceWrapper((ReferenceWrapper) references.next());
                if (debug) {
                    break;
                }
                if (!debug) {
                    continue;
                }
            }
            references = SignatureBuilder.getAdditionalReferenceWrappers(signature).iterator();
            break;
        }
        XadesSignature certificateSource;
        while (true) {
            collect: {
                if (references.hasNext()) {
                    result.addReferenceWrapper((ReferenceWrapper) references.next());
                    if (debug) {
                        break collect;
                    }
                    if (!debug) {
                        continue;
                    }
                }
                certificateSource = signature;
                if (debug) {
                    break;
                }
                if (!certificateSource.getSignatureType().isXMLDSIG()) {
                    String[] timeStampIds = getSignatureTimestampIds(signature);
                    String[] ids = timeStampIds;
                    if (!debug) {
                        if (ids.length > 0) {
                            // Only the first signature timestamp is parsed; its time is also the
                            // instant at which the timestamping certificate's info is built.
                            TimeStampInfoWrapper info = parseSignatureInfo(getSignatureTimestampBytes(signature, timeStampIds[0]));
                            result.setTimeStampTime(info.getTime());
                            result.setTimeStampId(timeStampIds[0]);
                            result.setTimeStampingCertificate(CertificateUtils.createKeyCertInfo(
                                    (Certificate) ASN1Util.decode(Certificate.getTemplate(),
                                            info.getCertificateBytes()), store, info.getTime()));
                        }
                        ids = getArchiveTimestampIds(signature);
                    }
                    String[] archiveIds = ids;
                    int archiveIndex = 0;
                    while (true) {
                        if (archiveIndex < archiveIds.length) {
                            // Every archive timestamp becomes its own TimeStampWrapper, flagged as
                            // archive and evaluated at its own time.
                            TimeStampInfoWrapper info = parseSignatureInfo(getArchiveTimestampBytes(signature, archiveIds[archiveIndex]));
                            TimeStampWrapper archiveTimeStamp = new TimeStampWrapper();
                            archiveTimeStamp.setArchiveTS(true);
                            archiveTimeStamp.setTimeStampId(archiveIds[archiveIndex]);
                            archiveTimeStamp.setTimeStampTime(info.getTime());
                            archiveTimeStamp.setTimeStampingCertificate(CertificateUtils.createKeyCertInfo(
                                    (Certificate) ASN1Util.decode(Certificate.getTemplate(),
                                            info.getCertificateBytes()), store, info.getTime()));
                            result.addArchiveTimeStampWrapper(archiveTimeStamp);
                            archiveIndex++;
                            if (!debug) {
                                if (!debug) {
                                    continue;
                                }
                                result.setCounterSignature(signature.isCounterSignature());
                            }
                        } else {
                            // The counter-signature flag is copied after all archive timestamps
                            // have been processed.
                            result.setCounterSignature(signature.isCounterSignature());
                        }
                        SignatureElement signatureRoot = SignatureBuilder.getSignatureElement(signature);
                        if (!debug) {
                            if (signatureRoot.getQualifyingProperties() != null) {
                                XmlTemplate unsignedProperties = signatureRoot.getQualifyingProperties()
                                        .getTemplate();
                                if (!debug) {
                                    if (unsignedProperties == null) {
                                        break;
                                    }
                                    unsignedProperties = signatureRoot.getQualifyingProperties()
                                            .getTemplate();
                                }
                                if (!debug) {
                                    if (unsignedProperties == null) {
                                        break;
                                    }
                                    unsignedProperties = signatureRoot.getQualifyingProperties()
                                            .getTemplate();
                                }
                                // Counter-signatures from the element array become children, each
                                // built with this wrapper as parent and the same provider, store,
                                // URI and bytes.
                                ElementDef[] counterSignatures = unsignedProperties.getElementArray();
                                int childIndex = 0;
                                do {
                                    if (childIndex >= counterSignatures.length) {
                                        break;
                                    }
                                    result.addChild(buildXadesWrapper(result, counterSignatures[childIndex].getSignature(),
                                            provider, store, uri, bs));
                                    childIndex++;
                                    if (debug) {
                                        break collect;
                                    }
                                } while (!debug);
                            }
                            break;
                        }
                        break collect;
                    }
                }
                // The type is set for both XML and XMLDSIG signatures once the timestamp and child
                // handling is done.
                result.setSignatureType(signature.getSignatureType());
            }
            certificateSource = signature;
            break;
        }
        // The signing certificate info is evaluated at the signing date, which is null for XMLDSIG
        // or when no signing time is present.
        byte[] signingCertificateBytes = SignatureBuilder.getSigningCertificateBytes(certificateSource);
        result.setSigningCertificate(CertificateUtils.createKeyCertInfo(
                (Certificate) ASN1Util.decode(Certificate.getTemplate(), signingCertificateBytes),
                store, date));
        return result;
    }

    /**
     * Builds the wrapper for one CMS signer and, recursively, for its counter-signers. It fills in
     * the signer subject, the signing time, the commitment type, the signature value digest, a
     * reference for top-level signers, the first timestamp and the signing certificate.
     */
    private static SignatureWrapper buildCmsWrapper(SignatureWrapper parent, URI uri, byte[] bs, SignerInfo signerInfo,
            int index, LocalStore store) throws InvalidBERException, IOException, CryptoException, ErrorCodeException {
        boolean debug = FileUtils.debugFlag;
        String signer = CertificateUtils.findSignerCertificate(signerInfo).getInfo().getSubject().getRFC1485();
        Date date = CertificateUtils.getSigningTime(signerInfo);
        // The signer's position becomes its signatureElement, and getSignatureData later reads it
        // back with Integer.valueOf.
        String signatureElement = String.valueOf(index);
        SignatureWrapper result;
        if (uri != null) {
            result = new SignatureWrapper(uri, signer, date, signatureElement);
        } else {
            result = new SignatureWrapper(bs, signer, date, signatureElement);
        }
        result.setParent(parent);
        result.setCounterSignature(CmsHelper.isCounterSignature(signerInfo));
        ArrayList<SignerInfo> counterSignatures = getCounterSignatures(signerInfo);
        int childIndex = 0;
        while (childIndex < counterSignatures.size()) {
            // Children are numbered by their position among the parent's counter-signatures, so a
            // first counter-signer is "0" just like the first top-level signer; signatureElement
            // values repeat across the tree.
            result.addChild(buildCmsWrapper(result, uri, bs, counterSignatures.get(childIndex), childIndex, store));
            childIndex++;
            if (debug) {
                break;
            }
        }
        SET signedAttributes = signerInfo.getAuthenticatedAttributes();
        int attributeIndex = 0;
        SignerInfo source;
        while (true) {
            int value;
            attributesDone: {
                if (signedAttributes != null) {
                    value = attributeIndex;
                    if (debug) {
                        break attributesDone;
                    }
                    if (value < signedAttributes.size()) {
                        Attribute attribute = (Attribute) signerInfo.getAuthenticatedAttributes().elementAt(attributeIndex);
                        if (!debug) {
                            // A signed attribute of the type in table slot 11 is decoded as a
                            // CommitmentTypeIndication and mapped to a CommitmentType; when
                            // several are present, the last one wins.
                            if (attribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[11]))) {
                                ANY indication = (ANY) attribute.getValues().elementAt(0);
                                result.setCommitmentType(CommitmentType.getFromOID(
                                        ((CommitmentTypeIndication) ASN1Util.decode(
                                                CommitmentTypeIndication.getTemplate(), indication.getEncoded()))
                                                .getCommitmentTypeId()));
                            }
                            attributeIndex++;
                        }
                        if (!debug) {
                            continue;
                        }
                    }
                }
                // The signature value id is a Base64 digest computed from the signer info by
                // CryptoRequestBuilder.
                result.setSignatureValueId(CryptoRequestBuilder.computeSignatureDigestB64(signerInfo));
                source = signerInfo;
                if (debug) {
                    break;
                }
                value = CmsHelper.isCounterSignature(source) ? 1 : 0;
            }
            // Only signers that aren't counter-signatures get a reference; it is detached when no
            // content is embedded, and its id comes from CertificateUtils.getStringAttribute.
            if (value == 0) {
                ReferenceWrapper reference = new ReferenceWrapper();
                reference.setDetached(!CertificateUtils.hasContent(signerInfo));
                reference.setId(CertificateUtils.getStringAttribute(signerInfo));
                result.addReferenceWrapper(reference);
            }
            source = signerInfo;
            break;
        }
        String[] timeStampIndexes = getTimestampIndexes(source);
        // A timestamp attribute turns the type into PKCS7_T, and only the first one is parsed;
        // without any, the type is plain PKCS7.
        if (timeStampIndexes.length > 0) {
            TimeStampInfoWrapper info = parseSignatureInfo(getSignedAttributeBytes(signerInfo, timeStampIndexes[0]));
            result.setTimeStampTime(info.getTime());
            result.setTimeStampId(timeStampIndexes[0]);
            result.setSignatureType(SignatureType.PKCS7_T);
            result.setTimeStampingCertificate(CertificateUtils.createKeyCertInfo(
                    (Certificate) ASN1Util.decode(Certificate.getTemplate(),
                            info.getCertificateBytes()), store, info.getTime()));
            if (debug) {
                result.setSignatureType(SignatureType.PKCS7);
            }
        } else {
            result.setSignatureType(SignatureType.PKCS7);
        }
        // The signing certificate info is evaluated at the signing time, with the local store used
        // for chain lookup.
        result.setSigningCertificate(CertificateUtils.createKeyCertInfo(
                CertificateUtils.findSignerCertificate(signerInfo), store, date));
        return result;
    }

    /**
     * Builds the wrapper for one PDF signature, keyed by its lowercased field name. It always adds
     * a single reference that is not detached, and sets PAdES_T when a timestamp attribute is
     * present, PAdES otherwise.
     */
    private static SignatureWrapper buildPadesWrapper(URI uri, byte[] bs, SignerInfo signerInfo, String signatureElement,
            LocalStore store) throws InvalidBERException, IOException, CryptoException, ErrorCodeException {
        String signer = CertificateUtils.findSignerCertificate(signerInfo).getInfo().getSubject().getRFC1485();
        Date date = CertificateUtils.getSigningTime(signerInfo);
        SignatureWrapper result;
        if (uri == null) {
            result = new SignatureWrapper(bs, signer, date, signatureElement);
        } else {
            result = new SignatureWrapper(uri, signer, date, signatureElement);
        }
        ReferenceWrapper reference = new ReferenceWrapper();
        reference.setDetached(false);
        // The reference id is fixed text from table slot 3, since a PDF signature covers the
        // document revision rather than a named part.
        reference.setId(stringTable[3]);
        result.addReferenceWrapper(reference);
        String[] timeStampIndexes = getTimestampIndexes(signerInfo);
        // Only the first timestamp attribute is parsed, and its time is used to evaluate the
        // timestamping certificate.
        if (timeStampIndexes.length > 0) {
            TimeStampInfoWrapper info = parseSignatureInfo(getSignedAttributeBytes(signerInfo, timeStampIndexes[0]));
            result.setTimeStampTime(info.getTime());
            result.setTimeStampId(timeStampIndexes[0]);
            result.setSignatureType(SignatureType.PAdES_T);
            result.setTimeStampingCertificate(CertificateUtils.createKeyCertInfo(
                    (Certificate) ASN1Util.decode(Certificate.getTemplate(),
                            info.getCertificateBytes()), store, info.getTime()));
            if (FileUtils.debugFlag) {
                result.setSignatureType(SignatureType.PAdES);
            }
        } else {
            result.setSignatureType(SignatureType.PAdES);
        }
        result.setSigningCertificate(CertificateUtils.createKeyCertInfo(
                CertificateUtils.findSignerCertificate(signerInfo), store, date));
        return result;
    }

    /**
     * Builds the wrapper for one S/MIME signer. It copies the exported and hashed data and the
     * detached signature from the container, so getSignatureBytes and getSignatureData can answer
     * from the wrapper alone.
     */
    private static SignatureWrapper buildSmimeWrapper(Pkcs7Container container, URI uri, byte[] bs, SignerInfo signerInfo,
            int index, LocalStore store) throws InvalidBERException, IOException, CryptoException, ErrorCodeException {
        String signer = CertificateUtils.findSignerCertificate(signerInfo).getInfo().getSubject().getRFC1485();
        Date date = CertificateUtils.getSigningTime(signerInfo);
        String signatureElement = String.valueOf(index);
        SignatureWrapper result;
        if (uri == null) {
            result = new SignatureWrapper(bs, signer, date, signatureElement);
        } else {
            result = new SignatureWrapper(uri, signer, date, signatureElement);
        }
        ReferenceWrapper reference = new ReferenceWrapper();
        reference.setDetached(false);
        // The single reference is never detached and is named after the container's content part.
        reference.setId(container.getContentName());
        result.addReferenceWrapper(reference);
        result.setExportedData(container.getExportedData());
        result.setHashedData(container.getHashedData());
        // The signature buffer holds the container's signature part rather than the whole message,
        // which is what the content readers need to decode signer infos again.
        result.setSignatureBuffer(container.getSignature());
        String[] timeStampIndexes = getTimestampIndexes(signerInfo);
        if (timeStampIndexes.length > 0) {
            TimeStampInfoWrapper info = parseSignatureInfo(getSignedAttributeBytes(signerInfo, timeStampIndexes[0]));
            result.setTimeStampTime(info.getTime());
            result.setTimeStampId(timeStampIndexes[0]);
            result.setSignatureType(SignatureType.SMIME_T);
            // Here the timestamping certificate is evaluated at the signing date, while the CMS
            // and PDF builders pass the timestamp time.
            result.setTimeStampingCertificate(CertificateUtils.createKeyCertInfo(
                    (Certificate) ASN1Util.decode(Certificate.getTemplate(),
                            info.getCertificateBytes()), store, date));
            if (FileUtils.debugFlag) {
                result.setSignatureType(SignatureType.SMIME);
            }
        } else {
            result.setSignatureType(SignatureType.SMIME);
        }
        result.setSigningCertificate(CertificateUtils.createKeyCertInfo(
                CertificateUtils.findSignerCertificate(signerInfo), store, date));
        return result;
    }

    /**
     * Builds the wrapper for a signer of a timestamp token. The same certificate serves as both
     * the timestamping and the signing certificate, and the type is always TIMESTAMP_P7.
     */
    private static SignatureWrapper buildTimestampWrapper(URI uri, byte[] bs, SignerInfo signerInfo, int index,
            LocalStore store) throws InvalidBERException, IOException, CryptoException {
        Certificate certificate = CertificateUtils.findSignerCertificate(signerInfo);
        String signer = certificate.getInfo().getSubject().getRFC1485();
        Date date = CertificateUtils.getSigningTime(signerInfo);
        String signatureElement = String.valueOf(index);
        SignatureWrapper result;
        if (uri == null) {
            result = new SignatureWrapper(bs, signer, date, signatureElement);
        } else {
            result = new SignatureWrapper(uri, signer, date, signatureElement);
        }
        ReferenceWrapper reference = new ReferenceWrapper();
        // A token never embeds the timestamped data, so the reference is always marked detached
        // and content readers return null for it.
        reference.setDetached(true);
        reference.setId(CertificateUtils.getStringAttribute(signerInfo));
        result.addReferenceWrapper(reference);
        result.setTimeStampingCertificate(CertificateUtils.createKeyCertInfo(certificate, store, date));
        result.setSignatureType(SignatureType.TIMESTAMP_P7);
        // The token time is set only when getSignatureInfo recognises the content type; otherwise
        // it stays unset.
        TimeStampInfoWrapper info = getSignatureInfo(signerInfo);
        if (info != null) {
            result.setTimeStampTime(info.getTime());
        }
        result.setSigningCertificate(CertificateUtils.createKeyCertInfo(
                CertificateUtils.findSignerCertificate(signerInfo), store, date));
        return result;
    }

    /**
     * Builds a minimal wrapper for an ELS signer: no signer name, no certificate info and no
     * timestamps, only the signing time, the position as signatureElement and one reference.
     */
    private static SignatureWrapper buildElsWrapper(URI uri, byte[] bs, SignerInfo signerInfo, int index, LocalStore store)
            throws InvalidBERException, IOException, CryptoException {
        String signer = null;
        Date date = CertificateUtils.getSigningTime(signerInfo);
        String signatureElement = String.valueOf(index);
        // The wrapper is built from the byte argument even when a URI was given; in that case the
        // buffer is null.
        SignatureWrapper result = new SignatureWrapper(bs, signer, date, signatureElement);
        boolean contentAvailable = CertificateUtils.hasContent(signerInfo);
        ReferenceWrapper reference = new ReferenceWrapper();
        // The reference is detached when the signer info carries no content, which makes the
        // content readers return null or write nothing for it.
        reference.setDetached(!contentAvailable);
        reference.setId(CertificateUtils.getStringAttribute(signerInfo));
        result.addReferenceWrapper(reference);
        result.setSignatureType(SignatureType.ELS);
        return result;
    }
}
