import java.io.File;
import java.io.FileOutputStream;

import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.transport.DataReader;

// przykład użycia pl.com.galmelix.crypto.library.TaskProcessor
public class Szafir_MakeTaskList
{
	
	/**
	 * Expects two arguments: args[0] is the settings file, args[1] the task-list specification;
	 * fewer throws ArrayIndexOutOfBoundsException before any work.
	 */
	public static void main(String[] args) throws Exception {
		//plik ze wstępnymi ustawieniami np. libszafir.ini
		byte[] data = DataReader.readFromFile(args[0]);
		String Settings = new String(data,"UTF-8"); 
		
		//plik ze specyfikacją kokumentu do zaszyfrowania np. makeTaskList.xml
		data = DataReader.readFromFile(args[1]);
		String MakeTaskList = new String(data,"UTF-8"); 
		
		
		TaskProcessor taskProcessor = new TaskProcessor(Settings);
				
		String taskList = taskProcessor.getTaskList(MakeTaskList);
		// zapisanie listy zadań do pliku taskList.xml
		File f = new File("taskList.xml");
		FileOutputStream fos = new FileOutputStream(f);
		// The stream is never closed or flushed here; System.exit later ends the process with it
		// still open.
		fos.write(taskList.getBytes("UTF-8"));
		
		// rozpoczęcie procedury interakcyjnej
		String result  = taskProcessor.doTaskList(taskList);
		
		// zapisanie wyniku do pliku result.xml
		f = new File("result.xml");
		fos = new FileOutputStream(f);
		fos.write(result.getBytes("UTF-8"));
		
		// Exits explicitly rather than returning from main, so the process ends even if non-daemon
		// threads are still running.
		System.exit(0);		
	}
}
