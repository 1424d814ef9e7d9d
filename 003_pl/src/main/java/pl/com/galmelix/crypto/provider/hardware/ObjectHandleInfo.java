/*
 * Records a token object's label, handle and id, and lazily finds the matching private-key handle.
 * resolve asks the token manager for that handle by object id and caches the result for later
 * calls on the same instance.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class ObjectHandleInfo
{
    private String             label;

    private long               handle;

    private byte[]             objectId;

    private long               cachedResult;

    final Pkcs11TokenManager tokenManager;
    
    public ObjectHandleInfo(Pkcs11TokenManager tokenManager, String label, long handle,
            byte[] objectId)
    {
        this.tokenManager = tokenManager;
        // -1 in cachedResult means "not yet found"; the -1 written to handle is replaced two lines
        // below by the argument.
        this.handle = -1;
        this.cachedResult = -1;
        this.label = label;
        this.handle = handle;
        this.objectId = objectId;
    }

    public String getLabel()
    {
        return label;
    }

    public long getHandle()
    {
        return handle;
    }

    public byte[] getObjectId()
    {
        return objectId;
    }

    public void setObjectId(byte[] objectId)
    {
        this.objectId = objectId;
    }

    public long resolve(long sessionHandle) throws Exception
    {
        int[] mode = Pkcs11TokenManager.getFlags();
        
        try
        {
            // When the manager reports no flags, the cache is returned without any lookup; this is
            // -1 if resolve has never succeeded.
            if (mode == null)
            {
                return this.cachedResult;
            }

            // Looked up only once, then served from the cache
            if (this.cachedResult < 0)
            {
                // A negative result leaves the cache marked as unfound, so the next call looks it
                // up again. A non-negative result is returned for every later sessionHandle, not
                // just this one.
                this.cachedResult = tokenManager.findPrivateKeyHandle(
                        sessionHandle, objectId);
            }

            return this.cachedResult;
        }
        catch (ProviderException pe) {
            throw unwrapProviderException(pe);
        }
    }

    private static ProviderException unwrapProviderException(
            ProviderException e) {
        return e;
    }
}
