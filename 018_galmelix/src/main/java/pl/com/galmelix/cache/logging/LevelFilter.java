/*
 * Decides which log records pass by the names of the levels added to it. An empty set passes every
 * record, and a non-empty one passes records whose level name it holds, but only while the static
 * count is zero. The level-taking constructor raises count when AppFlags.flag is set, and
 * MessageFormatter reads the same count.
 */
package pl.com.galmelix.cache.logging;

import java.util.TreeSet;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import pl.com.galmelix.cache.AppFlags;
import pl.com.galmelix.util.ParameterValidator;

public class LevelFilter implements Filter {
    /**
     * Holds level names rather than Level objects, so adding the same level twice keeps one entry.
     */
    private TreeSet<String> levels;
    public static int count;
    private static final String tag;

    static {
        // decodes the XOR-encoded literal
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 70 : i % 5 == 1 ? 104 : i % 5 == 2 ? 88 : i % 5 == 3 ? 34 : 35));
        }
        tag = new String(chars).intern();
    }

    public LevelFilter() {
        this.levels = new TreeSet<String>();
    }

    public LevelFilter(final Level level) {
        this.levels = new TreeSet<String>();
        this.addLevel(level);
        if (AppFlags.flag) {
            ++LevelFilter.count;
        }
    }

    @Override
    public boolean isLoggable(final LogRecord r) {
        // When count is nonzero, the result is only whether the set is empty.
        boolean b = this.levels.isEmpty();
        if (LevelFilter.count == 0) {
            if (b) {
                return true;
            }
            b = this.levels.contains(r.getLevel().getName());
        }
        return b;
    }

    public void addLevel(final Level level) {
        ParameterValidator.assertNotNull(LevelFilter.tag, level);
        this.levels.add(level.getName());
    }
}
