package pl.com.galmelix.stream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class StreamBuffer {

	private URI uri;
	private byte[] data;
	private File file;
	private int size=-1;
	private static final String[] TEMP_FILE_AFFIXES;

	static {
		// the strings are packed into one literal; every part after the first is preceded by its length
		String packed = "";
		String[] parts = new String[2];
		int count = 0;
		int offset = 0;
		int partLength = '\u0003';
		while (true) {
			parts[count++] = decode(packed.substring(offset, offset + partLength).toCharArray());
			offset += partLength;
			if (offset >= packed.length())
				break;
			partLength = packed.charAt(offset);
			offset++;
		}
		TEMP_FILE_AFFIXES = parts;
	}

	private static String decode(char[] chars) {
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 15;
				break;
			case 1:
				key = 124;
				break;
			case 2:
				key = 49;
				break;
			case 3:
				key = 3;
				break;
			case 4:
				key = 63;
				break;
			case 5:
				key = 13;
				break;
			default:
				key = 35;
				break;
			}
			chars[i] = (char) (chars[i] ^ (106 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	public StreamBuffer(URI uri, byte[] data) 
			throws IOException {
		size=-1;
		setUri(uri);
		size=data.length;
		if(data.length<=10485760L)
			this.data=data;
		else
			loadStream(new ByteArrayInputStream(data));
	}

	public StreamBuffer(URI uri, InputStream stream) 
			throws IOException {
		size=-1;
		setUri(uri);
		if(data.length<=10485760L)
			data=StreamUtils.readBytes(stream);
		else
			loadStream(stream);
	}
	
	public StreamBuffer(URI uri, File file) throws IOException{
		size=-1;
		setUri(uri);
		this.file=file;
		size=StreamUtils.availableBytes(this.file);
	}

	public void reset() throws IOException {
		if(data==null) return;
		loadStream(new ByteArrayInputStream(this.data));
		this.data=null;
	}

	private void loadStream(InputStream stream) throws IOException {
		file=StreamUtils.writeTempFile(TEMP_FILE_AFFIXES[1],TEMP_FILE_AFFIXES[0],stream);
		if(size<0)
			size=StreamUtils.availableBytes(file);
	}

	public int getSize(){
		return size;
	}
	
	public int getLength(){
		if(data==null) return 0;
		return size;
	}
	
	public InputStream openStream() {
		try {
			if(data!=null)
				return new ByteArrayInputStream(data);
			return new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public URI getUri() {
		return uri;
	}

	private void setUri(URI uri) {
		this.uri=uri;
	}

}
