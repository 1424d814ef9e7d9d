/*
 * Supplies stored passwords to a PasswordContainer without prompting, for either a certificate or
 * a token description. Each getPassword call first reads flags from TaskListTreeNode and picks its
 * path by whether they are null; with flags present, a verify request is refused with a
 * PasswordException of code 3001. Certificate lookups compare the encoded bytes of the given
 * certificate with those set through setPrimaryCert and setSecondaryCert. So with flags present
 * and two passwords, nothing is stored until those setters are called. The messages table holds
 * the two keys passed to MessageManager for the refusal texts.
 */
package pl.com.galmelix.crypto.library.helper;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class InvisiblePasswordHandler implements IPasswordHandler {
	private char[] password = null;
	private char[] secondPassword = null;
	/**
	 * Set only by the one-argument constructor; when true, any certificate or token gets the first
	 * password on the flags-present path.
	 */
	private boolean autoValidate = false;
	KeyCertInfo primaryCert = null;
	KeyCertInfo secondaryCert = null;
	private static final String[] messages;
	// Decodes the packed string table: length-prefixed chunks, XOR-ed with a key and a 7-step mask
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u001c';
		int offset = -1;
		int key = 22;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 101;
						break;
					case 1:
						mask = 58;
						break;
					case 2:
						mask = 123;
						break;
					case 3:
						mask = 49;
						break;
					case 4:
						mask = 16;
						break;
					case 5:
						mask = 104;
						break;
					default:
						mask = 57;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// The offset now points past the chunk; the char there gives the next chunk's length,
			// and the loop ends once the string is used up.
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		messages = decoded;
	}

	/**
	 * One password fills both slots and autoValidate is turned on, so certificate matching is
	 * skipped on the flags-present path.
	 */
	public InvisiblePasswordHandler(char[] pPassword) {
		this.password = pPassword;
		this.secondPassword = pPassword;
		this.autoValidate = true;
	}

	/**
	 * autoValidate stays false, so each password is handed out only to the certificate it is
	 * paired with.
	 */
	public InvisiblePasswordHandler(char[] pPassword, char[] pSecondPassword) {
		this.password = pPassword;
		this.secondPassword = pSecondPassword;
	}

	@Override
	public void setMaxPasswordCount(int maxCount) {
	}

	public void getPassword(KeyCertInfo certInfo, PasswordContainer container, boolean verify) throws PasswordException {
		String[] flags = TaskListTreeNode.getFlags();

		try {
			if (flags != null) {
				if (verify) {
					throw new PasswordException(MessageManager.getMessage(
						messages[0]), 3001);
				}

				if (this.autoValidate) {
					container.setPasswordValidity(certInfo, this.password, 1);
					return;
				}

				// A primary match stores the first password, and the secondary check below can
				// still store the second password in the same call.
				if (this.primaryCert != null && ByteUtils.areEqual(this.primaryCert.getCert(), certInfo.getCert())) {
					container.setPasswordValidity(certInfo, this.password, 1);
				}

				if (this.secondaryCert == null) {
					return;
				}

				if (ByteUtils.areEqual(this.secondaryCert.getCert(), certInfo.getCert())) {
					container.setPasswordValidity(certInfo, this.secondPassword, 1);
				}
				return;
			}

			// without flags the primary certificate is matched against the second password
			if (verify) {
				container.setPasswordValidity(certInfo, this.password, 1);
			}

			if (ByteUtils.areEqual(this.primaryCert.getCert(), certInfo.getCert())) {
				container.setPasswordValidity(certInfo, this.secondPassword, 1);
			}
		} catch (PasswordException e) {
			throw rethrow(e);
		}
	}

	public void setPrimaryCert(KeyCertInfo primaryCert) {
		this.primaryCert = primaryCert;
	}

	public void setSecondaryCert(KeyCertInfo secondaryCert) {
		this.secondaryCert = secondaryCert;
	}

	public void getPassword(TokenDescription tokenDescription, PasswordContainer container, boolean verify) throws PasswordException {
		String[] flags = TaskListTreeNode.getFlags();

		try {
			boolean validate;
			if (flags != null) {
				if (verify) {
					throw new PasswordException(MessageManager.getMessage(
						messages[1]), 3001);
				}

				// With flags, storing depends on autoValidate; without them, it depends on the
				// verify argument.
				validate = this.autoValidate;
			} else {
				validate = verify;
			}

			if (validate) {
				container.setPasswordValidity(tokenDescription,
					this.password, 1);
				// With flags, the password is stored once and the call ends; without them,
				// execution falls through to the store below, so a verify call stores it twice.
				if (flags != null) {
					return;
				}
			}

			container.setPasswordValidity(tokenDescription, this.password, 1);
		} catch (PasswordException e) {
			throw rethrow(e);
		}
	}

	/**
	 * Returns the exception unchanged, so the caught exception is rethrown as is.
	 */
	private static PasswordException rethrow(PasswordException X) {
		return X;
	}
}
