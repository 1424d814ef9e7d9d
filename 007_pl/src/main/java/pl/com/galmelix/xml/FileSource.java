package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class FileSource{
	public static final int MODE_PRIMARY = 0;
	public static final int MODE_SECONDARY = 1;
	public static final String DEFAULT_VALUE;
	private int mode = -1;
	private File file = null;
	private static final String[] TABLE;
	
	public FileSource(int argMode, File argFile){
        super();
        String[] table = TABLE;
        ParameterValidator.assertRange(table[13], argMode, MODE_PRIMARY, MODE_SECONDARY);
        ParameterValidator.assertNotNull(table[3], argFile);
        mode = argMode;
        file = argFile;
    }

    public FileSource(int argMode){
        super();
        ParameterValidator.assertRange(TABLE[0], argMode, MODE_PRIMARY, MODE_SECONDARY);
        mode = argMode;
        file = FileSource.createDefaultFile();
    }

    public FileSource(String argUri){
        super();
        final String[] table = TABLE;
        ParameterValidator.assertNotNull(table[16], argUri);
        try{
            String uri = argUri.trim();
            int start = uri.indexOf(table[1]);
            int end = uri.indexOf(table[17]);
            if((start != 0) || (end <= 0)){
                throw new IllegalArgumentException();
            }
            end = uri.indexOf(table[17], (start = end + table[17].length()));
            // Without a closing delimiter the source stays unset
            if((end > 0) && (start < end)){
                String protocol = uri.substring(start, end);
                if(table[19].equals(protocol)){
                    mode = MODE_PRIMARY;
                }else if(table[12].equals(protocol)){
                    mode = MODE_SECONDARY;
                }else{
                    throw new IllegalArgumentException();
                }
                start = end + table[17].length();
                end = uri.indexOf(table[11], start);
                if(end <= 0){
                    throw new IllegalArgumentException();
                }
                String fileUri = uri.substring(start, end);
                file = new File(new URI(fileUri));
            }
        }catch(Throwable e){
            throw new IllegalArgumentException();
        }
        if(XmlNodeBase.getContext() == null){
            XmlNodeBase2.setDefaultEncoding("");
        }
    }

    public int getMode(){
        return mode;
    }

    public File getFile(){
        return file;
    }

    @Override
    public String toString(){
        String modeName = null;
        switch(mode){
            case MODE_PRIMARY:
                modeName = TABLE[18];
                break;
            case MODE_SECONDARY:
                modeName = TABLE[10];
                break;
        }
        String fileUri = file.toURI().toASCIIString().replace("", TABLE[15]);
        return TABLE[20] + modeName + TABLE[4] + fileUri + TABLE[17] + TABLE[8];
    }

    private static File createDefaultFile(){
        return FileSource.createTempFile(TABLE[9]);
    }

    public static File createTempFile(final String prefix){
        String property = System.getProperty(TABLE[6]);
        if(StringUtil.isEmpty(property)){
            property = System.getProperty(TABLE[2]);
            if(StringUtil.isEmpty(property)){
                throw new RuntimeException(TABLE[7]);
            }
        }
        if(!property.endsWith("")){
            property = property + File.separator;
        }
        if(StringUtil.isEmpty(prefix)){
            return new File(property + UUID.randomUUID().toString());
        }
        return new File(property + prefix + UUID.randomUUID().toString());
    }

    public static FileSource parse(String argValue){
        ParameterValidator.assertNotEmpty(TABLE[5], argValue);
        try{
            return new FileSource(argValue);
        }catch(Exception e){
            return null;
        }
    }
	
	// Decodes the packed string table; each chunk is preceded by its length
	static{
		String[] table = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		int key = 122;
		boolean lastPart = false;
		while(true){
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do{
				int mask;
				switch(index % 7){
					case 0:
						mask = 44;
						break;
					case 1:
						mask = 36;
						break;
					case 2:
						mask = 44;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 37;
						break;
					case 5:
						mask = 120;
						break;
					default:
						mask = 56;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}while(index < chars.length);
			table[count++] = new String(chars).intern();
			if((position += chunkLength) < packedLength){
				chunkLength = packed.charAt(position);
				continue;
			}
			if(lastPart){
				break;
			}
			// The second block uses its own first chunk length and key
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0003';
			position = -1;
			key = 45;
			lastPart = true;
		}
		TABLE = table;
		DEFAULT_VALUE = TABLE[14];
	}
}
