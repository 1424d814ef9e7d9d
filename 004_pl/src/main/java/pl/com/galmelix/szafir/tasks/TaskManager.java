package pl.com.galmelix.szafir.tasks;

import com.thoughtworks.xstream.XStream;

import java.awt.EventQueue;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.console.IConsoleWriter;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.MessageDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialogRunner;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;
import pl.com.galmelix.szafir.ui.tasks.decompression.DecompressionTaskExecutor;
import pl.com.galmelix.szafir.ui.tasks.decryption.DecryptionTaskExecutor;
import pl.com.galmelix.szafir.ui.tasks.encryption.EncryptionTaskExecutor;
import pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskExecutor2;
import pl.com.galmelix.szafir.ui.tasks.timestamping.TimestampingTaskExecutor;
import pl.com.galmelix.szafir.ui.tasks.verification.VerificationTaskExecutor;
import pl.com.galmelix.szafir.util.XMLStreamFactory;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.Timer;

/**
 * Klasa zarz¹dzaj¹ca wykonywaniem zadañ.
 * 
 */
public class TaskManager {

	// ===== ZMIENNE KLASOWE: ==============================================================================
	private static TaskManager instance				= null;

	// ===== ZMIENNE INSTANCYJNE: ==========================================================================
	private IConsoleWriter console					= null;
	/**
	 * Holds tasks in insertion order. taskIDMap indexes the same tasks by UID, and every add or
	 * remove updates both together.
	 */
	private ArrayList taskList						= new ArrayList();
	private Map taskIDMap							= new HashMap();
	private ArrayList listenerList					= new ArrayList();
	private ITaskEventListener taskEventListener	= null;
	private ExecutorThread executorThread			= null;
	private boolean runningTasks					= false;
	/**
	 * UIDs of tasks started but not yet finished. A task's UID leaves this map either when
	 * execute() returns true or when endTask() runs, and the executor thread waits until that
	 * happens.
	 */
	private Map runningTaskMap						= new HashMap();

	private static final Logger logger				= Logger.getLogger(TaskManager.class.getName());

	/**
	 * Certificate factories keyed by task UID. An entry is dropped whenever its task is removed.
	 */
	private Map certificateFactoryMap				= new TreeMap();
	
	// ===== KONSTRUKTORY: =================================================================================
	/**
     * Konstruktor.
     */
	private TaskManager() {
		console				= ConsoleWriterHelper.getInstance();
		taskEventListener	= new TaskEventListener();
	}

	// ===== METODY KLASOWE: ===============================================================================
	/**
	 * Zwraca instancjê klasy.
	 *
	 * @return	Instancja.
	 *
	 */
	public static TaskManager getInstance() {
		// Created lazily on the first call.
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}
	// ===== METODY PUBLICZNE: =============================================================================
	/**
	 * Dodaje s³uchacza zmiany tre¿ci listy zadañ.
	 *
	 * @param listener	Obiekt s³uchacza.
	 *
	 */
	public void addTaskListChangeListener(ITaskListChangeListener listener) {
		if (TechConfigManager.getInstance().isDebugMode()) {
			logger.log(Level.CONFIG, "TaskManager.addTaskListChangeListener(...)");
		}
		this.listenerList.add(listener);
	}
	

	/**
	 * Wysy³a zdarzenie "Lista zadañ ulega³a zmianom".
	 *
	 * @see		TaskManager#listenerList
	 *
	 */
	private void sendTaskListChange() {
		// Pobieranie stanu listy zadañ:
		AbstractTask[] taskArray = getTaskList();

		// Roznoszenie stanu listy zadañ po s³uchaczach
		Iterator iterator = this.listenerList.iterator();
		while (iterator.hasNext()) {
			ITaskListChangeListener listener = (ITaskListChangeListener) iterator.next();
			// Every listener gets the same snapshot array, taken once before the loop.
			listener.taskListChange(taskArray);
		}
	}


