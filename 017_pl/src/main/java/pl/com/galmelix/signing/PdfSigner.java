/*
 * Signs a PDF by having SignedPdfReader prepare the document and return the byte range the
 * signature must cover. That range is hashed and the hash goes into signed attributes, which the
 * private key signs. Everything is then wrapped in a CMS SignedData ContentInfo, which the reader
 * embeds into the output file. signFileAuto stores the signing properties and calls signFile,
 * which wraps the two URIs and hands off to signStream, so the signingProperties field must be set
 * before signStream runs. SigningState checkpoints between stages let a cancel stop the run, and
 * notifyStart/notifyEnd bracket stage 1 (key signing) and stage 2 (encoding and writing).
 */
package pl.com.galmelix.signing;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.SigningState;
import pl.com.galmelix.crypto.common.utils.SignedPdfReader;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResponseBuffer;

/**
 * Signs PDF documents with a CMS SignedData structure.
 */
public class PdfSigner extends DocumentSigner {

    /**
     * Entries are read by position: entry 5 is parsed as an object identifier, and the others are
     * passed to MessageManager as message keys.
     */
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Every entry is decoded once, at class load, so later lookups are plain array reads.
            strings[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR masking applied to the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            // The mask depends only on the position modulo 5, so the five masks repeat every five
            // characters; for example, position 7 gives 7 % 5 = 2 and mask 86, and applying the
            // same XOR twice restores the character.
            switch (pos % 5) {
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 114;
                    break;
                default:
                    mask = 110;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public void signFileAuto(URI signedFileUri, URI toSign, SigningProperties signingProperties) throws PasswordException, Exception {
        // Stored on the instance before signFile because signStream reads the field rather than
        // taking it as a parameter.
        this.signingProperties = signingProperties;
        Log.log(MessageManager.getMessage(strings[0]));
        signFile(signedFileUri, toSign);
        Log.log(MessageManager.getMessage(strings[1]));
    }

    @Override
    public void signFile(URI signedFileUri, URI toSign) throws PasswordException, Exception {
        ContentSource source = new ContentSource(signedFileUri);
        ResponseBuffer input = new ResponseBuffer(toSign);
        signStream(source, FileUtils.getUriFileName(signedFileUri), input);
    }   // signFile

    public void signStream(ContentSource source, String name, ResponseBuffer input) throws PasswordException, Exception {

        // Clears any earlier cancel request so the checkCancelled checkpoints below only react to
        // a cancel made during this run.
        SigningState.setCancelled(false);
        Log.log(MessageManager.getMessage(strings[6]));
        Certificate cert = signingProperties.getKeyCertInfo().getCertDecoded();

        ContentInfo con = null;
        SignerInfo sig_data = null;

        IssuerAndSerialNumber se = null;

        SigningState.checkCancelled();

        SignedPdfReader reader;
        // A file source is read from its URI; any other source is read from its in-memory bytes.
        if (source.isFile()) {
            reader = new SignedPdfReader(source.getUri());
        } else {
            reader = new SignedPdfReader(source.getData());
        }
        // The signer's subject in RFC 1485 form and the PDF settings go to the reader, which
        // returns the stream of document bytes that the signature will cover.
        InputStream truncated = reader.beginSigning(cert.getInfo().getSubject().getRFC1485(), signingProperties.getPdfProperties());

        byte[] digest_value = signingProperties.getPublicProvider().hashMessage(truncated, signingProperties.getDigestAlgorithm());

        // ContentInfo with null content, so the PDF bytes are not embedded in the CMS structure.
        con = new ContentInfo(new OBJECT_IDENTIFIER(strings[5]), null);

        Log.log(MessageManager.getMessage(strings[8]));

        SigningState.checkCancelled();

        IssuerAndSerialNumber s_item = new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber());

        SET s_seq = new SET();
        // Certificate set embedded in SignedData so that verifiers can find the signer's
        // certificate.
        s_seq.addElement(signingProperties.getKeyCertInfo().getCertDecoded());

        // The same digest algorithm identifier, with NULL parameters, is used both in the
        // SignedData digest set and in the SignerInfo.
        AlgorithmIdentifier d_inf = new AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOid(), new NULL());
        SET d_inf_seq = new SET();
        d_inf_seq.addElement(d_inf);

        AlgorithmIdentifier s_inf = this.createDigestAlgorithmId(signingProperties);

        se = s_item;

        SigningState.checkCancelled();

        // The attributes carry the document digest; what gets signed is these attributes, not the
        // PDF bytes directly.
        SET s_inf_seq = this.buildSignedAttributes(digest_value, signingProperties.getKeyCertInfo().getCertDecoded(), name);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // DER encoding of the signed attributes; its hash is the input to the private-key
        // operation below.
        s_inf_seq.encode(baos);

        DigestInfo digestAttrib = null;
        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        digestAttrib = new DigestInfo(new AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOid(), new NULL()),
                new OCTET_STRING(signingProperties.getPublicProvider().hashMessage(baos.toByteArray(), signingProperties.getDigestAlgorithm())));

