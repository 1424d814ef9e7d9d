/*
 * Holds either a byte array or a file; isFile returns true whenever no byte array is held,
 * including when null bytes are passed.
 */
package pl.com.galmelix.asn1;

import java.io.File;

public class DataSource {

	private byte[]	bytes = null;
	private File	file = null;
	
	public DataSource(byte[] bytes) {
		super();
		this.bytes = bytes;
	}

	public DataSource(File file) {
		super();
		this.file = file;
	}

	public boolean isFile(){
		return (null == bytes);
	}
	
	public byte[] getBytes() {
		return bytes;
	}

	public File getFile() {
		return file;
	}
}
