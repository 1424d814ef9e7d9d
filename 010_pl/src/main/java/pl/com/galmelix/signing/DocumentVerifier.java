/*
 * Verifies one signature of a signed PDF and reports failures through the inherited errorMessage,
 * errorCode and verifyingResult fields. verify pulls the signing certificate from the CMS
 * SignerInfo and hands off to verifySignedDocument. That method checks the digest of the signed
 * byte ranges, then the signature value and the signed attributes. It then fixes a verification
 * time from document time stamps or signature time-stamp attributes (applyTimeStamp and
 * timeStampBytesAttr) and checks the signer certificate at that time. When the requested new
 * signature type calls for it, timeStampFile or timeStampBytes embed a fresh document time stamp
 * and hand the resulting temporary file back to the PdfSignatureManager.
 */
package pl.com.galmelix.signing;

import com.itextpdf.text.pdf.PdfDictionary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crl.ModeFlags;
import pl.com.galmelix.crl.TimeStampClient;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.PdfSignatureManager;
import pl.com.galmelix.crypto.common.utils.SignatureEntry;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.settings.Settings2;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.Tupple;

/**
 * Depends on SignatureVerifier for verifyingProperties, verifyingResult, cryptoProvider,
 * passwordContainer, certificateInfoWrapperFactory, the error fields and the startStage/endStage
 * progress calls.
 */
