package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.xml.BaseElement;

/**
 * This class is used to gather passwords for the Provider.
 * The information about passwords and certificates is stored here.
 * 
 */
public class PasswordContainer {
    // handler used to provide passwords
    private IPasswordHandler        handler                = null;

    // seed used to scramble the passwords
    private char[]                  seed                   = null;

    // database of passwords and certificate information
    ArrayList<ScrambledPassword>    entries = new ArrayList<ScrambledPassword>();

    // message keys, kept encoded
    private static final String[]   messageKeys;

    static
    {
        String data = "";
        String[] keys = new String[2];
        int count = 0;
        int length = data.length();
        int chunkLength = 24;
        int pos = -1;
        while (true)
        {
            pos++;
            keys[count++] = decode(data.substring(pos, pos + chunkLength).toCharArray());
            if ((pos += chunkLength) < length)
            {
                chunkLength = data.charAt(pos);
            }
            else
            {
                break;
            }
        }
        messageKeys = keys;
    }

    private static String decode(char[] chars)
    {
        int index = 0;
        do
        {
            int key;
            switch (index % 7)
            {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 15;
                    break;
                case 4:
                    key = 50;
                    break;
                case 5:
                    key = 19;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (93 ^ key));
            index++;
        }
        while (index < chars.length);
        return new String(chars).intern();
    }
    
    /**
     * Scramble and store a password for the key and certificate described
     * by the parameter <code>info</code>.
     * @param info object defining the key needing a password
     * @param password password for the key
     * @param useCount the key can be used <code>useCount</code> times
     */
    public void setPasswordValidity(KeyCertInfo info, char[] password, int useCount)
    {
        ScrambledPassword sp = null;
        for (int i=0 ; i < this.entries.size() ; i++ )
        {
            sp = (ScrambledPassword)this.entries.get(i);
            if (info.equals(sp.getCertInfo()))
            {
                sp.setUseCount(useCount);
                sp.setLastUsed(null);
                sp.setPassword(password);
                return;
            }
            sp = null;
        }
        if (sp == null)
        {
            sp = new ScrambledPassword(this);
            sp.setUseCount(useCount);
            sp.setPassword(password);
            sp.setLastUsed(null);
            sp.setCertInfo(info);
            entries.add(sp);
        }
    }

    /**
     * Scramble and store a password for the key and certificate described
     * by the parameter <code>info</code>.
     * @param info object defining the key needing a password
     * @param password password for the key
     * @param expireTime the password can be used until <code>expireTime</code>.
     */
    public void setPasswordValidity(KeyCertInfo info, char[] password, Date expireTime)
    {
        ScrambledPassword sp = null;
        for (int i=0 ; i < this.entries.size() ; i++ )
        {
            sp = (ScrambledPassword)this.entries.get(i);
            if (info.equals(sp.getCertInfo()))
            {
                sp.setUseCount(0);
                sp.setLastUsed(expireTime);
                sp.setPassword(password);
                return;
            }
            sp = null;
        }
        if (sp == null)
        {
            sp = new ScrambledPassword(this);
            sp.setUseCount(0);
            sp.setPassword(password);
            sp.setLastUsed(expireTime);
            sp.setCertInfo(info);
            entries.add(sp);
        }
    }

    /**
     * Scramble and store a password for the token described
     * by the parameter <code>td</code>.
     * @param td object defining the token needing a password
     * @param password password for the token
     * @param useCount the token can be used <code>useCount</code> times
     */
    public void setPasswordValidity(TokenDescription td, char[] password, int useCount)
    {
        ScrambledPassword sp = null;
        for (int i=0 ; i < this.entries.size() ; i++ )
        {
            sp = (ScrambledPassword)this.entries.get(i);
            if (td.equals(sp.getTokenDescription()))
            {
                sp.setUseCount(useCount);
                sp.setLastUsed(null);
                sp.setPassword(password);
                return;
            }
            sp = null;
        }
        if (sp == null)
        {
            sp = new ScrambledPassword(this);
            sp.setUseCount(useCount);
            sp.setPassword(password);
            sp.setLastUsed(null);
            sp.setTokenDescription(td);
            entries.add(sp);
        }
    }

