package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;

public class KeyFileEncoder
{
	private static final String[] strings;

	static
	{
		//odszyfrowanie tablicy napisow
		String[] tmp = new String[3];
		int index = 0;
		String strTmp = "";
		int n = strTmp.length();
		char chunkLength = '\u0006';
		int pos = -1;
		while (true)
		{
			pos++;
			char[] chars = strTmp.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do
			{
				int m;
				switch (i % 7)
				{
					case 0:m=99;break;case 1:m=9;break;case 2:m=87;break;case 3:m=65;break;case 4:m=107;break;case 5:m=118;break;default:m=81;break;
				}
				chars[i] = (char) (chars[i] ^ (108 ^ m));
				i++;
			}
			while (i < chars.length);

			tmp[index++] = new String(chars).intern();
			if ((pos += chunkLength) >= n)
			{
				break;
			}
			chunkLength = strTmp.charAt(pos);
		}

		strings=tmp;
	}


	public static void main(String[] args)
			throws Exception
	{
		//wczytanie z pliku
		String xmlEnterprise = new String( DataReader.readFromFile(strings[1]), strings[2]); //tresc wczytana

		//podpisanie loginu
		SignatureEngine signer = new SignatureEngine(xmlEnterprise);
		String[] certs = signer.listCertificates();
		PublicProvider trans = new PublicProvider();
		for(String cert : certs)
		{
			System.out.println( strings[0] + cert );
		}
		String enc = trans.binToB64( xmlEnterprise.getBytes());
		signer.signDocument( enc, certs[0]);
	}
}
