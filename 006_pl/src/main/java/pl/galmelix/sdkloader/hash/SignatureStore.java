package pl.galmelix.sdkloader.hash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.galmelix.sdkloader.config.keystore.KeystoreSource;

/**
 * Represents store for signatures (digests) of files
 */
public class SignatureStore
{
	private Set<ByteBuffer> hashes = new HashSet<ByteBuffer>();
	private static final String[] strings;
	// decodes the class's string table; each chunk is prefixed by its length
	static
	{
		String[] decoded = new String[6];
		int stringId = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0005';
		int position = -1;
		boolean lastPart = false;
		while (true)
		{
			position++;
			char[] stringCharArray = encoded.substring(position, position + chunkLength).toCharArray();
			int stringPosition = 0;
			do
			{
				int key;
				switch (stringPosition % 7)
				{
					case 0:
						key = 47;
						break;
					case 1:
						key = 14;
						break;
					case 2:
						key = 31;
						break;
					case 3:
						key = 75;
						break;
					case 4:
						key = 15;
						break;
					case 5:
						key = 15;
						break;
					default:
						key = 81;
						break;
				}
				stringCharArray[stringPosition] ^= (char) key;
				stringPosition++;
			}
			while (stringPosition < stringCharArray.length);
			decoded[stringId++] = new String(stringCharArray).intern();
			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0003';
			position = -1;
			lastPart = true;
		}
		strings = decoded;
	}

	public SignatureStore()
	{
	}

	public Set<ByteBuffer> getHashes()
	{
		return hashes;
	}

	public void setHashes(Set<ByteBuffer> hashes)
	{
		this.hashes = hashes;
	}

	public boolean containsHash(byte[] digest)

	{
		return hashes.contains(ByteBuffer.wrap(digest));
	}

	public boolean matchesFile(File file)
	{
		try
		{
			final byte[] fileHash = DigestUtils.digestFile(DigestAlgorithm.SHA256, file);
			return hashes.contains(ByteBuffer.wrap(fileHash));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Saves store to the specified file in serialized binary form
	 * 
	 * @param store
	 *            store to save
	 * @param file
	 *            target file
	 * @throws IOException
	 *             if writing fails
	 */
	public static void save(SignatureStore store, File file) throws IOException
	{
		List<byte[]> list = new ArrayList<byte[]>();
		for (ByteBuffer bb : store.getHashes())
		{
			list.add(bb.array());
		}

		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file)))
		{
			oos.writeObject(list);
		}
	}

	/**
	 * Loads the default signature store from the stream given by
	 * {@link KeystoreSource}.
	 * 
	 * @return loaded default signature store
	 */
	public static SignatureStore loadDefault() throws ClassNotFoundException, IOException
	{
		InputStream is = KeystoreSource.openStream();
		return load(is);
	}

	/**
	 * Loads store from stream
	 * 
	 * @param is
	 *            stream with a serialized list of digests
	 * @return loaded store
	 * @throws IOException
	 *             if reading fails
	 * @throws ClassNotFoundException
	 *             if the serialized data cannot be resolved
	 */
	public static SignatureStore load(InputStream is) throws ClassNotFoundException, IOException
	{
		SignatureStore result = new SignatureStore();
		List<byte[]> list;
		try (ObjectInputStream ois = new ObjectInputStream(is))
		{
			Set<ByteBuffer> bbs = result.getHashes();
			list = (List<byte[]>) ois.readObject();
			for (byte[] arr : list)
			{
				bbs.add(ByteBuffer.wrap(arr));
			}
		}
		return result;
	}

	/**
	 * Builds a store from a file of hex digests, saves it next to that file
	 * and compares the default store against it.
	 */
	public static void main(String[] args) throws Exception
	{
		File dir = new File(strings[2]);
		File saveFile = new File(dir.getParent(), strings[0]);
		SignatureStore store = new SignatureStore();

		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(dir));
			String line;

			while ((line = br.readLine()) != null)
			{
				byte[] b = DigestUtils.fromHex(line);
				store.getHashes().add(ByteBuffer.wrap(b));
			}
		}
		finally
		{
			if (br != null)
			{
				br.close();
			}
		}
		save(store, saveFile);

		Set<ByteBuffer> loaded = load(KeystoreSource.openStream()).getHashes();
		for (ByteBuffer bb : loaded)
		{
			byte[] hash = bb.array();
			System.out.println(strings[4] + DigestUtils.toHex(hash) + strings[1] + (store.containsHash(hash) ? strings[5] : strings[3]));
		}
	}
}