    /**
     * Clear the password for the specified certificate.
     * @param info object describing the certificate and key
     */
    public void clearPassword(KeyCertInfo info)
    {
        ScrambledPassword sp = null;
        for (int i=0 ; i < this.entries.size() ; i++ )
        {
            sp = (ScrambledPassword)this.entries.get(i);
            if (info.equals(sp.getCertInfo()))
            {
                sp.setUseCount(0);
                sp.setLastUsed(null);
                sp.setPassword(null);
                break;
            }
            sp = null;
        }
        if (sp == null)
        {
            sp = new ScrambledPassword(this);
            sp.setUseCount(0);
            sp.setPassword(null);
            sp.setLastUsed(null);
            sp.setCertInfo(info);
            entries.add(sp);
        }
    }

    /**
     * Get a password for the certificate and key specified
     * by the parameter <code>info</code>.
     * @param info object defining the key
     * @param retry information wether this is a retry when the token was tried to be opened
     * as a result of a wrong password
     * @return password valid for the key or <code>null</code> if couldn't get the password
     * @throws PasswordException if no password handler is set or the handler throws it
     */
    public char[] getPassword(KeyCertInfo info, boolean retry) throws PasswordException {
        ScrambledPassword sp = null;
        for (int i=0 ; i < this.entries.size() ; i++ )
        {
            sp = (ScrambledPassword)this.entries.get(i);
            if (info.equals(sp.getCertInfo()))
            {
                Date d = sp.getLastUsed();
                if (d == null)
                {
                    if (sp.getUseCount() > 0)
                    {
                        sp.decrementUseCount();                    
                    }
                    else
                    {
                        if (handler != null)
                            handler.getPassword(info, this, retry);
                        else
                            throw new PasswordException(MessageManager.getMessage(messageKeys[0]), 3002);
                        return getPassword(info, retry);
                    }
                    return sp.getPassword();
                }
                d = new GregorianCalendar().getTime();
                if (sp.getLastUsed().getTime() >= d.getTime())
                {
                    return sp.getPassword();
                }
                else
                {
                    if (handler != null)
                        handler.getPassword(info, this, retry);
                    else
                        throw new PasswordException(MessageManager.getMessage(messageKeys[0]), 3002);
                    return getPassword(info, retry);
                }
            }
            sp = null;
        }
        if (sp == null)
        {
            if (handler != null)
                handler.getPassword(info, this, retry);
            else
                throw new PasswordException(MessageManager.getMessage(messageKeys[0]), 3002);
            return getPassword(info, retry);
        }
        return null;
    }

    /**
     * Get a password for the token described by 
     * the parameter <code>td</code>.
     * @param td object defining the token
     * @param retry information wether this is a retry when the token was tried to be opened
     * as a result of a wrong password
     * @return password valid for the token or <code>null</code> if couldn't get the password
     * @throws PasswordException if no password handler is set or the handler throws it
     */
    public char[] getPassword(TokenDescription td, boolean retry) throws PasswordException {
        ScrambledPassword sp = null;
        for (int i=0 ; i < this.entries.size() ; i++ )
        {
            sp = (ScrambledPassword)this.entries.get(i);
            if (td.equals(sp.getTokenDescription()))
            {
                Date d = sp.getLastUsed();
                if (d == null)
                {
                    if (sp.getUseCount() > 0)
                    {
                        sp.decrementUseCount();
                    }
                    else {
                        if (handler != null)
                            handler.getPassword(td, this, retry);
                        else
                            throw new PasswordException(MessageManager.getMessage(messageKeys[1]), 3002);
                        return getPassword(td, retry);
                    }
                    return sp.getPassword();
                }
                d = new GregorianCalendar().getTime();
                if (sp.getLastUsed().getTime() >= d.getTime())
                {
                    return sp.getPassword();
                }
                else
                {
                    if (handler != null)
                        handler.getPassword(td, this, retry);
                    else
                        throw new PasswordException(MessageManager.getMessage(messageKeys[0]), 3002);
                    return getPassword(td, retry);
                }
            }
            sp = null;
        }
        if (sp == null)
        {
            if (handler != null)
                handler.getPassword(td, this, retry);
            else
                throw new PasswordException(MessageManager.getMessage(messageKeys[0]), 3002);
            return getPassword(td, retry);
        }
        return null;
    }

    /**
     * Get rid of all the passwords stored in the container.
     */
    synchronized public void clearAllPasswords()
    {
        entries.clear();
    }

    public PasswordContainer(IPasswordHandler handler)
    {
        this.handler = handler;
        this.seed = createSeed();
    }

    private char[] createSeed()
    {
        return BaseElement.generateId().toCharArray();
    }

    /**
     * Returns the seed of the given container.
     */
    static char[] getSeed(PasswordContainer container)
    {
        return container.seed;
    }
}
