package iaik.pkcs.pkcs11.wrapper;

/**
 * Stand-in for the IAIK PKCS#11 wrapper's attribute template (type and value), which the
 * callers fill and read directly; {@link PKCS11} hands it on to the JDK's own wrapper.
 */
public class CK_ATTRIBUTE {

    public long type;

    public Object pValue;

    sun.security.pkcs11.wrapper.CK_ATTRIBUTE toJdk() {
        return pValue == null ? new sun.security.pkcs11.wrapper.CK_ATTRIBUTE(type)
                : new sun.security.pkcs11.wrapper.CK_ATTRIBUTE(type, pValue);
    }

    static sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] toJdk(CK_ATTRIBUTE[] template) {
        if (template == null) {
            return null;
        }
        sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] result = new sun.security.pkcs11.wrapper.CK_ATTRIBUTE[template.length];
        for (int i = 0; i < template.length; i++) {
            result[i] = template[i].toJdk();
        }
        return result;
    }
}
