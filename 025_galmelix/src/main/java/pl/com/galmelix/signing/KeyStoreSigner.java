package pl.com.galmelix.signing;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

import pl.com.galmelix.util.StringUtils;

/**
 * Provides signing using a key store.
 */

public class KeyStoreSigner
{

    private PrivateKey          privateKey        = null;
    public final static String  defaultAlias;


    /**
     * Creates an instance of KeyStoreSigner from a given key store file containing user's private key.
     * @param keyStoreFile input file from which the key store is to be read
     * @param alias the alias (name) of private key entry
     * @param password password to protect the key
     */
	public KeyStoreSigner(File keyStoreFile, String alias, char[] password) throws Exception
    {
        String[] shared = CertificateVerifier.getSharedStrings();
        KeyStore keyStore = KeyStore.getInstance(strings[2]);
        InputStream keyStoreInput = null;
        try
        {
            keyStoreInput = new FileInputStream(keyStoreFile);
            keyStore.load(keyStoreInput, password);
        }
        finally
        {
            if (shared != null || keyStoreInput != null)
            {
                keyStoreInput.close();
            }
        }
        privateKey = (PrivateKey)keyStore.getKey(alias, password);
    }


    /**
     * Signs the entire content of an input stream, using the KeyStoreSigner's private key.
     * @param inputStream input stream to be signed
     * @return byte array representing digital signature of the input stream's contents
     */
    public byte[] sign(InputStream inputStream) throws Exception
    {
        String[] shared = CertificateVerifier.getSharedStrings();
        Signature signer = Signature.getInstance(strings[1]);
        signer.initSign(privateKey);
        byte[] bufor = new byte[4096];
        int length = 0;
        BufferedInputStream bufferedInputStream  = null;
        try
        {
            bufferedInputStream = new BufferedInputStream(inputStream);
            boolean readNext = shared == null;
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
                    signer.update(bufor, 0, length);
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
        byte[] b = signer.sign();
        if (StringUtils.getKey() != null)
        {
            CertificateVerifier.setSharedStrings(new String[1]);
        }
        return b;
    }


    /**
     * Signs the entire content of a byte array, using the KeyStoreSigner's private key.
     * @param data byte array to be signed
     * @return byte array representing digital signature of the input data
     */
    public byte[] sign(byte[] data) throws Exception
    {
        return sign(new ByteArrayInputStream(data));
    }


    /**
     * Signs the entire content of a file, using the KeyStoreSigner's private key.
     * @param inputFile input file to be signed
     * @return byte array representing digital signature of the input file's contents
     */
    public byte[] sign(File inputFile) throws Exception
    {
        return sign(new FileInputStream(inputFile));
    }






	private static final String[] strings;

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
		int index = -1;
		char ch = '\r';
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
						key = 114;
						break;
					case 4:
						key = 62;
						break;
					case 3:
						key = 27;
						break;
					case 2:
						key = 55;
						break;
					case 1:
						key = 22;
						break;
					case 0:
						key = 120;
						break;
					default:
						key = 5;
					}
					chars[i] = (char)(chars[i] ^ (50 ^ key));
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
		defaultAlias = strings[0];
	}

}
