package pl.com.galmelix.szafir.tasks.extra;

import pl.com.galmelix.szafir.tasks.AbstractTask;

/** Unpacks each ZIP file of the task into the target folder. */
public class DecompressionTask extends AbstractTask {
}
