package transport;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Answers the mail session's login request with the account's login and password.
 */
public class D2EAuthenticator extends Authenticator {

    private String login = "";
    private String password = "";

    public D2EAuthenticator(String login, String password) {
        this.login = login;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(login, password);
    }
}
