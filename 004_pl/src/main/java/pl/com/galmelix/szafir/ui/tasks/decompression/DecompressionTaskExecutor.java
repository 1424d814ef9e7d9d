package pl.com.galmelix.szafir.ui.tasks.decompression;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;

/** Unpacks each ZIP file of a decompression task into the target folder (beside it without one). */
public class DecompressionTaskExecutor extends AbstractTaskExecutor {

    public DecompressionTaskExecutor(ITaskEventListener taskEventListener) {
        super(taskEventListener);
    }

    @Override
    protected String executeFile(AbstractTask task, File sourceFile) throws Exception {
        File folder = task.getTargetFile(sourceFile.getPath(), "").getParentFile();
        java.nio.file.Path root = new File(folder, "").getCanonicalFile().toPath();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(sourceFile))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalFile().toPath().startsWith(root)) {
                    throw new IOException("ZIP entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return null;
    }
}
