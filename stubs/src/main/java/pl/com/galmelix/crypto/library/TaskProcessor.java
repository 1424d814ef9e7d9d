package pl.com.galmelix.crypto.library;

/**
 * Compile placeholder for the SDK's task-list engine, which no part holds yet (issue 7 writes
 * it): only the two members the thick client's qualified signature ("KX") calls. It signs
 * nothing; doTaskList always fails, so the KX path stops here with the client's own error.
 * Delete this file when the real TaskProcessor comes into the build.
 */
public class TaskProcessor {

	public TaskProcessor(String settingsXml) {
	}

	public String doTaskList(String taskListXml) {
		throw new UnsupportedOperationException("TaskProcessor is not in the build yet (issue 7)");
	}
}
