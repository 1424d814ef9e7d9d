/*
 * Holds one chunk of decoded bytes for Base64DecodingInputStream, which writes the buffer directly
 * and then sets readPos and limit.
 */
package pl.com.galmelix.util.base64;

class ByteWindow {
	
	private byte[] buffer;
	
	private int readPos;
	private int limit;
	final Base64DecodingInputStream owner;
	
	
	public ByteWindow(Base64DecodingInputStream owner, int size) {
		this.owner = owner;
		
		this.buffer = null;
		this.readPos = 0;
		// limit is the index of the last valid byte, and -1 marks an empty window.
		this.limit = -1;
		
		buffer = new byte[size];
	}
	
	public int available() {
		int result = limit;
		
		if (Base64Helper.mode == 0) {
			if (result < 0) {
				return 0;
			}
			
			// With readPos 0 and limit 1, two bytes are available; after both are read, readPos is
			// 2 and the count is 0.
			result = limit - readPos;
		}

		return result + 1;
	}

	public int read() {
		byte result = -1;
		int i = readPos;
		
		if (Base64Helper.mode == 0) {
			if (i <= limit) {
				result = buffer[readPos];
				readPos++;
			}
			
			// Bytes come back as 0..255, or -1 once readPos has passed limit.
			i = (i <= limit) ? (result & 0xFF) : -1;
		}
		
		return i;
	}
	
	byte[] getBuffer() {
		return buffer;
	}
	
	void setReadPos(int readPos) {
		this.readPos = readPos;
	}
	
	void setLimit(int limit) {
		this.limit = limit;
	}
	
}
