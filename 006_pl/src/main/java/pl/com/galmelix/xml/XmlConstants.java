package pl.com.galmelix.xml;

public class XmlConstants {
	public static final String PREFIX;
	public static final String NAMESPACE;
	public static final String SUFFIX;
	public static final String DEFAULT_ENCODING;
	public static final String VERSION;
	// Decodes the constant values
	static{
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\b';
		int position = -1;
		int key = 72;
		boolean lastPart = false;
		while(true){
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7){
				case 0:
					mask = 49;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 93;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			if((position += chunkLength) < dataLength){
				chunkLength = data.charAt(position);
				continue;
			}
			if(lastPart)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0006';
			position = -1;
			key = 18;
			lastPart = true;
		}
		PREFIX = decoded[2];
		NAMESPACE = decoded[1];
		DEFAULT_ENCODING = decoded[0];
		VERSION = decoded[4];
		SUFFIX = decoded[3];
	}
}
