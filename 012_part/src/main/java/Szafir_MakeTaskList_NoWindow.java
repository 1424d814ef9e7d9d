import java.io.File;
import java.io.FileOutputStream;

import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.transport.DataReader;

// przykład użycia pl.com.galmelix.crypto.library.TaskProcessor
public class Szafir_MakeTaskList_NoWindow
{
	
	/**
	 * Same two arguments as the windowed variant: settings file, then task-list specification.
	 */
	public static void main(String[] args) throws Exception {
		//plik ze wstępnymi ustawieniami np. libszafir.ini
		byte[] data = DataReader.readFromFile(args[0]);
		String Settings = new String(data,"UTF-8"); 
		
		//plik ze specyfikacją kokumentu do zaszyfrowania np. makeTaskList.xml
		data = DataReader.readFromFile(args[1]);
		String MakeTaskList = new String(data,"UTF-8"); 
		
		
		TaskProcessor taskProcessor = new TaskProcessor(Settings);
				
		// The generated task list is written out before execution, so taskList.xml exists even if
		// doTaskListNoWindow then throws.
		String taskList = taskProcessor.getTaskList(MakeTaskList);
		// zapisanie listy zadań do pliku taskList.xml
		File f = new File("taskList.xml");
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(taskList.getBytes("UTF-8"));
		
		// wykonanie listy zadań bez okna
		String result  = taskProcessor.doTaskListNoWindow(taskList);
		
		// zapisanie wyniku do pliku result.xml
		f = new File("result.xml");
		fos = new FileOutputStream(f);
		fos.write(result.getBytes("UTF-8"));
		
		// Explicit exit ends the process regardless of lingering non-daemon threads.
		System.exit(0);		
	}
}
