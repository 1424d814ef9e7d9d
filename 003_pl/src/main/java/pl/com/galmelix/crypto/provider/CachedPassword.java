/*
 * Holds a password only in XOR-scrambled form, keyed by a chain obtained from its
 * PasswordContainer, together with a usage count, last-use date, certificate info and token. Every
 * public accessor is synchronized on the instance, so a scramble or wipe cannot interleave with a
 * read. setPassword scrambles on the way in, and getPassword unscrambles into a new array on each
 * call.
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

/**
 * Instances of that class hold a scrambled password along with the date of its last use.
 */

public class CachedPassword {
  private KeyCertInfo certInfo;
  
  private int[] scrambled;
  
  private int usageCount;
  
  private Date lastUsed;
  
  private TokenDescription token;

  /**
   * Source of the scramble key for both directions; it is final so the same container serves
   * scramble and unscramble, since a different key would give back a wrong password.
   */
  final PasswordContainer container;
  
  public CachedPassword(PasswordContainer container) {
    this.container = container;

    this.certInfo = null;
    this.token = null;
    this.scrambled = null;
    this.usageCount = 0;
    this.lastUsed = null;
  }

  public synchronized int getUsageCount() {
    return usageCount;
  }

  public synchronized void setUsageCount(int usageCount) {
    this.usageCount = usageCount;
  }
  
  public synchronized void decrementUsage() {
    this.usageCount--;
  }  

  public synchronized KeyCertInfo getCertInfo() {
    return certInfo;
  }

  public synchronized void setCertInfo(KeyCertInfo certInfo) {
    this.certInfo = certInfo;
  }

  public synchronized char[] getPassword() {
    return this.unscramble(this.scrambled, PasswordContainer.getScrambleKey(this.container));
  }
  
  /**
   * A non-null password replaces the stored one, and null wipes and drops it; nothing changes
   * unless KeyCertInfo.isEnabled() returns true.
   */
  public synchronized void setPassword(char[] password) {
    boolean isEnabled = KeyCertInfo.isEnabled();

    if (isEnabled) {
      if (password != null) {
        this.scrambled = this.scramble(password, PasswordContainer.getScrambleKey(this.container));
      }
    
      else {
        if (this.scrambled != null) {
          // overwrite the scrambled password before dropping it
          for (int i=0; i<this.scrambled.length; i++) {
            // Overwrites each element before the reference is dropped, so the scrambled values do
            // not stay in the array.
            this.scrambled[i] = 0xffff;

            if (!isEnabled) {
              break;
            }
          }

          this.scrambled = null;          
        }
      }
    }
  }
  
  public synchronized Date getLastUsed() {
    return this.lastUsed;
  }  
  
  public synchronized void setLastUsed(Date lastUsed) {
    this.lastUsed = lastUsed;
  }
  
  /**
   * Each char is XORed with the chain, cycling through it: a chain of 3 and a password of 5 use
   * key indices 0,1,2,0,1. XOR is its own inverse, so unscramble with the same chain restores the
   * text.
   */
  private int[] scramble(char[] password, char[] chain) {
    boolean isDisabled = KeyCertInfo.isDisabled();

    int index = 0;
    int[] scrambled = new int[password.length];    

    for (int i=0; i<password.length && !isDisabled; i++) {
      scrambled[i] = (int) password[i] ^ chain[index];
      index++;

      if (!isDisabled) {
        // Wraps the key index back to 0 past the chain's end.
        index = index >= chain.length ? 0 : index;
      }
    }
        
    return scrambled;
  }
  
  private char[] unscramble(int[] scrambled, char[] chain) {
    boolean isEnabled = KeyCertInfo.isEnabled();
    
    int index = 0;
    char[] password = new char[scrambled.length];    

    for (int i=0; i<scrambled.length && isEnabled; i++) {
      // The cast back to char restores the original 16-bit value, since only low bits were ever
      // set.
      password[i] = (char) (scrambled[i] ^ (int) chain[index]);
      index++;

      if (isEnabled) {
        index = index >= chain.length ? 0 : index;
      }
    }

    return password;    
  }

  public synchronized void setToken(TokenDescription token) {
    this.token = token;
  }

  public synchronized TokenDescription getToken() {
    return this.token;
  }
}