	/**
	 * Wysy³a zdarzenie "Zmiana statusu przycisków".
	 *
	 * @param runningTasks	Czy zadania siê wykonuj¹. 
	 *
	 * @see		ITaskListChangeListener#buttonStateChange(boolean)
	 *
	 */
	private void sendButtonStateChange(boolean runningTasks) {
		// Roznoszenie stanu przycisków po s³uchaczach
		Iterator iterator = this.listenerList.iterator();
		while (iterator.hasNext()) {
			ITaskListChangeListener listener = (ITaskListChangeListener) iterator.next();
			listener.buttonStateChange(runningTasks);
		}
	}

	
	/**
	 * Uzale¿nia TaskManager od wskazanej listy zadañ.
	 *
	 * @param fileName	Nazwa pliku z list¹ zadañ.
	 *
	 * @throws FileNotFoundException	Nie znaleziono wskazanego pliku.
	 * @throws IOException				Nie mo¿na wczytaæ pliku.
	 *
	 */
	@SuppressWarnings("unchecked")
	public void importList(String fileName) throws FileNotFoundException, IOException {
		// The file is read and parsed before removeAll(), so a missing or unparsable file leaves
		// the current list unchanged.
		String xml				= FileUtil.loadTextFile(fileName, "UTF-8");
		XStream xstream			= XMLStreamFactory.getNewTaskManagerInstance();
		// The file must deserialize to an ArrayList whose elements are AbstractTask instances; any
		// other element type fails the cast.
		ArrayList importList	= (ArrayList) xstream.fromXML(xml);

		// Usuwanie starych zadañ:
		removeAll();

		// Dodawnie nowych:
		for (int i=0; i<importList.size(); i++) {
			AbstractTask task	= (AbstractTask) importList.get(i);
				task.updateStatus();		// Dodatkowa formalnoœæ...
			// addTask() fires a change event for each task, and one more is sent after the loop. A
			// UID that appears twice in the file is added only once.
			addTask(task);
		}

		// Wysy³anie zdarzenia "Zmiana sk³adu listy"
		sendTaskListChange();
	}


	/**
	 * Zachowuje listê zadañ.
	 *
	 * @param fileName	Nazwa pliku eksportu.
	 *
	 * @throws IOException				Nie mo¿na zapisaæ do pliku.
	 *
	 */
	public void exportList(String fileName) throws IOException {
		// A null status exports every task.
		exportList(fileName, null);
	}


