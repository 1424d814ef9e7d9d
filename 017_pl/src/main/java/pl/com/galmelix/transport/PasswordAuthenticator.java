package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Class : PasswordAuthenticator.java
 * Description : an authenticator that always answers with
 * the user name and password given at construction
 * 
 *
 */
public class PasswordAuthenticator extends Authenticator {

        private String username;

        private String password;

        public PasswordAuthenticator(String username, String password) {
                this.username = username;
                this.password = password;
        }

        protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password
                                .toCharArray());
        }
}
