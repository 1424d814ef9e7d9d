/*
 * Wraps one input, either an in-memory byte array or a URI, and answers questions about it such as
 * its file name, whether it is local, and whether its size exceeds a limit. Size checks open a
 * FileInputStream on the URI path through openInputStream and compare the stream's available()
 * count. The URI constructor also derives serverStorage and fileName from the scheme and path. The
 * bytes-plus-URI constructor keeps only the file name, so such instances report isURI() as false.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;

public class InputData {
	
	private URI inputURI = null;
	private byte inputBytes[] = null;
	private boolean serverStorage = false;
	private String fileName = null;
	/**
	 * Scheme strings: index 2 is a prefix that marks server storage; indexes 0 and 1 are schemes
	 * for which no local stream is opened.
	 */
	private static final String[] STRINGS;

	// Decodes the string constants used by this class
	static {
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 5;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 124;
						break;
					case 1:
						key = 47;
						break;
					case 2:
						key = 10;
						break;
					case 3:
						key = 86;
						break;
					case 4:
						key = 106;
						break;
					case 5:
						key = 25;
						break;
					default:
						key = 6;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (57 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			break;
		}
		STRINGS = decoded;
	}

	public boolean isServerStorage() {
		return serverStorage;
	}
	
	/**
	 * Strictly greater than the threshold, so a file exactly at the threshold is not big; any
	 * failure or absent stream yields false.
	 */
	public boolean isBigFile()
	{
		boolean isBig = false;
		
		try
		{
			FileInputStream in = openInputStream();

			if (null != in)
			{
				if (in.available() > ASN1Utils.getBigFileThreshold())
				{
					isBig = true;
				}
				else
				{
					isBig = false;
				}
				in.close();
			}
		}
		catch(Exception e)
		{
			// the size check result stays as computed
		}
		return isBig;
	}
	
	/**
	 * Example: with size 100, a 100-byte file gives false and a 101-byte file gives true.
	 */
	public boolean isFileSizeGreaterThan(int size)
	{
		boolean isBig = false;
		
		try
		{
			FileInputStream in = openInputStream();

			if (null != in)
			{
				if (in.available() > size)
				{
					isBig = true;
				}
				else
				{
					isBig = false;
				}
				in.close();
			}
		}
		catch(Exception e)
		{
			// the size check result stays as computed
		}
		return isBig;
	}
	
	public boolean isURI()
	{
		return null != inputURI;
	}
	
	public boolean isFile()
	{
		return isURI() && ByteUtils.isLocal(inputURI);
	}
	
	private void setInputURI(URI inputURI) {
		this.inputURI = inputURI;
		// A null scheme means not server storage; a null inputURI throws a NullPointerException
		// here.
		serverStorage = (null != inputURI.getScheme()) && inputURI.getScheme().startsWith(STRINGS[2]);
		fileName = ByteUtils.getFileName(inputURI);
	}
	
	
	public InputData(URI inputURI) {
		super();
		setInputURI(inputURI);
	}
	public InputData(byte[] inputBytes) {
		super();
		this.inputBytes = inputBytes;
	}
	public InputData(byte[] inputBytes, URI inputURI) {
		super();
		this.inputBytes = inputBytes;
		if (null != inputURI)
		{
			this.fileName = ByteUtils.getFileName(inputURI);
		}
	}
	
	public byte[] getInputBytes() {
		return inputBytes;
	}
	
	/**
	 * Returns null when there is no URI or the scheme matches either excluded entry, ignoring
	 * case; callers must close a returned stream.
	 */
	private FileInputStream openInputStream() throws FileNotFoundException, TransportException
	{
		if (!isURI())
		{
			return null;
		}
		
		String scheme = inputURI.getScheme();
		if (null != scheme && (scheme.equalsIgnoreCase(STRINGS[1]) || scheme.equalsIgnoreCase(STRINGS[0])))
		{
			return null;
		}
		
		return new FileInputStream(inputURI.getPath());
	}

	public String getFileName() {
		return fileName;
	}	
	
	public URI getInputURI() {
		return inputURI;
	}
	
	public URI getInputNameAsURI() {
		URI url = null;
		try {
			if (isURI())
			{
				return new URI(ByteUtils.toUriString(getInputURI()));
			}
			if (null != fileName)
			{
				// Builds a relative URI holding only the file name as its path.
				url = new URI(null, null, fileName, null);
			}
		}
		catch(URISyntaxException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public File getDataFile()
	{
		File dataFile = null;
		try
		{
			// With no URI, getPath throws, the exception is caught, and null is returned.
			if (!serverStorage)
			{			
				dataFile = new File(inputURI.getPath());
			}
		}
		catch(Exception e)
		{
			// no local file available
		}
		return dataFile;
	}
}
