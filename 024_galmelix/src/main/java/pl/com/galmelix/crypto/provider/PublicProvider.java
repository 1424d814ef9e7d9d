package pl.com.galmelix.crypto.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.app.config.FeatureFlags;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.PublicProvider2;
import pl.com.galmelix.util.base64.Base64Helper;

/**
 * PublicProvider defines class implementing the PublicProvider2 interface
 */
public class PublicProvider implements PublicProvider2 {
    @Override
    public byte[] b64ToBin(String base64Data) throws ProviderException {
        return b64ToBin(base64Data.getBytes());
    }

    public byte[] b64ToBin(File data64File) throws ProviderException {
        try (InputStream fis = new FileInputStream(data64File);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            Base64Helper.decode(fis, bos);
            return bos.toByteArray();
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    public void b64ToBin(File data64File, File dataBinFile) throws ProviderException {
        try (InputStream fis = new FileInputStream(data64File);
             OutputStream bos = new FileOutputStream(dataBinFile)) {
            Base64Helper.decode(fis, bos);
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    public byte[] b64ToBin(byte[] base64Bytes) throws ProviderException {
        try {
            final ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            final Base64InputStream b64is = new Base64InputStream(bais);
            byte[] decoded = new byte[base64Bytes.length];
            int bytesRead = b64is.read(decoded);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            if (bytesRead > 0) {
                bao.write(decoded, 0, bytesRead);
            }
            return bao.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        }
    }

    public byte[] binToB64(InputStream inputStream, int blockSize) throws ProviderException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final PrintStream printStream = new PrintStream(byteArrayOutputStream);
        Base64OutputStream out = null;
        try {
            if (blockSize > 0)
                out = new Base64OutputStream(printStream, blockSize);
            else
                out = new Base64OutputStream(printStream);
            byte[] buffer = new byte[32768];
            int read;
            while (((read = inputStream.read(buffer)) != -1)) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String binToB64(byte[] data) throws ProviderException {
        byte[] b64 = binToB64Bytes(new ByteArrayInputStream(data));
        try {
            return new String(b64, strings[21]).trim(); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public byte[] binToB64Bytes(InputStream inputStream) throws ProviderException {
        // line breaks are left out when the flag is set
        int blockSize = 16;
        if (FeatureFlags.isEnabled())
            blockSize = 0;
        byte[] b64 = binToB64(inputStream, blockSize);
        return b64;
    }

    public void binToB64Bytes(InputStream data, OutputStream outputStream) throws ProviderException {
        try {
            Base64Helper.encode(data, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public byte[] hashMessage(byte[] data, final SupportedDigestAlgorithm algo) throws ProviderException {
        try {
            MessageDigest sha = MessageDigest.getInstance(algo.toString());
            return sha.digest(data);
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public byte[] hashMessage(InputStream message, final SupportedDigestAlgorithm algo) throws ProviderException {
        try {
            byte[] buffer = new byte[102400];
            MessageDigest sha = MessageDigest.getInstance(algo.toString());
            int readBytes = 0;
            while ((readBytes = message.read(buffer)) >= 0)
                sha.update(buffer, 0, readBytes);
            return sha.digest();
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    public byte[] hashFile(File data, final SupportedDigestAlgorithm algo) throws ProviderException, FileNotFoundException {
        return hashMessage(new FileInputStream(data), algo);
    }

    PublicKey toPublicKey(SubjectPublicKeyInfo cert) {
        boolean rsaULA = false;
        X509EncodedKeySpec spec = new X509EncodedKeySpec(cert.getEncoded());
        try {
            KeyFactory kf;
            if ((cert.getAlgorithm() != null && cert.getAlgorithm().equalsIgnoreCase(strings[23]))) {
                kf = KeyFactory.getInstance(strings[13]);
            } else if (cert.getAlgorithm() != null && cert.getAlgorithm().equalsIgnoreCase(strings[18])) {
                kf = KeyFactory.getInstance(strings[22]);
            } else {
                rsaULA = cert.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(strings[8]));
                if (rsaULA) {
                    try {
                        kf = KeyFactory.getInstance(strings[12]);
                    } catch (Exception e) {
                        kf = KeyFactory.getInstance(strings[2]);
                    }
                } else {
                    kf = KeyFactory.getInstance(strings[0]);
                }
            }
            return kf.generatePublic(spec);
        } catch (Exception e) {
            System.out.println(cert.getAlgorithm());
            System.out.println(cert.getFormat());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean verifySignature(byte[] message, byte[] signature, final SupportedSignatureAlgorithm signType, Certificate signCert) throws ProviderException {
        boolean output = false;
        if (signType == null) {
            throw new ProviderException(strings[19]);
        }
        final boolean isPss = (signType.toString().contains(strings[20]) || signType.toString().contains(strings[25]));
        if (!isPss) {
            try {
                PublicKey publicKey = toPublicKey(signCert.getInfo().getSubjectPublicKeyInfo());

                Signature sig = getSignature(signType.toString(), strings[11]);
                sig.initVerify(publicKey);
                sig.update(message);
                return sig.verify(signature);
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        } else {
            try {
                PublicKey publicKey = toPublicKey(signCert.getInfo().getSubjectPublicKeyInfo());
                PSSParameterSpec spec;
                if (signType.toString().contains(strings[10]) || signType.toString().equalsIgnoreCase(strings[6])) {
                    spec = new PSSParameterSpec(strings[7], strings[1], MGF1ParameterSpec.SHA256, 32, 1);
                } else {
                    spec = new PSSParameterSpec(strings[3], strings[15], MGF1ParameterSpec.SHA512, 64, 1);
                }
                Signature sig = getSignature(strings[14], strings[17]);
                sig.setParameter(spec);
                sig.initVerify(publicKey);
                sig.update(message);
                output = sig.verify(signature);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    private Signature getSignature(final String signatureAlgorithm, final String providerName) throws NoSuchAlgorithmException, NoSuchProviderException {
        if (Security.getProvider(providerName) != null)
            return Signature.getInstance(signatureAlgorithm, providerName);
        return Signature.getInstance(signatureAlgorithm);
    }

    @Override
    public Signature initVerifySignature(Certificate cert, final SupportedSignatureAlgorithm signatureAlgorithm) throws ProviderException {
        try {
            PublicKey publicKey = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());

            Signature sig = Signature.getInstance(signatureAlgorithm.toString());
            sig.initVerify(publicKey);
            return sig;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public byte[] encryptKey(byte[] key, Certificate cert) throws ProviderException {
        try {
            PublicKey publicKey = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());

            Cipher cipher = Cipher.getInstance(strings[24]);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(key);
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public Cipher initCipher(String cipherAlgorithm, Key secretKey, IvParameterSpec ivParameter, final int opmode) throws ProviderException {
        try {
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            if (ivParameter == null) {
                byte[] iv = new byte[cipher.getBlockSize()];
                SecureRandom secureRandom = SecureRandom.getInstance(strings[9]);
                secureRandom.nextBytes(iv);
                ivParameter = new IvParameterSpec(iv);
            }
            cipher.init(opmode, secretKey, ivParameter);
            return cipher;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    public Cipher initCipher(String cipherAlgorithm, int cipherMode, String keyMaterial) throws ProviderException {
        try {
            cipherAlgorithm = cipherAlgorithm.toUpperCase();
            String cipher = cipherAlgorithm.split("")[0]; //$NON-NLS-1$
            Cipher c = Cipher.getInstance(cipherAlgorithm);
            byte[] digest = hashMessage(keyMaterial.getBytes(), SupportedDigestAlgorithm.SHA256);
            int keyLength = (cipher.equals(strings[5])) ? Cipher.getMaxAllowedKeyLength(strings[16]) * 3 : Cipher.getMaxAllowedKeyLength(cipher);
            byte[] key = Arrays.copyOf(digest, keyLength / 8);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[c.getBlockSize()]);
            c.init(cipherMode, new SecretKeySpec(key, cipher), ivSpec);
            return c;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    private static final String[] strings;

    static {
        // Decodes the string table used by this class
        String[] decoded = new String[26];
        int next = 0;
        String s = "";
        int length = "".length();
        char c = '\u0003';
        int pos = -1;
        int key = 38;
        boolean secondPart = false;

        while (true) {
            pos++;
            char[] chars = s.substring(pos, pos + c).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);

            decoded[next++] = new String(chars).intern();
            if ((pos += c) < length) {
                c = s.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            s = "";
            length = "".length();
            c = '\u0014';
            pos = -1;
            key = 79;
            secondPart = true;
        }

        strings = decoded;
        try {
            if (Security.getProvider(strings[11]) == null) {
                Security.addProvider(new BouncyCastleProvider());
            }
        } catch (Exception e) {
            System.err.println(strings[4] + e.getMessage());
        }
    }
}
