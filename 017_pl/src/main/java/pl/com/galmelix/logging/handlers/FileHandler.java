package pl.com.galmelix.logging.handlers;

import java.io.IOException;

import pl.com.galmelix.logfilter.CategoryFilter;
import pl.com.galmelix.logfilter.LogSettings;

/**
 * Writes the log to a file, letting through the categories the settings enable.
 */
public class FileHandler extends java.util.logging.FileHandler implements BaseHandler {

    private final String pattern;

    public FileHandler(String pattern, boolean append, LogSettings settings) throws IOException {
        // The parent opens the file here, so a bad pattern or unwritable place fails the
        // constructor.
        super(pattern, append);
        this.pattern = pattern;
        setFilter(new CategoryFilter(settings));
    }

    @Override
    public Object getKey() {
        // The key is the pattern, so two handlers on one pattern count as one destination.
        return pattern;
    }
}