        baos.close();

        digestAttrib.encode(baos2);
        baos2.close();

        SET us_inf_seq = new SET();

        SigningState.checkCancelled();

        notifyStart(1);

        Log.log(MessageManager.getMessage(strings[2]));
        // The encoded attributes are hashed again and that hash, the digest algorithm, the key
        // info and the password container go to signData.
        byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(signingProperties.getPublicProvider().hashMessage(baos.toByteArray(), signingProperties.getDigestAlgorithm()), signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), passwordContainer);

        sig_data = buildSignerInfo(se, d_inf, s_inf, s_inf_seq, signature);  // signed attributes; the unsigned ones are added by processSignature
        Log.log(MessageManager.getMessage(strings[3]));

        notifyEnd(1);

        SigningState.checkCancelled();

        SET sg_seq = new SET();
        sg_seq.addElement(sig_data);

        SigningState.checkCancelled();

        // One signer and no CRLs; processSignature runs before the wrap below so that its changes
        // to sg_data end up in the encoding.
        SignedData sg_data = new SignedData(d_inf_seq, con, s_seq, null, sg_seq);
        this.processSignature(sg_data, sig_data);

        SigningState.checkCancelled();

        con = new ContentInfo(sg_data);

        SigningState.checkCancelled();

        notifyStart(2);

        baos2 = new ByteArrayOutputStream();

        con.encode(baos2);

        // The DER-encoded ContentInfo is handed to the reader, which returns the file holding the
        // signed PDF.
        File file = reader.finishSigning(baos2.toByteArray());

        if (input.hasUri()) {
            Log.log(MessageManager.getMessage(strings[7]));
            SigningState.checkCancelled();

            boolean fromXml = input.isRemote();
            // Remote URIs are written through DataWriter.writeData, and any other URI is written
            // to the local file at its path.
            if (fromXml) {
                DataWriter.writeData(input.getUri(), file);
            } else {
                DataWriter.writeToFile(new File(input.getUri().getPath()), file);
            }
            SigningState.checkCancelled();

            Log.log(MessageFormat.format(MessageManager.getMessage(strings[4]), FileUtils.getUriFileName(input.getUri())));
        } else {
            // With no target URI, the signed file's bytes are copied to the buffer's output stream
            // instead.
            FileInputStream in = new FileInputStream(file);
            byte[] fileBytes = new byte[in.available()];
            in.read(fileBytes);
            input.getOutputStream().write(fileBytes);
            in.close();
        }
        // The temporary file is removed only after the output has been written; an exception
        // thrown earlier skips this call.
        reader.deleteTempFile();

        SigningState.checkCancelled();

        notifyEnd(2);

        if (signingResult != null) {
            // The signed attributes are reported to the result holder only when one is attached.
            signingResult.setAttributes(CertificateUtils.getAttributes(s_inf_seq));
        }
    }
}
