package iaik.pkcs.pkcs11.wrapper;

import java.io.IOException;

/**
 * Stand-in for the IAIK PKCS#11 wrapper's module interface, with the calls the SDK makes. Each
 * call hands on to the JDK's own PKCS#11 wrapper (module jdk.crypto.cryptoki), which loads the
 * PKCS#11 library (softhsm2 on these machines); its errors come back as the wrapper's
 * {@link PKCS11Exception}.
 */
public class PKCS11 {

    private final String modulePath;

    private sun.security.pkcs11.wrapper.PKCS11 module;

    PKCS11(String modulePath) {
        this.modulePath = modulePath;
    }

    /**
     * Initializes the module on first use. A PKCS#11 module answers CKR_CRYPTOKI_NOT_INITIALIZED
     * to calls made before C_Initialize.
     */
    private sun.security.pkcs11.wrapper.PKCS11 module() throws PKCS11Exception {
        if (module == null) {
            C_Initialize(null, true);
        }
        return module;
    }

    /**
     * The UTF-8 flag is ignored here. In the IAIK wrapper it sets how strings and PINs are
     * encoded.
     */
    public void C_Initialize(CK_C_INITIALIZE_ARGS initArgs, boolean useUtf8) throws PKCS11Exception {
        try {
            module = sun.security.pkcs11.wrapper.PKCS11.getInstance(modulePath, "C_GetFunctionList",
                    initArgs == null ? null : initArgs.toJdk(), false);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        } catch (IOException e) {
            throw new PKCS11Exception(PKCS11Constants.CKR_GENERAL_ERROR);
        }
    }

    public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
        try {
            return module().C_GetSlotList(tokenPresent);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public CK_TOKEN_INFO C_GetTokenInfo(long slotId) throws PKCS11Exception {
        try {
            return new CK_TOKEN_INFO(module().C_GetTokenInfo(slotId));
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public long C_OpenSession(long slotId, long flags, Object application, Object notify) throws PKCS11Exception {
        try {
            // The notify callback is dropped, so the module never calls back. The IAIK wrapper
            // passes it on.
            return module().C_OpenSession(slotId, flags, application, null);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public void C_CloseSession(long session) throws PKCS11Exception {
        try {
            module().C_CloseSession(session);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public void C_Login(long session, long userType, char[] pin, boolean useUtf8) throws PKCS11Exception {
        try {
            module().C_Login(session, userType, pin);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public void C_Logout(long session) throws PKCS11Exception {
        try {
            module().C_Logout(session);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public void C_FindObjectsInit(long session, CK_ATTRIBUTE[] template, boolean useUtf8) throws PKCS11Exception {
        try {
            module().C_FindObjectsInit(session, CK_ATTRIBUTE.toJdk(template));
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public long[] C_FindObjects(long session, long maxObjectCount) throws PKCS11Exception {
        try {
            return module().C_FindObjects(session, maxObjectCount);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public void C_FindObjectsFinal(long session) throws PKCS11Exception {
        try {
            module().C_FindObjectsFinal(session);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public void C_GetAttributeValue(long session, long object, CK_ATTRIBUTE[] template, boolean useUtf8)
            throws PKCS11Exception {
        sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] attributes = CK_ATTRIBUTE.toJdk(template);
        try {
            module().C_GetAttributeValue(session, object, attributes);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
        for (int i = 0; i < template.length; i++) {
            template[i].pValue = attributes[i].pValue;
        }
    }

    public void C_SignInit(long session, CK_MECHANISM mechanism, long key, boolean useUtf8) throws PKCS11Exception {
        try {
            module().C_SignInit(session, mechanism.toJdk(), key);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public byte[] C_Sign(long session, byte[] data) throws PKCS11Exception {
        try {
            return module().C_Sign(session, data);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    /**
     * Ends the use of the module. The JDK keeps one initialized instance of each module for the
     * whole process, so only this handle lets go of it; the next call initializes it again.
     */
    public void C_Finalize(Object reserved) throws PKCS11Exception {
        // Only drops this handle; the module's own C_Finalize is never called here, unlike the
        // IAIK wrapper.
        module = null;
    }

    public void C_DecryptInit(long session, CK_MECHANISM mechanism, long key, boolean useUtf8) throws PKCS11Exception {
        try {
            module().C_DecryptInit(session, mechanism.toJdk(), key);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public byte[] C_Decrypt(long session, byte[] data) throws PKCS11Exception {
        byte[] out = new byte[data.length];
        try {
            int length = module().C_Decrypt(session, 0, data, 0, data.length, 0, out, 0, out.length);
            return java.util.Arrays.copyOf(out, length);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    // The older wrapper's forms (no UTF-8 flag), as the SDK's token providers call them.

    public void C_Initialize(Object initArgs) throws PKCS11Exception {
        C_Initialize((CK_C_INITIALIZE_ARGS) initArgs, true);
    }

    public void finalize() {
    }

    public void C_Login(long session, long userType, char[] pin) throws PKCS11Exception {
        C_Login(session, userType, pin, true);
    }

    public void C_FindObjectsInit(long session, CK_ATTRIBUTE[] template) throws PKCS11Exception {
        C_FindObjectsInit(session, template, true);
    }

    public void C_GetAttributeValue(long session, long object, CK_ATTRIBUTE[] template) throws PKCS11Exception {
        C_GetAttributeValue(session, object, template, true);
    }

    public void C_SignInit(long session, CK_MECHANISM mechanism, long key) throws PKCS11Exception {
        C_SignInit(session, mechanism, key, true);
    }

    public void C_DecryptInit(long session, CK_MECHANISM mechanism, long key) throws PKCS11Exception {
        C_DecryptInit(session, mechanism, key, true);
    }

    public long[] C_GenerateKeyPair(long session, CK_MECHANISM mechanism, CK_ATTRIBUTE[] publicKeyTemplate,
            CK_ATTRIBUTE[] privateKeyTemplate) throws PKCS11Exception {
        try {
            return module().C_GenerateKeyPair(session, mechanism.toJdk(), CK_ATTRIBUTE.toJdk(publicKeyTemplate),
                    CK_ATTRIBUTE.toJdk(privateKeyTemplate));
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public long C_CreateObject(long session, CK_ATTRIBUTE[] template) throws PKCS11Exception {
        try {
            return module().C_CreateObject(session, CK_ATTRIBUTE.toJdk(template));
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }
}
