package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.cc;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.asn1.yc;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.w;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.DebugLog;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.InterruptCheck;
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
public class PdfSigner extends CmsSigner {

    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR masking applied to the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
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
        return new String(chars).intern();
    }

    @Override
    public void signFileAuto(URI signedFileUri, URI toSign, SigningProperties signingProperties) throws PasswordException, Exception {
        this.properties = signingProperties;
        DebugLog.log(MessageManager.getMessage(strings[0]));
        signFile(signedFileUri, toSign);
        DebugLog.log(MessageManager.getMessage(strings[1]));
    }

    @Override
    public void signFile(URI signedFileUri, URI toSign) throws PasswordException, Exception {
        ContentSource source = new ContentSource(signedFileUri);
        ResponseBuffer input = new ResponseBuffer(toSign);
        signStream(source, FileUtils.getFileName(signedFileUri), input);
    }   // signFile

    @Override
    public void signStream(ContentSource source, String name, ResponseBuffer input) throws PasswordException, Exception {

        InterruptCheck.setInterrupted(false);
        DebugLog.log(MessageManager.getMessage(strings[6]));
        org.mozilla.jss.d.a.a cert = properties.getKeyCertInfo().getCertDecoded();

        org.mozilla.jss.c.c con = null;
        w sig_data = null;

        org.mozilla.jss.c.o se = null;

        InterruptCheck.check();

        SignedPdfReader reader;
        if (source.isFile()) {
            reader = new SignedPdfReader(source.getFile());
        } else {
            reader = new SignedPdfReader(source.getData());
        }
        InputStream truncated = reader.beginSigning(cert.d().g().d(), properties.getPdfProperties());

        byte[] digest_value = properties.getPublicProvider().hashMessage(truncated, properties.getDigestAlgorithm());

        con = new org.mozilla.jss.c.c(new tb(strings[5]), null);

        DebugLog.log(MessageManager.getMessage(strings[8]));

        InterruptCheck.check();

        o s_item = new o(cert.d().d(), cert.d().b());

        cc s_seq = new cc();
        s_seq.a(properties.getKeyCertInfo().getCertDecoded());

        org.mozilla.jss.d.c.b d_inf = new org.mozilla.jss.d.c.b(properties.getDigestAlgorithm().getOID(), new rb());
        cc d_inf_seq = new cc();
        d_inf_seq.a(d_inf);

        org.mozilla.jss.d.c.b s_inf = this.getDigestAlgorithmIdentifier(properties);

        se = s_item;

        InterruptCheck.check();

        cc s_inf_seq = this.buildSignedAttributes(digest_value, properties.getKeyCertInfo().getCertDecoded(), name);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        s_inf_seq.a(baos);

        org.mozilla.jss.c.g digestAttrib = null;
        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        digestAttrib = new org.mozilla.jss.c.g(new org.mozilla.jss.d.c.b(properties.getDigestAlgorithm().getOID(), new rb()),
                new vb(properties.getPublicProvider().hashMessage(baos.toByteArray(), properties.getDigestAlgorithm())));

        baos.close();

        digestAttrib.a(baos2);
        baos2.close();

        cc us_inf_seq = new cc();

        InterruptCheck.check();

        notifyStart(1);

        DebugLog.log(MessageManager.getMessage(strings[2]));
        byte[] signature = properties.getKeyCertInfo().getPrivateProvider().sign(baos2.toByteArray(), properties.getKeyCertInfo());

        sig_data = new w();

        sig_data.a(new yc(1L));
        sig_data.a(se);
        sig_data.a(d_inf);
        sig_data.b(s_inf);
        sig_data.a(s_inf_seq);  // signed attributes
        sig_data.b(us_inf_seq);
        sig_data.a(new vb(signature));
        DebugLog.log(MessageManager.getMessage(strings[3]));

        notifyEnd(1);

        InterruptCheck.check();

        this.addValidationData(sig_data);

        InterruptCheck.check();

        cc sg_seq = new cc();
        sg_seq.a(sig_data);

        InterruptCheck.check();

        org.mozilla.jss.c.u sg_data = new org.mozilla.jss.c.u(d_inf_seq, con, s_seq, null, sg_seq);

        InterruptCheck.check();

        con = new org.mozilla.jss.c.c(sg_data);

        InterruptCheck.check();

        notifyStart(2);

        baos2 = new ByteArrayOutputStream();

        con.a(baos2);

        File file = reader.finishSigning(baos2.toByteArray());

        if (input.hasTarget()) {
            DebugLog.log(MessageManager.getMessage(strings[7]));
            InterruptCheck.check();

            boolean fromXml = input.isRemote();
            if (fromXml) {
                DataWriter.writeData(input.getTarget(), file);
            } else {
                DataWriter.writeToFile(new File(input.getTarget().getPath()), file);
            }
            InterruptCheck.check();

            DebugLog.log(MessageFormat.format(MessageManager.getMessage(strings[4]), FileUtils.getDisplayPath(input.getTarget())));
        } else {
            FileInputStream in = new FileInputStream(file);
            byte[] fileBytes = new byte[in.available()];
            in.read(fileBytes);
            input.getOutputStream().write(fileBytes);
            in.close();
        }
        reader.cleanup();

        InterruptCheck.check();

        notifyEnd(2);

        if (resultWrapper != null) {
            resultWrapper.setAttributes(CertificateUtils.parseAttributes(s_inf_seq));
        }
    }
}
