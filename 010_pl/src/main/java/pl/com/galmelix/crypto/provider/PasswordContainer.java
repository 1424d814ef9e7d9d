/*
 * Keeps passwords in memory per key certificate or per token, each in a PasswordEntry that stays
 * usable either by a validity count or until an expiry date. The setPasswordValidity overloads and
 * clearPassword update the one entry matching the key or token, or add it if none exists. The
 * getPassword overloads return a stored password when its entry still qualifies. Otherwise they
 * call the IPasswordHandler given to the constructor and repeat the lookup, so the handler has to
 * leave a qualifying entry in this container for the call to return. The public methods are
 * synchronized, and the handler runs while that lock is held.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.xml.XmlUtils;

public class PasswordContainer {

	/**
	 * When null, any lookup that finds no usable entry throws PasswordException with code 3002
	 * instead of asking for a password.
	 */
	private IPasswordHandler handler = null;
	/**
	 * Searched linearly with equals on key or token; the methods here add an entry only when no
	 * match exists.
	 */
	ArrayList<PasswordEntry> entries = new ArrayList<PasswordEntry>();
	/**
	 * Per-instance value made from XmlUtils.generateId() in the constructor and readable by
	 * package code through getSecret.
	 */
	private char[] secret = null;

	/**
	 * Filled once by the static block below; indexes 0 and 1 supply the PasswordException
	 * messages.
	 */
	private static final String[] messageKeys;
	
	// decodes the message keys, chunk by chunk; each further chunk's length is stored before it
	static 
	{	
		String[] keys = new String[2];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = '\u0018';
		int i = -1;
		while(true)
		{
			i++;
			char[] chars = encoded.substring(i, i + chunkLength).toCharArray();

			int n = chars.length, k = 0;
			do
			{	
				int mask;
				switch(k%7)
				{
				case 3: mask = 89; break;
				case 5:	mask = 60; break;
				case 1: mask = 36; break;
				case 2: mask = 116; break;
				case 4: mask = 16; break;
				case 0:	mask = 3; break;
				default:
					mask = 21;
				}
				// Each character is XORed with 68 combined with a mask picked by its position
				// modulo 7, so positions 0 and 7 both use 68^3.
				chars[k] = (char)(chars[k]^(68^mask));
				k++;
			} while(k < n);

			// Interned so that equal keys share one String instance.
			keys[count++] = new String(chars).intern();
			// Moves past the chunk; when more remains, the character at the new position is the
			// next chunk's length, and the i++ at the loop top steps over it.
			if((i += chunkLength) < length)
			{
				chunkLength = encoded.charAt(i);
				continue;
			}
			break;
		}
            
		messageKeys = keys;
	}
	public PasswordContainer(IPasswordHandler _handler)
	{
		handler = _handler;
		// The secret is created here, once per container, before any entry exists.
		secret = loadSecret();
	}
	
	static char[] getSecret(PasswordContainer _container)
	{
		return _container.secret;
	}
	
	private char[] loadSecret()
	{
		return XmlUtils.generateId().toCharArray();
	}
	
    /**
     * Update-or-insert for the key: the count is stored and the date cleared, so getPassword
     * judges this entry by the counter alone; for example, validity 2 is above zero, so the
     * password is returned after reset is called on the entry.
     */
    public synchronized void setPasswordValidity(KeyCertInfo keyCertInfo, char[] _Password, int _Validity) 
    {
    	for(int i = 0; i < entries.size(); i++)
    	{
    		PasswordEntry pwdEntry = entries.get(i);
    		if(keyCertInfo.equals(pwdEntry.getKey())) 
    		{
    			pwdEntry.setValidity(_Validity);
    			pwdEntry.setDate(null);
    			pwdEntry.setSecret(_Password);
    			return;
    		}
    	}
    	PasswordEntry pwdEntry = new PasswordEntry(this);
    	pwdEntry.setValidity(_Validity);
    	pwdEntry.setSecret(_Password);
    	pwdEntry.setDate(null);
    	pwdEntry.setKey(keyCertInfo);
    	entries.add(pwdEntry);
    }

    /**
     * Same update-or-insert, but the counter is zeroed and the date set, so the password stays
     * valid up to and including that instant.
     */
    public synchronized void setPasswordValidity(KeyCertInfo keyCertInfo, char[] _Password, Date _Date) 
    {
    	for(int i = 0; i < entries.size(); i++)
    	{
    		PasswordEntry pwdEntry = entries.get(i);
    		if(keyCertInfo.equals(pwdEntry.getKey())) 
    		{
    			pwdEntry.setValidity(0);
    			pwdEntry.setDate(_Date);
    			pwdEntry.setSecret(_Password);
    			return;
    		}
    	}
    	PasswordEntry pwdEntry = new PasswordEntry(this);
    	pwdEntry.setValidity(0);
    	pwdEntry.setSecret(_Password);
    	pwdEntry.setDate(_Date);
    	pwdEntry.setKey(keyCertInfo);
    	entries.add(pwdEntry);
	}
    
    /**
     * Token form of the counting variant; tokens and keys share one list but are matched
     * separately through getToken and getKey.
     */
    public synchronized void setPasswordValidity(TokenDescription token, char[] _Password, int _Validity) 
    {
    	for(int i = 0; i < entries.size(); i++)
    	{
    		PasswordEntry pwdEntry = entries.get(i);
    		if(token.equals(pwdEntry.getToken())) 
    		{
    			pwdEntry.setValidity(_Validity);
    			pwdEntry.setDate(null);
    			pwdEntry.setSecret(_Password);
    			return;
    		}
    	}
    	PasswordEntry pwdEntry = new PasswordEntry(this);
    	pwdEntry.setValidity(_Validity);
    	pwdEntry.setSecret(_Password);
    	pwdEntry.setDate(null);
    	pwdEntry.setToken(token);
    	entries.add(pwdEntry);
    }
    
    /**
     * Leaves an entry with no password, zero count and no date, adding one if none existed, so the
     * next getPassword for this key goes to the handler.
     */
    public synchronized void clearPassword(KeyCertInfo keyCertInfo)
    {
    	for(int i = 0; i < entries.size(); i++)
    	{
    		PasswordEntry pwdEntry = entries.get(i);
    		if(keyCertInfo.equals(pwdEntry.getKey())) 
        	{
        		pwdEntry.setValidity(0);
				pwdEntry.setDate(null);
				pwdEntry.setSecret((char[])null);
        		return;
        	}
    	}
    	PasswordEntry pwdEntry = new PasswordEntry(this);
    	pwdEntry.setValidity(0);
    	pwdEntry.setSecret((char[])null);
    	pwdEntry.setDate(null);
    	pwdEntry.setKey(keyCertInfo);
    	entries.add(pwdEntry);
    }

    
    /**
     * retry is passed to the handler unchanged.
     */
    public synchronized char[] getPassword(KeyCertInfo keyCertInfo, boolean retry) throws PasswordException
    {
    	for(int i = 0; i < entries.size(); i++)
    	{
    		PasswordEntry pwdEntry = entries.get(i);
    		if(!keyCertInfo.equals(pwdEntry.getKey()))
    			continue;
    		Date date = pwdEntry.getDate();
    		if(date == null)
    		{
    			// no expiry date: the entry's validity counter decides
    			if(pwdEntry.getValidity() > 0)
    			{
    				pwdEntry.reset();
    				return pwdEntry.getSecret();
    			}
    			if(handler==null)
    				throw new	PasswordException(MessageManager.getMessage(messageKeys[1]), 3002);
    			handler.getPassword(keyCertInfo,this,retry);
    			
    			// Runs the whole lookup again after the handler returns; Java's reentrant lock
    			// lets the handler call back into this container on the same thread.
    			return getPassword(keyCertInfo,retry);
    		}
    		// Expiry is compared in milliseconds: an entry dated 5000 is returned when now is 5000
    		// or earlier, and goes to the handler at 5001.
    		date = new GregorianCalendar().getTime();
    		if(pwdEntry.getDate().getTime() >= date.getTime())
    			return pwdEntry.getSecret();
    		if(handler==null)
    			throw new	PasswordException(MessageManager.getMessage(messageKeys[0]), 3002);
    		handler.getPassword(keyCertInfo,this,retry);
    		
    		return getPassword(keyCertInfo,retry);
    	}
    	// Reached only when no entry matches this key.
    	if(handler==null)
    		throw new	PasswordException(MessageManager.getMessage(messageKeys[0]), 3002);
    	handler.getPassword(keyCertInfo,this,retry);
    	
    	return getPassword(keyCertInfo,retry);
	}
    
    /**
     * Token form of the lookup above, with the same order of checks.
     */
    public synchronized char[] getPassword(TokenDescription token, boolean retry) throws PasswordException
    {
    	for(int i = 0; i < entries.size(); i++)
    	{
    		PasswordEntry pwdEntry = entries.get(i);
    		if(!token.equals(pwdEntry.getToken()))
    			continue;
    		Date date = pwdEntry.getDate();
    		if(date == null)
    		{
    			// no expiry date: the entry's validity counter decides
    			if(pwdEntry.getValidity() > 0)
    			{
    				pwdEntry.reset();
    				return pwdEntry.getSecret();
    			}
    			if(handler==null)
    				throw new	PasswordException(MessageManager.getMessage(messageKeys[0]), 3002);
    			handler.getPassword(token,this,retry);
    			
    			return getPassword(token,retry);
    		}
    		date = new GregorianCalendar().getTime();
    		if(pwdEntry.getDate().getTime() >= date.getTime())
    			return pwdEntry.getSecret();
    		if(handler==null)
    			throw new	PasswordException(MessageManager.getMessage(messageKeys[0]), 3002);
    		handler.getPassword(token,this,retry);
    		
    		return getPassword(token,retry);
    	}
    	if(handler==null)
    		throw new	PasswordException(MessageManager.getMessage(messageKeys[0]), 3002);
    	handler.getPassword(token,this,retry);
    	
    	return getPassword(token,retry);
	}
    
    /**
     * Drops every entry, so each following lookup goes to the handler; the secret field is kept.
     */
    public synchronized void clearAllPasswords()
    {
    	entries.clear();
    }
}
