/*
 * Holds a user and password read from settings XML and checks the user against a fixed value.
 */
package pl.com.galmelix.crypto.library.archive;

public class Credentials {
	private String user = null;
	private String password = null;
	private static final String expectedValue = "".intern();

	public String getUser() {
		return user;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * When ArchiveSettings.needsSetup() is true the user is compared with itself, so any non-null
	 * user matches; otherwise a null user gives false and the user must equal expectedValue,
	 * ignoring case.
	 */
	public boolean matchesExpected() {
		boolean setupCheck = ArchiveSettings.needsSetup();
		String testString = (setupCheck ? user : expectedValue);
		if (!setupCheck && (user == null)) return false;

		boolean result = testString.equalsIgnoreCase(user);
		if (setupCheck) {
			return result;
		} else {
			if (result) return true;
		}
		return false;
	}
}
