package pl.com.galmelix.crypto.provider;

import java.util.Date;

import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class CachedPassword {

   private KeyCertInfo info;
   private TokenDescription token;
   private int[] scrambled;
   private int count;
   private Date timestamp;
   final PasswordContainer container;

   public CachedPassword(final PasswordContainer a_container) {
      super();
      container = a_container;
      this.scrambled = null;
      this.count = 0;
      this.info = null;
      this.token = null;
      this.timestamp = null;
   }

   /**
    * Gets the count attribute of the CachedPassword object
    *
    * @return the count value
    */
   public synchronized int getCount() {
      return count;
   }

   /**
    * Sets the count attribute of the CachedPassword object
    *
    * @param a_count the new count value
    */
   public synchronized void setCount(final int a_count) {
      this.count = a_count;
   }

   public synchronized void decrementCount() {
      this.count--;
   }

   /**
    * Gets the info attribute of the CachedPassword object
    *
    * @return the info value
    */
   public synchronized KeyCertInfo getInfo() {
      return info;
   }

   /**
    * Sets the info attribute of the CachedPassword object
    *
    * @param a_in the new info value
    */
   public synchronized void setInfo(final KeyCertInfo a_in) {
      this.info = a_in;
   }

   public synchronized char[] getPassword() {
      return unscramble(scrambled, PasswordContainer.getScrambleKey(container));
   }

   public synchronized void setPassword(final char[] a_pin) {
      int state = KeyCertInfo.getStateCode();
      if (state == 0) {
         if (a_pin == null) {
            // nullify scrambled pin in memory
            if (scrambled != null) {
               for (int i = 0; i < scrambled.length; i++) {
                  scrambled[i] = 0xFFFF;

                  if (state != 0) {
                     return;
                  }
               }

               scrambled = null;
            }
         } else {
            scrambled = scramble(a_pin, PasswordContainer.getScrambleKey(container));
         }
      }
   }

   /**
    * Gets the timestamp attribute of the CachedPassword object
    *
    * @return the timestamp value
    */
   public synchronized Date getTimestamp() {
      return timestamp;
   }

   /**
    * Sets the timestamp attribute of the CachedPassword object
    *
    * @param a_in the new timestamp value
    */
   public synchronized void setTimestamp(final Date a_in) {
      this.timestamp = a_in;
   }

   // as simple as it gets
   private int[] scramble(final char[] a_pin, final char[] a_key) {
      int j = KeyCertInfo.getState();

      int[] a1 = new int[a_pin.length];

      for (int i = 0, k = 0; i < a_pin.length; i++) {
         if (j == 0) {
            return a1;
         }

         a1[i] = a_pin[i] ^ a_key[k++];

         if (k >= a_key.length) {
            k = 0;
         }
      }

      return a1;
   }

   private char[] unscramble(final int[] a_scrambled, final char[] a_key) {
      int l = KeyCertInfo.getStateCode();

      char[] a1 = new char[a_scrambled.length];

      for (int i = 0, k = 0; i < a_scrambled.length; i++) {
         if (l != 0) {
            return a1;
         }

         a1[i] = (char)(a_scrambled[i] ^ a_key[k++]);

         if (k >= a_key.length) {
            k = 0;
         }
      }

      return a1;
   }

   public synchronized void setToken(final TokenDescription a_token) {
      this.token = a_token;
   }

   public synchronized TokenDescription getToken() {
      return this.token;
   }
}
