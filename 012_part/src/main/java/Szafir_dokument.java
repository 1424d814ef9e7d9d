/*
 * Reads settings and a task-list specification from the files named by the first two arguments,
 * builds a task list from that specification with preview mode set to 0, runs it interactively,
 * and writes the resulting XML as UTF-8 to result.xml.
 */
import java.io.File;
import java.io.FileOutputStream;

import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.transport.DataReader;

public class Szafir_dokument 
{	
	
	public static void main(String[] args) throws Exception {
		//plik ze wstępnymi ustawieniami np. libszafir.ini
		byte[] data = DataReader.readFromFile(args[0]);
		String xmlSettings = new String(data,"UTF-8"); 
		
		//plik ze specyfikacją kokumentu do zaszyfrowania np. makeTaskList.xml
		data = DataReader.readFromFile(args[1]);
		String xmlMakeTaskList = new String(data,"UTF-8"); 
		
		TaskProcessor taskProcessor = new TaskProcessor(xmlSettings);
		taskProcessor.setPreviewMode(0);
				
		String xmlTaskList = taskProcessor.getTaskList(xmlMakeTaskList);
		
		//Rozpoczęcie procedury interakcyjnej
        String xmlResult = taskProcessor.doTaskList(xmlTaskList);
        
        // The file is created in the working directory, and an existing result.xml is overwritten.
        File f = new File("result.xml");
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(xmlResult.getBytes("UTF-8"));
		
		System.exit(0);		
	}
}
