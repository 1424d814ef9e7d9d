package pl.com.galmelix.util.lang;

import pl.com.galmelix.util.holder.StringHolder;

/**
 * String wrapper that also holds null (FileTypeResolver caches an unknown type this way); the value is
 * StringHolder's public field.
 */
public class StringObject extends StringHolder {

    private static final long serialVersionUID = -6213466413212154337L;

    /**
     * Null is accepted, so a holder with null differs from having no holder at all.
     */
    public StringObject(String value) {
        super(value);
    }
}
