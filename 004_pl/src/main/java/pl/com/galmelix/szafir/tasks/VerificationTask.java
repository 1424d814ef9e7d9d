package pl.com.galmelix.szafir.tasks;

/** Verifies the signatures of each file of the task. */
public class VerificationTask extends AbstractTask {
}
