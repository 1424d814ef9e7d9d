package pl.com.galmelix.util.lang;

import pl.com.galmelix.util.holder.LongHolder;

/**
 * Mutable long that a method fills for its caller (FileUtil.archiveZip's data size); the value is
 * LongHolder's public field.
 */
public class LongObject extends LongHolder {

    private static final long serialVersionUID = 2413306342071722371L;

    /**
     * The value is a public mutable field; the called method overwrites it to hand back its
     * result.
     */
    public LongObject(long value) {
        super(value);
    }
}
