package pl.com.galmelix.signing;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import pl.com.galmelix.util.StringUtils;

/**
 * Provides signature verification using the public key of a user's certificate.
 */

public class CertificateVerifier
{


    private PublicKey           publicKey   = null;


    /**
     * Creates an instance of CertificateVerifier from a given file containing user's certificate.
     * @param publicFile input file from which the certificate is to be read
     */
    public CertificateVerifier(File publicFile) throws Exception
    {
        String[] shared = getSharedStrings();
        InputStream publicInput = null;
        try
        {
            publicInput = new FileInputStream(publicFile);
            publicKey = ((X509Certificate)CertificateFactory.getInstance(strings[0]).generateCertificate(publicInput)).getPublicKey();
        }
        finally
        {
            if (shared != null || publicInput != null)
            {
                publicInput.close();
            }
        }
    }


    /**
     * Creates an instance of CertificateVerifier from a given byte array containing user's certificate.
     * @param publicBytes byte array from which the certificate is to be read
     */
    public CertificateVerifier(byte[] publicBytes) throws Exception
    {
        String[] shared = getSharedStrings();
        InputStream publicInput = null;
        try
        {
            publicInput = new ByteArrayInputStream(publicBytes);
            publicKey = ((X509Certificate)CertificateFactory.getInstance(strings[2]).generateCertificate(publicInput)).getPublicKey();
        }
        finally
        {
            if (shared != null || publicInput != null)
            {
                publicInput.close();
            }
        }
    }


    /**
     * Verifies the signature of the entire content of an input stream, using the CertificateVerifier's public key.
     * @param inputStream input stream to be verified against the signature
     * @param signature byte array representing digital signature of the input stream's contents
     */
    public boolean verify(InputStream inputStream, byte[] signature) throws Exception
    {
        Signature verifier = Signature.getInstance(strings[1]);
        String[] shared = getSharedStrings();
        verifier.initVerify(publicKey);
        byte[] bufor = new byte[4096];
        int length = 0;
        BufferedInputStream bufferedInputStream  = null;
        try
        {
            bufferedInputStream = new BufferedInputStream(inputStream);
            boolean readNext = shared == null;
            if (!readNext)
            {
                StringUtils.check("");
            }
            do
            {
                if (readNext)
                {
                    if ((length = bufferedInputStream.read(bufor)) <= 0)
                    {
                        break;
                    }
                    readNext = false;
                }
                else
                {
                    verifier.update(bufor, 0, length);
                    readNext = true;
                }
            }
            while (true);
        }
        finally
        {
            if (shared != null || bufferedInputStream != null)
            {
                bufferedInputStream.close();
            }
        }
        return verifier.verify(signature);
    }


    /**
     * Verifies the signature of the entire content of a byte array, using the CertificateVerifier's public key.
     * @param data byte array to be verified against the signature
     * @param signature byte array representing digital signature of the input data
     * @return true when the signature is consistent with the input data and the public key's owner; false otherwise.
     */
    public boolean verify(byte[] data, byte[] signature) throws Exception
    {
        return verify(new ByteArrayInputStream(data), signature);
    }


    /**
     * Verifies the signature of the entire content of a file, using the CertificateVerifier's public key.
     * @param inputFile input file to be verified against the signature
     * @param signature byte array representing digital signature of the input file's contents
     * @return true when the signature is consistent with the input file's contents and the public key's owner; false otherwise.
     */
    public boolean verify(File inputFile, byte[] signature) throws Exception
    {
        return verify(new FileInputStream(inputFile), signature);
    }




    private static final String[] strings;
    private static String[] sharedStrings = null;
    
    public static void setSharedStrings(String[] s)
    {
    	sharedStrings = s;
    }
    
    public static String[] getSharedStrings()
    {
    	return sharedStrings;
    }
    
	private static Exception passThrough(Exception x) {
		return x;
	}
	
	
	// Decodes the obfuscated string table
	static
	{
		String[] strtab = new String[3];
		int stridx = 0;
		String string = "";
		int length = string.length();
		setSharedStrings(null);
		int index = -1;
		char ch = '\5';
		do
		{
			index = index + 1;
			String substr = string.substring(index, index + ch);
			char[] chars = substr.toCharArray();
			boolean decoded = false;
			int size = chars.length;
			int i = 0;
			do
			{
				if (!decoded) {
					int key;
					switch(i % 7)
					{
					case 5:
						key = 93;
						break;
					case 4:
						key = 68;
						break;
					case 3:
						key = 24;
						break;
					case 2:
						key = 107;
						break;
					case 1:
						key = 13;
						break;
					case 0:
						key = 104;
						break;
					default:
						key = 28;
					}
					chars[i] = (char)(chars[i] ^ (1 ^ key));
					i++;
					decoded = i >= size;
				}
			}
			while (!decoded);
			String decodedString = new String(chars).intern();
			strtab[stridx++] = decodedString;
			index += ch;

			if (index >= length)
			{
				break;
			}

			ch = string.charAt(index);
		}
		while (true);
		strings = strtab;
	}
    
}