public class DocumentVerifier
    extends SignatureVerifier
{
    /**
     * Entry point that needs only the SignerInfo: ASN1Utils locates the signer certificate inside
     * it, and the full check runs in verifySignedDocument.
     */
    public boolean verify(SignerInfo signerInfo, String signatureName, PdfSignatureManager pdfSignatureManager)
        throws PasswordException, ProviderException, IOException,
        InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException,
        ModeFlags, VerificationException, EngineException, NoSuchAlgorithmException
    {
        // The error fields live on the instance and would otherwise carry a previous call's
        // result, so they are cleared before each run.
        errorMessage = "";
        errorCode = -1;
        org.mozilla.jss.pkix.cert.Certificate signingCertificate = ASN1Utils.getSigningCertificate(signerInfo);
        return verifySignedDocument(signerInfo, signingCertificate, signatureName, pdfSignatureManager);
    }

    /**
     * Returns false with errorMessage/errorCode set for a digest mismatch (1007), a bad signature
     * value (1009), a failed signed-attribute digest check (1039) or an invalid certificate
     * (1002). A missing signature dictionary or unknown digest algorithm raises EngineException
     * with code 1999 instead. Returns true after all checks pass.
     */
    public boolean verifySignedDocument(SignerInfo signerInfo, org.mozilla.jss.pkix.cert.Certificate signingCertificate, String signatureName, PdfSignatureManager pdfSignatureManager)
        throws IOException, EngineException, NoSuchFieldException, NoSuchAlgorithmException
    {
        // Turns true when embedded validation data with certificates is found for this signature
        // or a later document time stamp; it then enables revocation values and can trigger an LTV
        // refresh time stamp.
        boolean shouldSaveCrl = false;

        errorMessage = "";
        errorCode = -1;
        signerInfo.encode(new ByteArrayOutputStream());

        startStage(3);

        // The SHA-1 hex of the raw signature contents is the key under which the manager looks up
        // certificates, CRLs and OCSP responses stored in the document for this signature.
        String signatureHex = pdfSignatureManager.hashSha1Hex(pdfSignatureManager.getSignatureContents(signatureName));
        List<org.mozilla.jss.pkix.cert.Certificate> newCertificates = pdfSignatureManager.getNewCertificates(signatureHex);
        List<org.mozilla.jss.asn1.ASN1Value> newCrls = pdfSignatureManager.getNewCrls(signatureHex);
        List newOcsps = pdfSignatureManager.getNewOcspResponses(signatureHex);
        LocalStore localStore = verifyingProperties.getLocalStore();
        LocalStore newLocalStore = null;
        // A store is built and merged only when certificates are present; CRLs and OCSP responses
        // without any certificate are not added here.
        if (newCertificates.size() > 0)
        {
            newLocalStore = LocalStore.prepareLocalStore(newCertificates, newOcsps, newCrls, cryptoProvider, null);
            verifyingProperties.getLocalStore().add(newLocalStore);
            shouldSaveCrl = true;
        }
        // verifyingResult is optional; every write to it in this class is guarded by a null check.
        if (verifyingResult != null)
        {
            // Crypto-only mode skips trust-list lookup and certificate path building, so the
            // result then carries no path.
            if (!verifyingProperties.isPerformOnlyCryptoVerification())
            {
                // With auto-save on, the shared store is filled from the trust list for this
                // certificate at the verifying date, before the path is built, so the path can use
                // those certificates.
                if (Settings2.isAutoSave())
                    LocalStore.buildFromTSL(verifyingProperties.getLocalStore(), signingCertificate, verifyingProperties.getVerifyingDate());
                verifyingResult.setCertPath(ASN1Utils.buildCertPath(signingCertificate, verifyingProperties.getLocalStore(), certificateInfoWrapperFactory, verifyingProperties.getVerifyingDate()));
            }
            verifyingResult.setVerifyingLocalStore(verifyingProperties.getLocalStore());
            verifyingResult.setSigningCertificate(signingCertificate);
        }
        // Without a signed-data buffer, the location of the first reference wrapper is reported as
        // the signed data.
        if (verifyingProperties.getSignedDataBuffer() == null)
        {
            List<ReferenceWrapper> referenceWrappers = verifyingProperties.getReferenceWrappers();
            if (referenceWrappers != null && referenceWrappers.size() > 0)
            {
                if (verifyingResult != null)
                {
                    verifyingResult.setSignedData(verifyingProperties.getReferenceWrappers().get(0).getDataLocation());

                }
            }
        }
        // Both algorithms come from the SignerInfo itself, so the digest below matches what the
        // signer declared.
        SupportedDigestAlgorithm mdAlgorithm = SupportedDigestAlgorithm.fromOid(signerInfo.getDigestAlgorithm().toOID());
        SupportedSignatureAlgorithm sigAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(signerInfo.getDigestEncryptionAlgorithmIdentifier());

        PdfDictionary signatureDictionary = pdfSignatureManager.getSignatureDictionary2(signatureName);
        byte[] mdbuf = null;

        // Without the signature dictionary there are no byte ranges to hash, so verification
        // cannot proceed.
        if (signatureDictionary == null)
            throw new EngineException(texts[10] + signatureName, 1999);
        try
        {
            // The digest covers the byte ranges the dictionary describes, fed in by updateDigest;
            // the algorithm is looked up by its name string.
            MessageDigest messageDigest = MessageDigest.getInstance(mdAlgorithm.toString());
            pdfSignatureManager.updateDigest(messageDigest, signatureDictionary);
            mdbuf = messageDigest.digest();
        } catch (NoSuchAlgorithmException ex)
        {
            throw new EngineException(texts[4] + signatureName, 1999);
        }
        // Both calls write their findings into verifyingResult before any crypto decision is made.
        pdfSignatureManager.checkSignatures(signatureName, verifyingResult);
        pdfSignatureManager.readSigningReason(signatureDictionary, verifyingResult);
        // When the CMS carries its own content bytes, they must equal the document digest just
        // computed. Example: a 32-byte SHA-256 of the ranges must match the 32 embedded bytes.
        // After that, mdbuf becomes SHA-256 of those 32 bytes, because the signed attributes then
        // refer to the hash of the embedded content.
        byte[] cmsbuf = pdfSignatureManager.extractCmsBytes(signatureDictionary);
        if (cmsbuf != null)
        {
            if (!ByteUtils.areEqual(mdbuf, cmsbuf))
            {
                errorMessage = MessageManager.getMessage(texts[0]);
                errorCode = 1007;
                return false;
            }
            MessageDigest md1 = MessageDigest.getInstance(mdAlgorithm.toString());
            md1.update(cmsbuf);
            mdbuf = md1.digest();
        }
        byte[] sigbuf = null;

        // Signed attributes are checked against mdbuf first; any VerificationFailure returned is
        // copied into the error fields and ends the run.
        SET signedAttributes = signerInfo.getAuthenticatedAttributes();
        byte[] sigAttrDigest = null;
        if (signedAttributes != null)
        {
            VerificationFailure tim = SignatureHelper2.verifySignerAttributes(signedAttributes, verifyingResult, mdbuf, verifyingProperties, certificateInfoWrapperFactory);
            if (tim != null)
            {
                errorMessage = tim.getErrorMessage();
                errorCode = tim.getErrorCode();
                return false;
            }
            // When attributes exist, the signature covers their encoding rather than the document
            // bytes.
            sigAttrDigest = org.mozilla.jss.asn1.ASN1Util.encode(signedAttributes);
        }
        sigbuf = signerInfo.getEncryptedDigest();
        boolean verifiedOk = false;
        String attr = MessageFormat.format(MessageManager.getMessage(texts[3]), sigAlgorithm.toString());
        LogDispatcher.log(attr);

        // With attributes, the provider verifies the attribute encoding. Without them, a raw
        // Signature is fed the embedded content, or else the document ranges.
        if (sigAttrDigest != null)
            verifiedOk = cryptoProvider.verifySignature(sigAttrDigest, sigbuf, sigAlgorithm, signingCertificate, mdAlgorithm);
        else
        {
            try
            {
                Signature sig = cryptoProvider.initVerifySignature(signingCertificate, sigAlgorithm);
                if (cmsbuf != null)
                    sig.update(cmsbuf);
                else
                    pdfSignatureManager.updateSignature(sig, signatureDictionary);
                verifiedOk = sig.verify(sigbuf);
            } catch (SignatureException sigExc)
            {
                // A SignatureException from the declared algorithm leads to one retry as SHA-256
                // with RSA. Any error in that retry leaves verifiedOk false.
                try
                {
                    // retry with SHA-256 with RSA
                    Signature sig = cryptoProvider.initVerifySignature(signingCertificate, SupportedSignatureAlgorithm.SHA2_256withRSA);
                    if (cmsbuf != null)
                        sig.update(cmsbuf);
                    else
                        pdfSignatureManager.updateSignature(sig, signatureDictionary);
                    verifiedOk = sig.verify(sigbuf);
                } catch (Exception exc)
                {
                }
            } catch (Exception ex)
            {
                // Other exceptions are only printed, so verifiedOk stays false and the fallback
                // check below decides.
                ex.printStackTrace();

            }
        }
        if (!verifiedOk)
        {
            //sprawdzanie atrybutow
            if (signedAttributes != null)
            {
                // Second attempt over the BER encoding of the attribute SET under its own tag. If
                // this also fails, the run ends with 1009. With no attributes at all it ends with
                // 1009 and a different message.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                signedAttributes.BERencode(signedAttributes.getTag(), baos);
                byte[] attrbuf = baos.toByteArray();
                if (!cryptoProvider.verifySignature(attrbuf, sigbuf, sigAlgorithm, signingCertificate, mdAlgorithm))
                {
                    errorMessage = MessageManager.getMessage(texts[5]);
                    errorCode = 1009;
                    return false;
                }
            } else
            {
                errorMessage = MessageManager.getMessage(texts[7]);
                errorCode = 1009;
                return false;
            }
        }
        // Stage 3 is closed only on this path; the early returns above leave it open.
        String durationInfo = MessageFormat.format(MessageManager.getMessage(texts[9]), sigAlgorithm.toString());
        LogDispatcher.log(durationInfo);
        endStage(3);

        // The earlier result is overwritten: from here on only the message-digest check on the
        // signed attributes against the certificate decides, with 1039 on failure.
        verifiedOk = SignatureHelper2.verifyMessageDigest(signedAttributes, signingCertificate);

        if (!verifiedOk)
        {
            errorMessage = MessageManager.getMessage(texts[1]);
            errorCode = 1039;
            return false;
        }

        Date date = verifyingProperties.getVerifyingDate();
        // The checker starts at the verifying date; the time-stamp steps below move it with
        // setVerificationDate.
        RevocationChecker certValidator = new RevocationChecker(verifyingProperties, cryptoProvider, date, verifyingResult);

        if (verifyingProperties.getTimeStampId() != null)
        {
            // The configured time-stamp id is an index into the unauthenticated attributes; a
            // non-numeric id makes Integer.parseInt throw NumberFormatException.
            int pos = Integer.parseInt(verifyingProperties.getTimeStampId());
            applyTimeStamp(
                signerInfo,
                Integer.valueOf(pos),
                certValidator,
                sigbuf,
                verifyingProperties.getLocalStore());
        } else
        {
            date = verifyingProperties.getVerifyingDate();
            boolean timeStampValid = true;
            List timeStamps = pdfSignatureManager.getSignatureInfos();

            List signedAttrChain = new ArrayList();

            for (int i = 0; i < timeStamps.size(); i++)
            {
                signedAttrChain.add(((SignatureEntry) timeStamps.get(i)).getSignedAttributes());
            }
            if (timeStampValid)
            {
                // Each PKCS#7 signature whose contents decode as ContentInfo is keyed by its
                // generation time from TimeStampClient.getTimeOf. Entries that fail to decode are
                // skipped silently, and two entries with the same time keep only the later put.
                ArrayList<String> names = pdfSignatureManager.getPkcs7SignatureNames();
                Map<Object, Tupple> signaturesTimesGenerated = new HashMap<Object, Tupple>();
                TimeStampClient tim = new TimeStampClient(verifyingProperties.getTimeStampingProperties(), passwordContainer);

                for (String name : names)
                {
                    byte[] contentsByte = pdfSignatureManager.getSignatureContents(name);
                    org.mozilla.jss.pkcs7.ContentInfo contents = null;
                    try
                    {
                        contents = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), contentsByte);
                    } catch (Exception e)
                    {
                    }

                    if (contents != null)
                    {
                        signaturesTimesGenerated.put(TimeStampClient.getTimeOf(contents), new Tupple(name, contentsByte));
                    }
                }

                // only the first document time stamp is verified without the embedded revocation values
                boolean shouldSaveTsl = true;
                // For each entry, the message-imprint algorithm is read from the encapsulated
                // token content. The entry's own byte ranges are hashed with that algorithm to
                // give the imprint that verifyDocumentTimeStamp checks.
                for (Map.Entry<Object, Tupple> name : signaturesTimesGenerated.entrySet())
                {
                    Tupple val = name.getValue();
                    String nm = (String) val.getValue1();
                    byte[] vl = (byte[]) val.getValue2();
                    org.mozilla.jss.pkcs7.ContentInfo signature = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), vl);
                    OCTET_STRING content = (OCTET_STRING) ((SignedData) signature.getInterpretedContent()).getContentInfo().getInterpretedContent();
                    org.mozilla.jss.pkix.primitive.AlgorithmIdentifier sgProps = ((TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), content.toByteArray())).getMessageImprint().a_4();
                    PdfDictionary date_dictionary = pdfSignatureManager.getSignatureDictionary2(nm);
                    MessageDigest messageDigest = MessageDigest.getInstance(SupportedDigestAlgorithm.fromOid(sgProps.getOID()).toString());
                    pdfSignatureManager.updateDigest(messageDigest, date_dictionary);
                    byte[] hsh = messageDigest.digest();

                    LocalStore store = verifyingProperties.getLocalStore();
                    // The first entry visited is checked without revocation values. Its time
                    // becomes the checker's date, and it is recorded as time source 0 together
                    // with its wrapper.
                    if (shouldSaveTsl)
                    {
                        shouldSaveTsl = false;
                        verifyingProperties.setVerifyWithRevocationValues(false);

                        date = tim.verifyDocumentTimeStamp(vl, hsh, certValidator, store);
                        certValidator.setVerificationDate(date);

                        if (verifyingResult != null)
                        {
                            verifyingResult.setTimeSource(0);
                            verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapperFromBytes(vl, verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
                        }
                    } else
                    {
                        // Later entries look up their own embedded validation data by the SHA-1
                        // hex of their contents. Revocation values are enabled only when that data
                        // includes certificates.
                        String sh1Signature = pdfSignatureManager.hashSha1Hex(vl);
                        newCertificates = pdfSignatureManager.getNewCertificates(sh1Signature);
                        newCrls = pdfSignatureManager.getNewCrls(sh1Signature);
                        newOcsps = pdfSignatureManager.getNewOcspResponses(sh1Signature);
                        if (newCertificates.size() > 0)
                        {
                            newLocalStore = LocalStore.prepareLocalStore(newCertificates, newOcsps, newCrls, cryptoProvider, null);
                            verifyingProperties.getLocalStore().add(newLocalStore);
                            shouldSaveCrl = true;
                            verifyingProperties.setVerifyWithRevocationValues(true);
                        } else
                            verifyingProperties.setVerifyWithRevocationValues(false);
                        date = tim.verifyDocumentTimeStamp(vl, hsh, certValidator, store);
                        certValidator.setVerificationDate(date);
                    }
                }
                // Any embedded data found along the way turns revocation values back on before the
                // signature's own time-stamp attributes are processed. A null position means all
                // such attributes are scanned.
                if (shouldSaveCrl)
                    verifyingProperties.setVerifyWithRevocationValues(true);
                applyTimeStamp(signerInfo, null, certValidator, sigbuf, localStore);
            }
        }

        startStage(4);
        // Without embedded validation data the reported time falls back to the configured
        // verifying date; the checker is reset only when that date is non-null.
        if (!shouldSaveCrl)
        {
            date = verifyingProperties.getVerifyingDate();
            if (date != null)
                certValidator.setVerificationDate(date);
        }

        if (verifyingResult != null)
            verifyingResult.setTime(date);

        // On failure, the message names the subject and the date; if the subject cannot be read,
        // an empty name is used.
        boolean valid = certValidator.isCertificateValid(signingCertificate);
        if (!valid)
        {
            String signerName = "";
            try
            {
                signerName = signingCertificate.getInfo().getSubject().d();
            } catch (InvalidBERException e)
            {

            }
            errorMessage = MessageFormat.format(MessageManager.getMessage(texts[8]), signerName, date);
            errorCode = 1002;
            return false;
        }
        if (shouldSaveCrl)
            verifyingProperties.setVerifyWithRevocationValues(true);
        else
            verifyingProperties.setVerifyWithRevocationValues(false);
        // Revocation values are used exactly when embedded validation data was found. The store
        // passed is the one read at the start, which the merges above added to.
        certValidator.verifyCertificate(signingCertificate, true, 1, localStore);

        boolean createTimeStamp;
        // A new time stamp is made either for an LTV refresh when new validation data exists, or
        // when the requested type ranks above plain PAdES by isParentThan.
        if (shouldSaveCrl
            && (verifyingProperties.getNewSignatureType() == SignatureType.PAdES_LTV_REFRESH))
            createTimeStamp = true;
        else
            createTimeStamp = verifyingProperties.getNewSignatureType().isParentThan(SignatureType.PAdES);
        if (createTimeStamp)
        {
            File newFile;
            // The time-stamped copy is built from memory when the manager has no file path. The
            // old manager is closed before the new temporary file is attached to it.
            if (pdfSignatureManager.getFilePath() == null)
                newFile = timeStampBytes(pdfSignatureManager.getPdfBytes(), signingCertificate, pdfSignatureManager.getSignatureContents(signatureName));
            else
                newFile = timeStampFile(new File(pdfSignatureManager.getFilePath()), signingCertificate, pdfSignatureManager.getSignatureContents(signatureName));
            pdfSignatureManager.close();
            pdfSignatureManager.setTempFile(newFile);
        }
        endStage(4);
        // Attribute details are attached last, only after every check has passed.
        if (verifyingResult != null)
            if (signedAttributes != null)
                verifyingResult.setAttributes(ASN1Utils.extractAttributes(signedAttributes, signerInfo));
        return true;
    }

    /**
     * Does nothing when there are no unauthenticated attributes. With a null position, every
     * attribute whose type equals the OID in texts[11] is processed, and each one overwrites the
     * checker's date, so the last match wins. With a position, an index at or past the size throws
     * ModeFlags 1010, and the attribute there is used only if its type equals the OID in texts[2].
     */
    private void applyTimeStamp(SignerInfo signerInfo, Integer timeStampPosition, RevocationChecker certValidator, byte[] sourceBin, LocalStore localStore)
        throws NoSuchFieldException, EngineException, IOException
    {
        SET contents = signerInfo.getUnauthenticatedAttributes();
        if (contents != null)
        {
            if (timeStampPosition == null)
            {
                for (int i = 0; i < contents.size(); i++)
                {
                    org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) contents.elementAt(i);
                    if (new OBJECT_IDENTIFIER(texts[11]).equals(attr.getType()))
                    {
                        certValidator.setVerificationDate(timeStampBytesAttr(attr, certValidator, sourceBin, localStore));
                    }
                }
            } else
            {
                if (timeStampPosition >= contents.size())
                    throw new ModeFlags(MessageManager.getMessage(texts[12]), 1010);
                org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) contents.elementAt(timeStampPosition);
                if (new OBJECT_IDENTIFIER(texts[2]).equals(attr.getType()))
                {
                    certValidator.setVerificationDate(timeStampBytesAttr(attr, certValidator, sourceBin, localStore));
                }
            }
        }
    }

    /**
     * Returns the time from one time-stamp attribute and fails with ModeFlags 1011 when no time
     * results, including when the type is not the texts[2] OID. Stage 7 is ended only on success.
     */
    private Date timeStampBytesAttr(org.mozilla.jss.pkcs7.Attribute attr, RevocationChecker certValidator, byte[] sourceBin, LocalStore localStore)
        throws NoSuchFieldException, EngineException, IOException
    {
        Date date = null;
        startStage(7);
        if (new OBJECT_IDENTIFIER(texts[2]).equals(attr.getType()))
        {
            // Only the first value of the attribute is used; it is re-encoded so it can be decoded
            // again under a known template.
            org.mozilla.jss.asn1.ASN1Value tmpObj = attr.getValues().elementAt(0);
            TimeStampClient tim = new TimeStampClient(verifyingProperties.getTimeStampingProperties(), passwordContainer);
            org.mozilla.jss.pkcs7.ContentInfo tmst = null;
            ByteArrayOutputStream collect = new ByteArrayOutputStream();
            tmpObj.encode(collect);
            try
            {
                // A decode failure is not an error here; it selects the octet-string form below.
                tmst = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), collect.toByteArray());
            } catch (Exception e)
            {
                tmst = null;
            }
            if (tmst == null)
            {
                // the attribute holds the time stamp token as an octet string
                OCTET_STRING val = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(tmpObj));
                // Either form is checked against sourceBin, the signature value passed in by the
                // caller, and the matching wrapper is recorded.
                byte[] tmpRt = val.toByteArray();
                date = tim.getTimeFromBytes(tmpRt, sourceBin, certValidator, localStore);
                if (verifyingResult != null)
                    verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapperFromBytes(tmpRt, verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
            } else
            {
                date = tim.verifyTimeStamp(tmst, sourceBin, certValidator, localStore);
                if (verifyingResult != null)
                    verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(tmst, verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
            }
        }
        if (date == null)
            throw new ModeFlags(MessageManager.getMessage(texts[6]), 1011);
        else
            endStage(7);

        return date;
    }

    /**
     * Opens the PDF at the path, delegates to timeStampDocument and closes the manager in every
     * case. ModeFlags passes through unchanged. Other exceptions are rewrapped with their message
     * and their own cause rather than the exception itself.
     */
    public File timeStampFile(File file, org.mozilla.jss.pkix.cert.Certificate signingCertificate, byte[] signature)
        throws EngineException
    {
        PdfSignatureManager pdfSignatureManager = null;
        try
        {
            pdfSignatureManager = new PdfSignatureManager(file.getAbsolutePath());
            return timeStampDocument(pdfSignatureManager, signingCertificate, signature);
        } catch (ModeFlags d)
        {
            throw d;
        } catch (Exception e)
        {
            throw new EngineException(e.getMessage(), e.getCause());
        } finally
        {
            if (pdfSignatureManager != null)
                pdfSignatureManager.close();
        }

    }

    /**
     * Same flow for an in-memory PDF, except that PasswordException keeps its code when rewrapped
     * and other exceptions are printed before rewrapping.
     */
    public File timeStampBytes(byte[] pdf, org.mozilla.jss.pkix.cert.Certificate signingCertificate, byte[] signature)
        throws EngineException
    {
        PdfSignatureManager pdfSignatureManager = null;
        try
        {
            pdfSignatureManager = new PdfSignatureManager(pdf);
            return timeStampDocument(pdfSignatureManager, signingCertificate, signature);
        } catch (ModeFlags d)
        {
            throw d;
        } catch (PasswordException e)
        {
            throw new EngineException(e.getMessage(), e.getCode());
        } catch (Exception ex)
        {
            ex.printStackTrace();
            throw new EngineException(ex.getMessage(), ex.getCause());
        } finally
        {
            if (pdfSignatureManager != null)
                pdfSignatureManager.close();
        }

    }

    /**
     * Builds the time-stamp imprint by hashing the string that extractSignerName returns with the
     * configured time-stamp digest algorithm. It then requests a token for that imprint,
     * DER-encodes the returned ContentInfo, embeds it and returns the manager's temporary file.
     */
    private File timeStampDocument(PdfSignatureManager pdfSignatureManager, org.mozilla.jss.pkix.cert.Certificate signingCertificate, byte[] signature)
        throws ModeFlags, ProviderException, PasswordException, Exception
    {
        PublicProvider provider = new PublicProvider();
        String signerIdentifier = pdfSignatureManager.
            extractSignerName(
                signingCertificate,
                verifyingProperties.getLocalStore(), signature);
        byte[] signerToMessage = provider.hashMessage(signerIdentifier, verifyingProperties.getTimeStampingProperties().getDigestAlgorithm());
        TimeStampClient tsClient = new TimeStampClient(verifyingProperties.getTimeStampingProperties(), passwordContainer);
        org.mozilla.jss.pkcs7.ContentInfo contents = tsClient.requestTimeStamp(
            signerToMessage,
            verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(),
            null,
            verifyingProperties.getLocalStore(),
            null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        contents.encode(baos);
        pdfSignatureManager.embedSignature(baos.toByteArray());
        return pdfSignatureManager.getTempFile();
    }
    /**
     * Thirteen strings filled once at class load and used as MessageManager keys, OID strings and
     * prefixes for EngineException messages.
     */
    private static final String[] texts;

    /**
     * Splits packed text into segments, each preceded by one character giving its length.
     * lowerBound is advanced past that length character, the segment is decoded with the current
     * key and stored, and the next length is read if data remains. When the first block runs out,
     * the loop switches once to a second block with its own starting length and key. keyIndex runs
     * on across both blocks into the same array.
     */
    static
    {
        String[] textsStr = new String[13];
        int keyIndex = 0;
        String encodedStrings = "";
        int length = encodedStrings.length();
        char type = '(';
        int key = 73;
        int lowerBound = -1;
        boolean lastBlock = false;
        while (true)
        {
            ++lowerBound;
            textsStr[keyIndex++] = decode(encodedStrings.substring(lowerBound, lowerBound + type), key);
            lowerBound += type;
            if (lowerBound < length)
            {
                type = encodedStrings.charAt(lowerBound);
                continue;
            }
            if (lastBlock)
                break;
            encodedStrings = "";
            length = encodedStrings.length();
            type = '\u001a';
            key = 47;
            lowerBound = -1;
            lastBlock = true;
        }
        texts = textsStr;
    }

    /**
     * XORs each character with key ^ mask, where the mask is picked from seven values by position
     * modulo 7, so positions 0, 7 and 14 share a mask. The do-while handles position 0 before
     * testing the length. The result is interned, so equal texts share one instance.
     */
    private static String decode(String encoded, int key)
    {
        char[] tmp3 = encoded.toCharArray();
        int i = 0;
        do
        {
            int mask;
            switch (i % 7)
            {
            case 0:
                mask = 21;
                break;
            case 1:
                mask = 31;
                break;
            case 2:
                mask = 100;
                break;
            case 3:
                mask = 7;
                break;
            case 4:
                mask = 17;
                break;
            case 5:
                mask = 48;
                break;
            default:
                mask = 114;
                break;
            }
            tmp3[i] = (char) (tmp3[i] ^ (key ^ mask));
            i++;
        } while (i < tmp3.length);
        return new String(tmp3).intern();
    }
}