	/**
	 * Zachowuje listê zadañ.
	 *
	 * @param fileName	Nazwa pliku eksportu.
	 * @param status	Stan zadañ, które s¹ zapisywane.
	 *
	 * @throws IOException				Nie mo¿na zapisaæ do pliku.
	 *
	 */
	public void exportList(String fileName, TaskStatus status) throws IOException {
		OutputStreamWriter writer	= null;

		try {
			writer = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
			// The <list> root is written by hand around the per-task elements so that importList()
			// can read the file back as one list.
			writer.write("<list>\n");

			XStream xstream	= XMLStreamFactory.getNewTaskManagerInstance();
			for (int i=0; i<this.taskList.size(); i++) {
				AbstractTask task = (AbstractTask) this.taskList.get(i);
				if (status == null || status.equals(task.getStatus())) {
					// What gets serialized is the task's definition from toTaskDefinition(), not
					// the task object itself.
					xstream.toXML(task.toTaskDefinition(), writer);
				}
			}

			writer.write("\n</list>");
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, "Export listy zadan", ex);
			if (ex instanceof IOException) {
				throw (IOException) ex;
			}
			// Any other exception is wrapped, so callers only ever see IOException.
			throw new IOException(ex.getMessage(), ex);
		}
		finally {
			if (writer != null) {
				// Flushing here also runs after a failure, so whatever was written so far ends up
				// in the file.
				writer.flush();
				writer.close();
			}
		}
	}


	/**
	 * Zwraca listê zadañ.
	 *
	 * @return	Lista zadañ.
	 *
	 */
	public AbstractTask[] getTaskList() {
		// Returns a copy, so callers can change the list while iterating the result.
		return (AbstractTask[]) this.taskList.toArray(new AbstractTask[this.taskList.size()]);
	}


	/**
	 * Zwraca listê podanych zadañ.
	 *
	 * @param status	Stan zadañ.
	 *
	 * @return	Lista zadañ.
	 *
	 */
	public AbstractTask[] getTaskList(TaskStatus status) {
		ArrayList result	= new ArrayList();

		for (Iterator iterator = this.taskList.iterator(); iterator.hasNext(); ) {
			AbstractTask task = (AbstractTask) iterator.next();
			// A null status returns all tasks.
			if (status == null || status.equals(task.getStatus())) {
				result.add(task);
			}
		}

		return (AbstractTask[]) result.toArray(new AbstractTask[result.size()]);
	}


	/**
	 * Zwraca liczbê podanych zadañ. Jeœli z istniej¹cej listy podano
	 * wykonane zadania, to zostaj¹ one usuniête.
	 *
	 * @param status	Stan zadañ.
	 *
	 * @return	Liczba zadañ o przekazanym stanie.
	 *
	 */
	public int count(TaskStatus status) {
		// A null status always gives 0.
		int result = 0;

		if (this.taskList.size() > 0) {
			for (Iterator iterator = this.taskList.iterator(); iterator.hasNext(); ) {
				AbstractTask task = (AbstractTask) iterator.next();
				if (status != null && status.equals(task.getStatus())) {
					result++;
				}
			}

			// Wywo³anie sztucznej operacji czyszczenia...
			if (TaskStatus.READY.equals(status) && result != this.taskList.size()) {
				removeExecuted();
			}
		}

		return result;
	}


	/**
	 * Znajduje zadanie na podstawie identyfikatora.
	 *
	 * @param uid	Identyfikator zadania.
	 *
	 * @return	Obiekt zadania.
	 *
	 */
	public AbstractTask getTask(String uid) {
		// The uid must be non-empty; the lookup itself can return null.
		ParameterValidator.assertNotEmpty("uid", uid);
		return (AbstractTask) this.taskIDMap.get(uid);
	}


	/**
	 * Dodaje zadanie do listy wykonywanych zadañ.
	 *
	 * @param task	Zadanie do wykonania.
	 *
	 */
	public void addTask(AbstractTask task) {
		if (TechConfigManager.getInstance().isDebugMode()) {
			logger.log(Level.CONFIG, new StringBuilder("TaskManager.addTask(").append(task.getUID()).append(")").toString());
		}

		// Sprawdzenie poprawnoœci parametrów.
		ParameterValidator.assertNotNull("task", task);

		// Pokazanie listy zadañ:
		showTaskWindow();

		// Dodanie do obu list:
		if (getTask(task.getUID()) == null) {
			this.taskList.add(task);
			this.taskIDMap.put(task.getUID(), task);

			// Wysy³anie zdarzenia "Zmiana sk³adu listy"
			sendTaskListChange();
		}
	}


	/**
	 * Automatyczne dodawanie danego zadania do listy zadañ i uruchomienie
	 * zadañ.
	 *
	 * @param task	Zadanie do wykonania.
	 *
	 */
	public void addTaskAndRun(AbstractTask task) {
		if (TechConfigManager.getInstance().isDebugMode()) {
			logger.log(Level.CONFIG, new StringBuilder("TaskManager.addTaskAndRun(").append(task.getUID()).append(")").toString());
		}

		// Sprawdzenie poprawnoœci parametrów.
		ParameterValidator.assertNotNull("task", task);

		addTask(task);
		runTask(task);
	}


	/**
	 * Uruchamia wykonywanie podanego zadania.
	 *
	 * @param task	Zadanie do wykonania.
	 *
	 */
	public void runTask(AbstractTask task) {
		if (TechConfigManager.getInstance().isDebugMode()) {
			logger.log(Level.CONFIG, new StringBuilder("TaskManager.runTask(").append(task.getUID()).append(") -> runningTasks = ").append(this.runningTasks).toString());
		}

		// Only tasks already registered with addTask() can be run.
		if (getTask(task.getUID()) == null) {
			throw new IllegalArgumentException("Task from beyond.");
		}

		// ObS³uga dzielenia zadañ i deleg. ich wykonywania
		if (this.runningTasks == false && checkConfig()) {
			// Tworzenie i uruchamianie w oddzielnym w¹tku
			this.executorThread	= new ExecutorThread(task);
			this.executorThread.start();
		}
	}


	/**
	 * Wykonuje (deleguje) po³¹czone zadania: sprawdzenie poprawnoœci danych i ew. ich wykonanie.
	 *
	 */
	public void runTasks() {
		if (TechConfigManager.getInstance().isDebugMode()) {
			logger.log(Level.CONFIG, new StringBuilder("TaskManager.runTasks() -> runningTasks = ").append(this.runningTasks).toString());
		}

		showTaskWindow();
		
		// ObS³uga dzielenia zadañ i deleg. ich wykonywania
		if (this.runningTasks == false && checkConfig()) {
			// Tworzenie i uruchamianie w oddzielnym w¹tku
			this.executorThread	= new ExecutorThread();
			this.executorThread.start();
		}
	}


	/**
	 * Usuwa podane zadanie.
	 *
	 * @param task	Zadanie do usuniêcia.
	 *
	 */
	public void remove(AbstractTask task) {
		if (TechConfigManager.getInstance().isDebugMode()) {
			logger.log(Level.CONFIG, new StringBuilder("TaskManager.remove(").append(task.getUID()).append(")").toString());
		}

		// Sprawdzenie poprawnoœci parametrów.
		ParameterValidator.assertNotNull("task", task);

		// Usuwanie:
		this.taskList.remove(task);
		this.taskIDMap.remove(task.getUID());
		// The cached certificate factory is removed together with the task.
		this.certificateFactoryMap.remove(task.getUID());

		// Wysy³anie zdarzenia "Zmiana sk³adu listy"
		sendTaskListChange();
	}


	/**
	 * Usuwa wszystkie zadania.
	 *
	 */
	public void removeAll() {
		if (TechConfigManager.getInstance().isDebugMode()) {
			logger.log(Level.CONFIG, "TaskManager.removeAll()");
		}

		this.taskList.clear();
		this.taskIDMap.clear();
		
		// Czyszczenie ustawieñ certyfikatów:
		this.certificateFactoryMap.clear();
		
		// Wysy³anie zdarzenia "Zmiana sk³adu listy"
		sendTaskListChange();
	}


	/**
	 * Usuwa wszystkie zadania o podanym statusie.
	 *
	 * @param status	Stan zadañ do usuniêcia.
	 *
	 */
	public void remove(TaskStatus status) {
		if (TechConfigManager.getInstance().isDebugMode()) {
			logger.log(Level.CONFIG, new StringBuilder("TaskManager.remove(TaskStatus = ").append(status).append(")").toString());
		}

		// Usuwanie:
		if (status != null) {
			// This loops over a snapshot array, so removing from taskList inside the loop is
			// allowed.
			AbstractTask[] tasks = getTaskList();
			for (int i=0; i<tasks.length; i++) {
				AbstractTask task = tasks[i];
				if (status.equals(task.getStatus())) {
					this.taskList.remove(task);
					this.taskIDMap.remove(task.getUID());
					this.certificateFactoryMap.remove(task.getUID());
				}
			}

			// Wysy³anie zdarzenia "Zmiana sk³adu listy"
			sendTaskListChange();
		}
	}


	/**
	 * Zwraca flagê oznaczaj¹c¹, czy s¹ wykonywane jakieœ zadania.
	 *
	 * @return	Czy s¹ wykonywane jakieœ zadania.
	 *
	 */
	public boolean isRunningTasks() {
		return this.runningTasks;
	}


	/**
	 * Zatrzymanie zadañ; obecnie jedynie zapisuje wywo³anie w logu.
	 *
	 */
	public void stop() {
		if (TechConfigManager.getInstance().isDebugMode()) {
			logger.log(Level.CONFIG, "TaskManager.stop()");
		}
	}


	/**
	 * Usuwa zadania, które zosta³y ju¿ wykonane.
	 *
	 */
	private void removeExecuted() {
		if (TechConfigManager.getInstance().isDebugMode()) {
			logger.log(Level.CONFIG, "TaskManager.removeExecuted()");
		}

		AbstractTask task;

		// Walks backwards because each remove() shrinks taskList. Each removal also sends its own
		// list-change event.
		for (int i=this.taskList.size()-1; i>=0; i--) {
			task = (AbstractTask) this.taskList.get(i);
			if (! TaskStatus.READY.equals(task.getStatus())) {
				remove(task);
			}
		}
	}


	/**
	 * Zwraca obiekt wykonuj¹cy zadania (wykonanie i weryfikacja danych formularzowych).
	 *
	 * @param task	Zadanie.
	 * @param taskEventListener	Obiekt s³uchacz wydarzeñ.
	 *
	 * @return	Obiekt wykonuj¹cy zadania.
	 *
	 */
	private AbstractTaskExecutor getTaskExecutor(AbstractTask task, ITaskEventListener taskEventListener) {
		AbstractTaskExecutor result = null;

		if (task instanceof SignatureTask) {
			result = new SignatureTaskExecutor2(taskEventListener);
		}
		else if (task instanceof VerificationTask) {
			result = new VerificationTaskExecutor(taskEventListener);
		}
		else if (task instanceof TimestampingTask) {
			result = new TimestampingTaskExecutor(taskEventListener);
		}
		else if (task instanceof EncryptionTask) {
			result = new EncryptionTaskExecutor(taskEventListener);
		}
		else if (task instanceof DecryptionTask) {
			result = new DecryptionTaskExecutor(taskEventListener);
		}
		else if (task instanceof DecompressionTask) {
			result = new DecompressionTaskExecutor(taskEventListener);
		}

		// Returns null for any task type not listed above.
		return result;
	}


	/**
	 * Zwraca (i tworzy w razie potrzeby) fabrykê do pobierania certyfikatów.
	 * 
	 * @param uid	Identyfikator zadania.
	 * 
	 * @return		Fabryka do pobierania certyfikatów.
	 * 
	 * @see		CertificateInfoWrapperFactory
	 *
	 */
	public CertificateInfoWrapperFactory getCerificateFactory(String uid) {
		CertificateInfoWrapperFactory factory = (CertificateInfoWrapperFactory) this.certificateFactoryMap.get(uid);

		// A factory is cached only for a registered UID. For an unknown UID a new, uncached
		// factory is returned on every call.
		if (factory == null) {
			factory = new CertificateInfoWrapperFactory();
			if (getTask(uid) != null) {
				this.certificateFactoryMap.put(uid, factory);
			}
		}

		return factory;
	}


	/**
	 * Sprawdza poprawnoœæ konfiguracji programu.
	 *
	 * @return	Czy konfiguracja jest poprawna.
	 *
	 */
	private boolean checkConfig() {
		return true;
	}


	/**
	 * Pokazuje listê zadañ.
	 *
	 */
	private void showTaskWindow() {
	}

	// ===== KLASY ZAGNIEZDZONE: ===========================================================================
	/**
	 * Delegacja wykonywania zadañ do oddzielnych w¹tków.
	 * 
	 */
	private class ExecutorThread extends Thread {
		private AbstractTask task	= null;
		
		/**
		 * Konstruktor.
		 *
		 */
		public ExecutorThread() {
		}


		/**
		 * Konstruktor.
		 *
		 * @param task	Zadanie.
		 *
		 */
		public ExecutorThread(AbstractTask task) {
			this.task	= task;
		}


		/**
		 * Metoda wykonuj¹ca.
		 * 
		 * @see		java.lang.Thread#run()
		 *
		 */
		@Override
		public void run() {
			if (TechConfigManager.getInstance().isDebugMode()) {
				logger.log(Level.CONFIG, new StringBuilder("TaskManager.ExecutorThread.run() -> taskList.size() = ").append(taskList.size()).append(" | runningTasks = ").append(runningTasks).toString());
			}
			
			// Tworzenie dialogu oczekiwania i wykonywanie zadan:
			if (TaskManager.this.runningTasks == false) {
				// runningTasks is checked and set again here, on the executor thread.
				TaskManager.this.runningTasks = true;

				String title						= ResourceManager.getString("label.communique");
				String msg							= ResourceManager.getString(TaskManager.class, "PleaseWaitDialog.msg");
				PleaseWaitDialogRunner pleaseWaitDialogRunner	= BasicDialogRunnerFactory.getPleaseWaitDialogRunner(title, "<html><div align='center'><font color='navy'>" + msg + "</font></div></html>");

				try {
					// Blokowanie przycisków okna zadañ oraz zmiana stanu licznika
					sendButtonStateChange(runningTasks);

					// Petla wykonywania zadan.
					if (this.task == null) {
						AbstractTask[] taskList = getTaskList();

						// Generowanie mapy zadan, ktore sa wykonywane:
						for (int i=0; i<taskList.length; i++) {
							AbstractTask taskTmp = taskList[i];
							if (taskTmp.getStatus().equals(TaskStatus.READY)) {
								runningTaskMap.put(taskTmp.getUID(), taskTmp.getUID());
							}
						}

						// Wywo³anie bezpoœrednio zwi¹zane z zadaniami:
						for (int i=0; i<taskList.length; i++) {
							AbstractTask taskTmp = taskList[i];

							// akcja dla poszczegolnych zadan:
							if (taskTmp.getStatus().equals(TaskStatus.READY)) {
								// Dialog jest u¿yty w roli usypiacza. Nie wykorzysatne jest jego okno.
								EventQueue.invokeLater(pleaseWaitDialogRunner);

								// Metoda specyficzna dla zadania wykonywana w interfejsie u¿ytkownika.
								if (taskTmp.beforeRun(getCerificateFactory(taskTmp.getUID()))) {
									sendTaskListChange();
								}

								// Ponowne uœpienie!
								EventQueue.invokeLater(pleaseWaitDialogRunner);

								// Wywo³anie w oddzielnym w¹tku
								AbstractTaskExecutor executor = getTaskExecutor(taskTmp, taskEventListener);
								if (executor.execute(taskTmp)) {
									runningTaskMap.remove(taskTmp.getUID());
								}

								// Oczekiwanie na zakoñczenie zadania (co 500 ms):
								while (runningTaskMap.get(taskTmp.getUID()) != null) {
									try {
										sleep(500);
									} catch (Throwable th) { /* IGNORED */ }
								}
							}
						}
					}
					// Wykonywanie pojedynczego zadania:
					else {
						runningTaskMap.put(this.task.getUID(), this.task.getUID());

						// Dialog jest u¿yty w roli usypiacza. Nie wykorzysatne jest jego okno.
						EventQueue.invokeLater(pleaseWaitDialogRunner);

						// Metoda specyficzna dla zadania wykonywana w interfejsie u¿ytkownika.
						if (task.beforeRun(getCerificateFactory(task.getUID()))) {
							sendTaskListChange();
						}

						// Ponowne uœpienie!
						EventQueue.invokeLater(pleaseWaitDialogRunner);

						// W tym miejscu przewiduje siê, ¿e zadanie zosta³o przygotowanie poprawnie. Ewentualne b³êdy
						// mog¹ byæ jedynie kwestiami formalnymi. Mo¿e siê tu pojawiæ problem z sprawdzeniem wymaganych plików,
						// o których nie by³o mowy podczas sprawdzania danych formularza. Wówczas do mapy plików roboczych
						// trafi zmiana statusu wykonywania zadania. Czyli do:
						//
						//  taskEventListener.endTask(task)
						//
						// Zatem w celu wykrycia problemu wystarczy sprawdziæ status wykonywania zadania. Komunikat wywo³ujeæ
						// dopiero po sprawdzeniu danych, gdy¿ ponowne wywo³anie powoduje ponowne wyœwietlanie w¹tku uœpionego
						// i w ten sposób produkcja kolejnych modalnych dialogów o roznych komunikatach.
						if (! task.isCompleteData()) {
							// endTask() is called directly so afterRun() and the end message still
							// happen for a task that was never executed.
							task.setStatus(TaskStatus.EXECUTE_INTERRUPTED);
							taskEventListener.endTask(task);
							runningTaskMap.remove(task.getUID());

							// Ostrzezenie o tym, ze cos poszlo nie tak!
							title	= ResourceManager.getString(SignatureDataPanel.class, "DecisionDialog.title");	//$NON-NLS-1$
							msg		= ResourceManager.getString(AbstractTaskExecutor.class, "msg");
									// The message must be non-empty, because substring(0,1) throws
									// on an empty string.
									msg		= msg.substring(0,1).toUpperCase() + msg.substring(1);
							MessageDialog messageDialog = BasicDialogFactory.getMessageDialog(title, msg);
							messageDialog.setVisible(true);
						}
						else {
							AbstractTaskExecutor executor = getTaskExecutor(task, taskEventListener);
							if (executor.execute(task)) {
								runningTaskMap.remove(task.getUID());
							}
						}
					}

					// Czekaj do skoñczenia wszystkich zadañ:
					while (runningTaskMap.size() > 0) {
						try {
							sleep(500);
						} catch (Throwable th) { /* IGNORED */ }
					}

					// Status:
					TaskManager.this.runningTasks = false;

					// Odblokowanie przycisków okna zadañ oraz zmiana stanu licznika
					sendButtonStateChange(runningTasks);
				}
				catch (Throwable ex) {
					// Any failure is only logged. The finally block still resets the running
					// state.
					logger.log(Level.SEVERE, "TaskManager.ExecutorThread", ex);
				}
				finally {
					TaskManager.this.executorThread = null;
					TaskManager.this.runningTasks = false;
					sendButtonStateChange(runningTasks);
					TaskManager.this.runningTaskMap.clear();
					// After each run, whether it succeeded or failed, every task no longer READY
					// is removed from the list.
					removeExecuted();
				}
			}

			if (TechConfigManager.getInstance().isDebugMode()) {
				logger.log(Level.CONFIG, "TaskManager.ExecutorThread -> END");
			}
		}
	}

	/**
	 * S³ucahcz zdarzeñ zwi¹zany z oczekiwaniem na zakoñczenie danego zadania.
	 *
	 */
	private class TaskEventListener implements ITaskEventListener {
		/**
		 * One timer is shared by all tasks. It is started in startTask() and stopped in endTask(),
		 * so the time it reports is from the latest start.
		 */
		private Timer timer	= new Timer();

		
		public TaskEventListener() {
		}


		@Override
		public void startTask(AbstractTask task) {
			if (TechConfigManager.getInstance().isDebugMode()) {
				logger.log(Level.CONFIG, new StringBuilder("TaskManager.TaskEventListener.startTask(").append(task.getUID()).append(")").toString());
			}

			timer.start();
			String msg = MessageFormat.format(ResourceManager.getString(TaskManager.class, "msg.task-run"), new Object[] { task.getName() }); // $NON-NLS-0$
			console.write(msg);
		}

		
		@Override
		public void endTask(AbstractTask task) {
			if (TechConfigManager.getInstance().isDebugMode()) {
				logger.log(Level.CONFIG, new StringBuilder("TaskManager.TaskEventListener.endTask(").append(task.getUID()).append(")").toString());
			}

			// Generowanie po zakonczeniu zadania i wyrzucenie go z listy:
			task.afterRun(getCerificateFactory(task.getUID()));
			// Removing the UID releases the executor thread's wait loop, so afterRun() always
			// finishes before the next task starts.
			runningTaskMap.remove(task.getUID());

			timer.stop();
			String msg = MessageFormat.format(ResourceManager.getString(TaskManager.class, "msg.task-end"), new Object[] { task.getName(), timer.getTimeString() }); // $NON-NLS-0$
			console.write(msg);
		}
	}
}
