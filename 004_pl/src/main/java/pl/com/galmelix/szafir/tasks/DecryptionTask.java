package pl.com.galmelix.szafir.tasks;

/** Decrypts each file of the task with a key of the active profile's providers. */
public class DecryptionTask extends AbstractTask {
}
