/*
 * Holds an output target built from a DataObject, a URI or nothing, and hands out a stream for
 * writing results. toStream picks the stream from the URI scheme: two stored scheme names route
 * output to a fresh in-memory buffer, other URIs write to a file at the URI path, and targets
 * without a URI use the buffer made in the constructor. toBytes and closeStream act on what
 * toStream set up, so they follow it.
 */
package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.tasks.DataObject;

/**
 * Klasa modeluje dane wyjściowe. Dane mogą być strumieniem
 * lub URI do wynikowego dokumentu.
 *
 * @see java.io.OutputStream
 * @see java.net.URI
 * @see java.net.URI#URI
 * @see java.net.URI#getFragment
 */ 
public class OutputData {
	private URI uri = null;
	private ByteArrayOutputStream buffer = null;
	private OutputStream stream = null;
	private byte[] inputData = null;
	private String fragment = null;

	/**
	 * Filled once by the static block; indexes 0 and 2 mark server storage, while 1 and 3 select
	 * the buffer in toStream.
	 */
	private static final String[] schemeNames;

	// Scheme names are kept encoded as length-prefixed chunks.
	static {
		String[] names = new String[4];
		// The returned count is the next free slot, where the second call continues filling.
		int count = unpack("", 4, 6, names, 0);
		unpack("", 5, 107, names, count);
		schemeNames = names;
	}
	
	public boolean isURI() {
		return (this.uri != null);
	}
	
	public OutputData(DataObject input) throws URISyntaxException {
		// With no base64 content the URI is kept; otherwise the binary value and fragment are
		// stored and isURI stays false.
		if (input.getBase64Binary() == null) {
			this.uri = input.getURI().toURI();
		} else {
			buffer = new ByteArrayOutputStream();
			setInputData(input.getBase64Binary().getBinValue());
			setFragment(input.getBase64Binary().getFragment());
		}
	}
	
	public OutputData(URI uri) {
		this.uri = uri;
		// With a fragment, the data at the URI is read into inputData; a read failure is only
		// printed, so construction still succeeds.
		if (uri.getFragment() == null) return;
		setFragment(uri.getFragment());
		try {
			setInputData(DataReader.readData(uri));
		} catch (TransportException e) {
			e.printStackTrace();
		}
	}
	
	public OutputData () {
		buffer = new ByteArrayOutputStream();
	}
	
	public OutputStream toStream() throws TransportException, IOException {
		if (isURI()) {
			if (uri.getScheme() != null && uri.getScheme().length() > 0 && 
				(uri.getScheme().equalsIgnoreCase(schemeNames[1]) || 
				uri.getScheme().equalsIgnoreCase(schemeNames[3]))) {
				// A new buffer each call discards bytes written through an earlier stream.
				buffer = new ByteArrayOutputStream();
				stream = buffer;
			} else {
				stream = new FileOutputStream(uri.getPath());
			}
		} else {
			stream = buffer;
		}
		return this.stream;
	}
	
	public byte[] toBytes() {
		// A URI target yields buffer bytes only for server storage and null otherwise.
		return (this.isURI()) ? ((this.isServerStorage())? buffer.toByteArray() : null) : buffer.toByteArray();
	}
	
	public URI getURI() {
		return uri;
	}
	
	public void closeStream() throws IOException {
		// Clearing stream makes repeated calls, including the one from finalize, do nothing.
		if (stream != null) {
			stream.close();
			stream = null;
		}
	}
	
	protected void finalize() throws Throwable {
		this.closeStream();
		super.finalize();
	}
	
	public boolean isServerStorage() {
		// Called on the stored name, so a null URI scheme just gives false.
		return isURI() ? schemeNames[0].equalsIgnoreCase(uri.getScheme()) ||
				schemeNames[2].equalsIgnoreCase(uri.getScheme()) : false;
	}

	public byte[] getInputData() {
		return inputData;
	}

	public void setInputData(byte[] inputData) {
		this.inputData = inputData;
	}

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

	/**
	 * The first chunk has length firstLength; each later chunk is preceded by one char holding its
	 * length, e.g. 4 chars, a length char of 5, then 5 chars.
	 */
	private static int unpack(String encoded, int firstLength, int key, String[] target, int count) {
		int pos = 0;
		int len = firstLength;
		while (true) {
			target[count++] = decode(encoded.substring(pos, pos + len), key);
			pos += len;
			if (pos >= encoded.length()) {
				return count;
			}
			len = encoded.charAt(pos);
			pos++;
		}
	}

	private static String decode(String s, int key) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Each char is XORed with the key combined with a mask cycling every 7 positions.
			chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
		}
		return new String(chars).intern();
	}

	private static int mask(int index) {
		// i % 7 gives 0 to 6; 6 takes the default.
		switch (index) {
			case 0:
				return 77;
			case 1:
				return 11;
			case 2:
				return 47;
			case 3:
				return 98;
			case 4:
				return 61;
			case 5:
				return 32;
			default:
				return 31;
		}
	}
}
