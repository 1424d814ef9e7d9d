package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarInputStream;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import pl.com.galmelix.util.holder.StringHolder;
import pl.com.galmelix.util.xml.SimpleXMLErrorHandler;

public class FileTypeDetector
{
	// encoded string table, decoded when the class is loaded
	private static final String[] STRINGS = decodeStrings();

	public static final String TYPE_29 = STRINGS[29];
	public static final String TYPE_7 = STRINGS[7];
	public static final String TYPE_2 = STRINGS[2];
	public static final String TYPE_5 = STRINGS[5];
	public static final String TYPE_9 = STRINGS[9];
	public static final String TYPE_25 = STRINGS[25];
	public static final String TYPE_27 = STRINGS[27];
	public static final String TYPE_10 = STRINGS[10];
	public static final String TYPE_HEADER_INSPECTED = STRINGS[28];
	public static final String TYPE_3 = STRINGS[3];
	public static final String TYPE_ARCHIVE = STRINGS[31];
	public static final String TYPE_15 = STRINGS[15];
	private static final Byte[][] emptySignatures = {};
	private static final Byte[][] secondaryEmptySignatures = {};
	// null entries match any byte
	private static final Byte[][] jpegSignatures = {
			{
					(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0,
					null, null, (byte) 0x4a, (byte) 0x46,
					(byte) 0x49, (byte) 0x46, (byte) 0x00
			},
			{
					(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe1,
					null, null, (byte) 0x45, (byte) 0x78,
					(byte) 0x69, (byte) 0x66, (byte) 0x00
			},
			{
					(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe8,
					null, null, (byte) 0x53, (byte) 0x50,
					(byte) 0x49, (byte) 0x46, (byte) 0x46, (byte) 0x00
			}
	};
	private static final Byte[][] tertiaryEmptySignatures = {};
	private static final Byte[][] bmpSignatures = {
			{
					(byte) 0x42, (byte) 0x4d
			}
	};
	private static final Byte[][] quaternaryEmptySignatures = {};

	private boolean enabled = true;
	private List<FileKeyProvider> listeners = new ArrayList<>();
	private Map<String, Byte[][]> signatures = new TreeMap<>();
	private Map<String, Byte[][]> otherSignatures = new TreeMap<>();
	private SimpleCache cache = null;

	public FileTypeDetector()
	{
		this(null, null);
	}

	public FileTypeDetector(Integer maxSize, Long timeout)
	{
		signatures.put(STRINGS[12], emptySignatures);
		signatures.put(STRINGS[32], jpegSignatures);
		signatures.put(STRINGS[17], tertiaryEmptySignatures);
		signatures.put(STRINGS[11], secondaryEmptySignatures);
		otherSignatures.put(STRINGS[23], bmpSignatures);
		otherSignatures.put(STRINGS[24], quaternaryEmptySignatures);
		if(maxSize == null)
		{
			maxSize = 1024;
		}
		if(timeout == null)
		{
			timeout = 240_000L;
		}
		cache = new SimpleCache(maxSize, timeout);
	}

	public void addListener(FileKeyProvider provider)
	{
		ParameterValidator.assertNotNull(STRINGS[20], provider);

		listeners.add(provider);
	}

	public void removeListener(FileKeyProvider listener)
	{
		ParameterValidator.assertNotNull(STRINGS[8], listener);

		listeners.remove(listener);
	}

	public List<FileKeyProvider> getListeners()
	{
		return new ArrayList<>(listeners);
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		if(this.enabled != enabled)
		{
			cache.clear();
		}
		this.enabled = enabled;
	}

	public int getMaxSize()
	{
		return cache.getMaxSize();
	}

	public void setMaxSize(int maxSize)
	{
		cache.setMaxSize(maxSize);
	}

	public long getTimeout()
	{
		return cache.getTimeToLive();
	}

	public void setTimeout(long timeout)
	{
		cache.setTimeToLive(timeout);
	}

	public String detectType(File file, boolean cacheable)
	{
		ParameterValidator.assertNotNull(STRINGS[0], file);

		if(cacheable)
		{
			String cacheKey = file.exists() ? (file.getAbsolutePath() + "" + file.lastModified() + "" + file.length()) : file.getAbsolutePath() + STRINGS[22];
			StringHolder cached = (StringHolder) cache.get(cacheKey);
			if(cached == null)
			{
				String type = detectContentType(file);
				cache.put(cacheKey, new StringHolder(type));
				return type;
			}
			return cached.value;
		}
		else
		{
			return detectContentType(file);
		}
	}

	@SuppressWarnings ("ResultOfMethodCallIgnored")
	public String detectContentType(File file)
	{
		ParameterValidator.assertNotNull(STRINGS[26], file);

		String contentType = null;
		if(enabled)
		{
			for(FileKeyProvider provider : listeners)
			{
				if(provider.getMode() == 0)
				{
					contentType = provider.getKey(file);
				}
				if(contentType != null)
				{
					break;
				}
			}
		}
		if(contentType == null)
		{
			byte[] bytes = null;
			try
			{
				bytes = FileUtil.loadFile(file, 0L, 131072);
			}
			catch(Exception ignored)
			{
			}
			if(bytes != null && bytes.length > 0)
			{
				for(String typeName : signatures.keySet())
				{
					Byte[][] sigs = signatures.get(typeName);
					for(Byte[] sig : sigs)
					{
						if(contentType != null)
						{
							break;
						}
						if(bytes.length > sig.length)
						{
							byte[] nbs = HexCodec.copyOfRange(bytes, 0, sig.length);
							if(matchesSignature(sig, nbs))
							{
								contentType = typeName;
							}
						}
					}
				}
				if(STRINGS[31].equals(contentType))
				{
					try
					{
						ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes));
						zis.getNextEntry().getCrc();
						JarInputStream jar = null;
						try
						{
							jar = new JarInputStream(new ByteArrayInputStream(bytes));
							jar.getManifest().toString();
							contentType = STRINGS[4];
						}
						catch(Exception ignore)
						{
						}
						finally
						{
							if(jar != null)
							{
								jar.close();
							}
						}
					}
					catch(Exception ignore)
					{
						contentType = null;
					}
				}
				if(contentType == null)
				{
					if(isPlainText(bytes))
					{
						for(String typeName : otherSignatures.keySet())
						{
							Byte[][] sigs = otherSignatures.get(typeName);
							for(Byte[] sig : sigs)
							{
								if(contentType != null)
								{
									break;
								}
								if(bytes.length > sig.length)
								{
									byte[] nbs = HexCodec.copyOfRange(bytes, 0, sig.length);
									if(matchesSignature(sig, nbs))
									{
										contentType = typeName;
									}
								}
							}
						}
						if(STRINGS[28].equals(contentType))
						{
							// the flags byte at offset 10 announces a table of 3-byte entries to skip before the compared bytes
							String header = toBinary(bytes[10]);
							boolean state = (header.charAt(0) == '1');
							int sz = 0;
							if(state)
							{
								sz = (int) Math.pow(2, Integer.parseInt(header.substring(5, 8), 2) + 1);
							}
							byte[] hexHeader = HexCodec.copyOfRange(bytes, 13 + (3 * sz), 3);
							if(HexCodec.bytesEqual(HexCodec.fromHex(STRINGS[14]), hexHeader))
							{
								contentType = STRINGS[1];
							}
						}
					}
					else if(isValidXml(file))
					{
						String text = new String(bytes);
						if(text.indexOf(STRINGS[16]) >= 0 && text.indexOf(STRINGS[6]) >= 0)
						{
							contentType = STRINGS[21];
						}
						else
						{
							contentType = STRINGS[19];
						}
					}
					else
					{
						String text = new String(bytes);
						if(text.indexOf(STRINGS[30]) >= 0)
						{
							contentType = STRINGS[34];
						}
						else
						{
							contentType = STRINGS[13];
						}
					}
				}
			}
		}
		if(enabled)
		{
			for(FileKeyProvider provider : listeners)
			{
				if(contentType != null)
				{
					break;
				}
				if(provider.getMode() != 0)
				{
					contentType = provider.getKey(file);
				}
			}
		}
		return contentType;
	}

	// true when the data holds a control character other than NUL, tab, LF, FF or CR,
	// or consists of one repeated byte
	private boolean isPlainText(byte[] data)
	{
		boolean b = false;
		int textSymbols = 0;
		int first = 0;
		int max = (data.length > 131072 ? 131072 : data.length);
		for(int q = 0; !b && q < max; q++)
		{
			int x = data[q];
			if(x < 0)
			{
				x += 256;
			}
			if(x < 32 && x != 0 && x != 10 && x != 13 && x != 12 && x != 9)
			{
				b = true;
			}
			else if(q == 0)
			{
				first = x;
				textSymbols = 1;
			}
			else if(x == first)
			{
				textSymbols++;
			}
		}
		return b || textSymbols == data.length;
	}

	private static String toBinary(byte value)
	{
		int nv = (value < 0 ? value + 256 : value);
		return StringUtils.leftPad(Integer.toBinaryString(nv), 8, '0');
	}

	private static boolean matchesSignature(Byte[] signature, byte[] data)
	{
		ParameterValidator.assertNotNull(STRINGS[18], signature);
		ParameterValidator.assertNotNull(STRINGS[33], data);

		boolean match = (signature.length == data.length);
		for(int i = 0; match && i < signature.length; i++)
		{
			match = (signature[i] == null || signature[i] == data[i]);
		}
		return match;
	}

	public static boolean isValidXml(File file)
	{
		boolean result = true;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser parser = factory.newSAXParser();
			parser.parse(file, new SimpleXMLErrorHandler());
		}
		catch(Throwable ignored)
		{
			result = false;
		}
		return result;
	}

	private static void disableExternalEntities(SAXParserFactory factory)
	{
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities"
		};
		for(String feature : features)
		{
			try
			{
				factory.setFeature(feature, false);
			}
			catch(Exception ignored)
			{
			}
		}
	}

	private static String[] decodeStrings()
	{
		String[] strings = new String[35];
		int count = decodeSegment("", '\u0004', 116, strings, 0);
		decodeSegment("", '\u0006', 75, strings, count);
		return strings;
	}

	// each entry is preceded by its length, except the first whose length is given
	private static int decodeSegment(String data, char firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		int pos = 0;
		while(true)
		{
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int i = 0;
			do
			{
				chars[i] ^= key ^ keyAt(i);
				i++;
			}
			while(i < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if(pos >= data.length())
			{
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	private static int keyAt(int index)
	{
		switch(index % 7)
		{
			case 0:
				return 103;
			case 1:
				return 38;
			case 2:
				return 33;
			case 3:
				return 53;
			case 4:
				return 27;
			case 5:
				return 48;
			default:
				return 107;
		}
	}
}
