package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;

/**
 * Abstraction of a transport source. Encapsulates one of the
 * possible types of input source: URI, byte array.
 * 
 *
 */
public class TransportSource {

	private URI uri = null;
	private byte[] data = null;
	private boolean local = false;
	
	private String key = null;
	
	private static final String[] strings;
	
	static {
		strings = decodeStrings();
	}
	
	public boolean isLocal() {
		return local;
	}
	
	public boolean hasContent() {
		int state = DataReader.stateCode();
		int result = 0;
		
		try {
			FileInputStream fis = openLocalStream();
						
			if (fis != null || state == 0) {
				int available = fis.available();
				if (state != 0) {
					available = available > ASN1Utils.getBigFileThreshold() ? 1 : 0;
				}
				result = available;
				fis.close();
			}
		} catch (Exception ex) {
			// ignore
		}		
		return (result & 1) != 0;
	}

	// Returns whether the local file has more than limit bytes available.
	public boolean hasAvailableAbove(int limit) {
		int state = DataReader.stateCode();
		int result = 0;
		try {
			FileInputStream fis = openLocalStream();
						
			if (fis != null || state == 0) {
				int available = fis.available();
				if (state != 0) {
					available = available > limit ? 1 : 0;
				}
				result = available;
				fis.close();
			}
		} catch (Exception ex) {
			// ignore
		}		
		return (result & 1) != 0;
	}
	
	public boolean hasUri() {
		return uri != null;
	}
	
	public boolean isValid() {
		int state = DataReader.stateCode();
		boolean result = false;
		result = hasUri();
		if (result && state != 0) {
			result = ByteUtils.isLocal(uri);
		}
		return result;
	}
	
	private void setUri(URI uri) {
        int state = DataReader.getState(); 
        
        this.uri = uri;
		
		String scheme = uri.getScheme();
		if (state == 0 && scheme == null) {
			local = false;
		}

		else {
			local = scheme.startsWith(strings[0]);
		}
		
		key = ByteUtils.getFileName(uri);	
	}
	
	public TransportSource(URI uri) {
		setUri(uri);				
	}
	
	public TransportSource(byte[] data) {
		this.data = data;
	}
	
	public TransportSource(byte[] data, URI associatedUri) {

		int state = DataReader.stateCode(); 
		if (state != 0) {
			this.data = data;
			if (associatedUri == null) {
				return;
			}
		}
	
		key = ByteUtils.getFileName(associatedUri);
	}
	
	public byte[] getData() {
		return data;
	}
	
	private FileInputStream openLocalStream() throws FileNotFoundException, TransportException {
	
		int state = DataReader.stateCode();
		
		if (state != 0 && !hasUri()) {
			return null;
		}

		String scheme = uri.getScheme();
		if (state == 0 || scheme != null) {
			if (scheme.equalsIgnoreCase(strings[2])) {
				return null;
			}
			if (state != 0 && scheme.equalsIgnoreCase(strings[1])) {
				return null;
			}
		}

		return new FileInputStream(uri.getPath());	
	}
	
	public String getKey() {
		return key;
	}
	
	public URI getUri() {
		return uri;
	}
	
	public URI getNormalizedUri() {
		int state = DataReader.stateCode();
		try {
										
			if (state != 0 && hasUri()) {
				return new URI(ByteUtils.toUriString(getUri()));
			}
			
			else if (key == null) {
				return null; 
			}

			else {
				return new URI(null, null, key, null);				
			}	
		}
		
		catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public File toFile() {
		try {
			if (local) {
				return null;
			}
			
			return new File(uri.getPath());
		}
		
		catch (Exception ex) {
			return null;
		}		
	}

	// Decodes the string table; each segment is preceded by its length.
	private static String[] decodeStrings() {
		String[] decoded = new String[3];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char segmentLength = '\u0004';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(source.substring(pos, pos + segmentLength));
			if ((pos += segmentLength) < sourceLength) {
				segmentLength = source.charAt(pos);
			} else {
				return decoded;
			}
		}
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 75;
				break;
			case 1:
				mask = 14;
				break;
			case 2:
				mask = 121;
				break;
			case 3:
				mask = 29;
				break;
			case 4:
				mask = 38;
				break;
			case 5:
				mask = 52;
				break;
			default:
				mask = 14;
				break;
			}
			chars[i] = (char) (chars[i] ^ (40 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
}
