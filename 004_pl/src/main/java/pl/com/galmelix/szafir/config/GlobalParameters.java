package pl.com.galmelix.szafir.config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Settings of the whole application: the active language and the password that guards the
 * settings (kept as its SHA-256 hash; with none set, only an empty password passes).
 */
public class GlobalParameters
{
	private LanguageCode activeLanguage = LanguageCode.PL;
	private String passwordHash = null;

	public GlobalParameters()
	{
	}

	public LanguageCode getActiveLanguage()
	{
		return activeLanguage;
	}

	public void setActiveLanguage(LanguageCode activeLanguage)
	{
		this.activeLanguage = activeLanguage;
	}

	public void setPassword(String password)
	{
		// Null and empty both clear the password, so an empty one is never hashed.
		passwordHash = password == null || password.isEmpty() ? null : hash(password);
	}

	public boolean verifyPassword(String password)
	{
		if (passwordHash == null)
		{
			return password == null || password.isEmpty();
		}
		// With a password set, null never passes.
		return password != null && passwordHash.equals(hash(password));
	}

	private static String hash(String password)
	{
		try
		{
			// SHA-256 gives 32 bytes, which Base64 turns into 44 characters.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest);
		}
		catch (NoSuchAlgorithmException ex)
		{
			// Every Java platform must provide SHA-256, so this is not expected.
			throw new IllegalStateException(ex);
		}
	}
}
