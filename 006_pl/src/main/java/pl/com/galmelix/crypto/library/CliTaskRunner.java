package pl.com.galmelix.crypto.library;

import java.io.File;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

/**
 * Class CliTaskRunner provides method for processing task list file in
 * no-GUI-mode.
 */
public class CliTaskRunner {
	
	/**
	 * Processes the task list in no-GUI mode and writes the result to a
	 * file. The program parameters are not used.
	 * 
	 * @param args  application parameters
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception{
		System.out.println(System.getProperty(labels[5]));
		String responseXml = new String(DataReader.readFromFile(labels[2]), labels[1]);
		String taskList = new String(DataReader.readFromFile(labels[6]), labels[7]);
		TaskProcessor processor = new TaskProcessor(taskList);
		String result = processor.doTaskListNoWindow(responseXml);
		DataWriter.writeData(labels[4], result.getBytes(labels[7]));
	}
	
	
	/**
	 * Walks a directory tree; files are deleted from directories that have
	 * the expected name, and a directory with the expected root name is
	 * deleted afterwards.
	 * 
	 * @param file directory to clean up
	 */
	public static void deleteRecursively(File file) {
		boolean z = FeatureGate.controlFlag();
		if(!z && !file.isDirectory()) return;
		File[] files=file.listFiles();
		for(int i=0;!z && i<files.length;i++) {
			if(files[i].isDirectory()) {
				deleteRecursively(files[i]);
			} else if(file.getAbsoluteFile().getName().equalsIgnoreCase(labels[3])) {
				files[i].delete();
			}
		}
		if(!z && file.getAbsoluteFile().getName().equalsIgnoreCase(labels[0])) file.delete();
	} 
    private static final String[] labels;

    // decodes the packed labels chunk by chunk
    static {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        int seed = 30;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int xorKey;
                switch (j % 7) {
                    case 0:xorKey=39;
                    break;
                    case 1:xorKey=26;
                    break;
                    case 2:xorKey=12;
                    break;
                    case 3:xorKey=80;
                    break;
                    case 4:xorKey=80;
                    break;
                    case 5:xorKey=14;
                    break;
                    default:xorKey=36;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ xorKey));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 'R';
            position = -1;
            seed = 2;
            lastPart = true;
        }
        labels = decoded;
    }
}
