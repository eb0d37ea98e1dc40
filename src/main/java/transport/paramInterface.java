/*
 * Keeps one account's mail server settings and derives defaults from the address. It stores them
 * as key=value lines in a per-account config file and uses them for JavaMail access. The
 * constructor tries restoreFromFile first and falls back to domain-based host names only when no
 * file exists. setNewEmailParams must run before connect or connectImap, because it builds the
 * IMAP store that those methods, the folder getters and disconnect share. sendMessage builds its
 * own SMTP session on each call and does not touch the store.
 */
package transport;

import com.sun.mail.imap.IMAPFolder;

import d2e.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.FlagTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

import mails.mail;

import utils.mailUtils;

public class paramInterface {

    /**
     * Class name handed to JavaMail as the socket factory, so connections are wrapped in SSL from
     * the start. Fallback is disabled wherever it is set.
     */
    private final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
    /**
     * Content type used for every sent body: plain text in UTF-8, whatever the mail's bodyType
     * says.
     */
    public final String ENCODING = "text/plain;charset=\"UTF-8\"";

    public paramInterface(String eMail) {
        setEmailValue(eMail);
        if (!restoreFromFile()) {
            String domain = takeDomain(eMail);
            setIncomingServer("imap." + domain);
            setSendServer("smtp." + domain);
            setLogin(takeLogin(eMail));
            setSslImapPort("993");
        }
    }

    /**
     * Returns the part after the first '@', or an empty string when there is none, which turns the
     * derived host names into just "imap." and "smtp.". Any text after a second '@' is dropped.
     */
    private String takeDomain(String u) {
        String[] arr = u.split("@");
        if (arr.length > 1)
            return arr[1];
        else return "";
    }

    /**
     * Returns the part before the first '@'. Without an '@' the whole address becomes the login,
     * and an empty address gives an empty login.
     */
    private String takeLogin(String u) {
        String[] arr = u.split("@");
        if (arr.length > 0)
            return arr[0];
        else return "";
    }

    public String getImapPort() {
        return imapPort;
    }

    public void setImapPort(String imapPort) {
        this.imapPort = imapPort;
    }

    public String getIncomingServer() {
        return incomingServer;
    }

    public void setIncomingServer(String incomingServer) {
        this.incomingServer = incomingServer;
    }

    public boolean isIsUsingSSL() {
        return isUsingSSL;
    }

    public void setIsUsingSSL(boolean isUsingSSL) {
        this.isUsingSSL = isUsingSSL;
    }

    public boolean isIsUsingSTARTTLS() {
        return isUsingSTARTTLS;
    }

    public void setIsUsingSTARTTLS(boolean isUsingSTARTTLS) {
        this.isUsingSTARTTLS = isUsingSTARTTLS;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPop3Port() {
        return pop3Port;
    }

    public void setPop3Port(String pop3Port) {
        this.pop3Port = pop3Port;
    }

    public String getSendServer() {
        return sendServer;
    }

    public void setSendServer(String sendServer) {
        this.sendServer = sendServer;
    }

    public boolean isSmtpAuth() {
        return smtpAuth;
    }

    public void setSmtpAuth(boolean smtpAuth) {
        this.smtpAuth = smtpAuth;
    }

    public String getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getSslImapPort() {
        return sslImapPort;
    }

    public void setSslImapPort(String sslImapPort) {
        this.sslImapPort = sslImapPort;
    }

    public String getSslPop3Port() {
        return sslPop3Port;
    }

    public void setSslPop3Port(String sslPop3Port) {
        this.sslPop3Port = sslPop3Port;
    }

    public String getSslSmtpPort() {
        return sslSmtpPort;
    }

    public void setSslSmtpPort(String sslSmtpPort) {
        this.sslSmtpPort = sslSmtpPort;
    }

    public String getEmailValue() {
        return emailValue;
    }

    public void setEmailValue(String emailValue) {
        this.emailValue = emailValue;
    }

    public String getImapIncServer() {
        return imapIncServer;
    }

    public void setImapIncServer(String imapIncServer) {
        this.imapIncServer = imapIncServer;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Field defaults apply when neither the file nor the constructor sets a value. Ports are kept
     * as strings and passed to JavaMail unchanged.
     */
    private String emailValue = "";
    private String login = "";
    private String password = "";
    private String incomingServer = "";
    private String sendServer = "";
    private String pop3Port = "143";
    private String smtpPort = "25";
    private boolean smtpAuth = true;

    private boolean isUsingSSL = false;
    private String sslPop3Port = "993";
    private String sslSmtpPort = "465";

    private boolean usingImap = true;

    public boolean isUsingImap() {
        return usingImap;
    }

    public void setUsingImap(boolean usingImap) {
        this.usingImap = usingImap;
    }

    /**
     * saveToFile never writes these three. After a restore, sslImapPort and imapPort keep their
     * defaults and imapIncServer stays empty.
     */
    private String imapIncServer = "";
    private String sslImapPort = "993";
    private String imapPort = "143";

    private boolean isUsingSTARTTLS = false;

    /**
     * Shared connection state. setNewEmailParams creates store, and connect, connectImap, the
     * folder getters and disconnect reuse it; the folder fields keep the last folder each getter
     * produced.
     */
    protected Store store = null;
    private Folder folder = null;
    private Folder folder_spam = null;

    /**
     * Builds a fresh Session and Store from the current settings on each call and replaces any
     * previous store without closing it, so disconnect first when settings change. A failed
     * getStore is only printed and leaves store as it was.
     */
    public void setNewEmailParams(){
        // SSL branch: the IMAP port comes from sslPop3Port (default 993), and connections go
        // through SSL_FACTORY with no plain fallback. Both branches use 5000 ms connect and read
        // timeouts.
        if (isIsUsingSSL()) {
            Properties props = new Properties();
            props.setProperty("mail.store.protocol", "imaps");
            props.setProperty("mail.imap.host", getIncomingServer());
            props.setProperty("mail.imap.port", getSslPop3Port());
            props.setProperty("mail.imap.connectiontimeout", "5000");
            props.setProperty("mail.imap.timeout", "5000");
            props.setProperty("mail.imap.socketFactory.class", SSL_FACTORY);
            props.setProperty("mail.imap.socketFactory.fallback", "false");

            // The authenticator supplies login and password when connect is later called with no
            // arguments.
            Authenticator auth = new D2EAuthenticator(getLogin(), getPassword());
            Session session = Session.getInstance(props, auth);

            try {
                // Both branches ask for the "imap" store. Here the SSL comes from the socket
                // factory properties, not from the protocol name.
                store = session.getStore("imap");
            } catch (MessagingException e) {
                e.printStackTrace();
            }

        } else { //Без ssl
            // Plain branch: pop3Port (default 143) serves as the IMAP port.
            Properties props = new Properties();
            props.setProperty("mail.store.protocol", "imap");
            props.setProperty("mail.imap.host", getIncomingServer());
            props.setProperty("mail.imap.port", getPop3Port());
            props.setProperty("mail.imap.connectiontimeout", "5000");
            props.setProperty("mail.imap.timeout", "5000");

            Authenticator auth = new D2EAuthenticator(getLogin(), getPassword());
            Session session = Session.getInstance(props, auth);

            try {
                store = session.getStore("imap");
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Closes the store only if it is connected, and ignores a failure to close. The store object
     * remains for a later connect.
     */
    public void disconnect() {
        if (store != null && store.isConnected()) {
            try {
                store.close();
            } catch (MessagingException e) {
            }
        }
    }

    /**
     * setNewEmailParams must have run first, because store is used without a null check. The SSL
     * branch relies on the session's authenticator, while the plain branch passes login and
     * password directly. Nothing happens if the store is already connected.
     */
    public void connect() throws Exception {
        if (isIsUsingSSL()) {
            if (!store.isConnected())
                store.connect();
        } else {
            if (!store.isConnected())
                store.connect(getLogin(), getPassword());
        }
    }

    /**
     * Returns true only when this call connected the store. With no store, or one already
     * connected, it returns false without trying. An AuthenticationFailedException is rethrown to
     * the caller; other MessagingExceptions are only printed, and the result falls back to
     * store.isConnected().
     */
    public boolean connectImap() throws javax.mail.AuthenticationFailedException, javax.mail.MessagingException {
        boolean res = false;
        if (store != null && !store.isConnected()) {
            try {
                store.connect();
            } catch (MessagingException e) {
                e.printStackTrace();
                if (e instanceof AuthenticationFailedException) {
                    throw e;
                }
            }
            res = store.isConnected();
        }
        return res;
    }
    
    /**
     * Returns the folder's messages whose subject contains Constants.discussionSubject, with
     * SubjectTerm ignoring case. Returns null if the search fails. The folder must be open, as
     * getIncoming leaves INBOX.
     */
    public Message[] getDiscusionusMessages(Folder f) {
        Message[] messages = null;
        try {
            // Интересны сообщения с темой discussionSubject;
            // Ставим фильтр
            SearchTerm st = new SubjectTerm(Constants.discussionSubject);  
            // Отбираем сообщения 
            messages = f.search(st);          
        } catch (MessagingException ex) {
            ex.printStackTrace();
        }
        return messages;
    }

    /**
     * Метод отбирает сообщения папки, у которых нет флага RECENT.
     */
    public Message[] getNewIncomingMessages(Folder f) {
        // Because the exception is swallowed, a failed search returns null rather than an empty
        // array, and callers must check for null.
        Message[] messages = null;
        try {
            Flags recent = new Flags(Flags.Flag.RECENT);
            FlagTerm recentFlagTerm = new FlagTerm(recent, false);
            messages = f.search(recentFlagTerm);
        } catch (MessagingException ex) {
        }
        return messages;
    }
    
    /**
     * Opens INBOX read-only. If store is null, the previous folder field is returned, which is
     * null before the first success; if opening fails, the returned folder may be closed.
     */
    public Folder getIncoming() {
        if (store != null) {
            try {
                folder = store.getFolder("INBOX");
                if (!folder.isOpen()) {
                    folder.open(Folder.READ_ONLY);
                }
            } catch (MessagingException me) {
                me.printStackTrace();
            }
        }
        return folder;
    }
       
    /**
     * Uses the fixed path "[Gmail]/Spam". On servers without that folder the open fails silently,
     * and the returned folder may be closed or the previous one. Unlike getIncoming, it does not
     * check store for null.
     */
    public Folder getIncomingSpam() {
       
        try {
            // [Gmail]/Spam
            folder_spam = store.getFolder("[Gmail]/Spam");
            if (!folder_spam.isOpen()) {
                folder_spam.open(Folder.READ_ONLY);
            }
        } catch (MessagingException me) {
        }                
        return folder_spam;
    }
    
    /**
     * Converts the IMAP UID to decimal text, so UID 42 becomes "42". A non-IMAP folder or a failed
     * lookup yields an empty string.
     */
    public String getUID(Folder f, Message m) {
        String uid = "";
        if (f instanceof IMAPFolder) {
            IMAPFolder imf = (IMAPFolder) f;
            try {
                uid = Long.toString(imf.getUID(m));
            } catch (MessagingException ex) {
                ex.printStackTrace();
            }
        }
        return uid;
    }
    
    /**
     * Counterpart of getUID: it takes the numeric UID and returns the message. It returns null for
     * a non-IMAP folder, for a failure, or for a UID the server does not know.
     */
    public Message getMessageByUID(Folder f, long uid) {
        Message mes = null;
        if (f instanceof IMAPFolder) {
            IMAPFolder imf = (IMAPFolder) f;
            try {
                mes = imf.getMessageByUID(uid);
            } catch (MessagingException ex) {
                ex.printStackTrace();
            }
        }
        return mes;
    }

    /**
     * Opens a new SMTP session on each call. The sender comes from emailValue, not from the mail's
     * from field, and the To list is split from m.getTo() by mailUtils.parseMailAdresses. Returns
     * true only if Transport.send completes; any MessagingException is printed and gives false.
     */
    public boolean sendMessage(mail m) {
        boolean res = false;
        Properties props = new Properties();
        props.put("mail.smtp.host", getSendServer());
        props.put("mail.smtp.auth", isSmtpAuth());
        // With isUsingSTARTTLS set, the connection is wrapped in SSL through SSL_FACTORY on
        // sslSmtpPort (465 by default). Otherwise smtpPort (25 by default) is used with no socket
        // factory.
        if (isIsUsingSTARTTLS()) { 
            props.put("mail.smtp.port", getSslSmtpPort());
            props.put("mail.smtp.socketFactory.port", getSslSmtpPort());
            props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
            props.put("mail.smtp.socketFactory.fallback", "false");

            Session session = Session.getInstance(props, new D2EAuthenticator(getLogin(), getPassword()));
            Message msg = new MimeMessage(session);

            try {
                InternetAddress addressFrom = new InternetAddress(getEmailValue());
                msg.setFrom(addressFrom);
                String [] rcs = mailUtils.parseMailAdresses(m.getTo());
                // One InternetAddress is made per parsed recipient. A malformed address throws
                // AddressException, which is a MessagingException, so the whole send is abandoned
                // and false is returned.
                InternetAddress[] addressTo = new InternetAddress[rcs.length];
                for (int i = 0; i < rcs.length; i++) {
                    addressTo[i] = new InternetAddress(rcs[i]);
                }
                msg.setRecipients(Message.RecipientType.TO, addressTo);
                msg.setSubject(m.getSubject());
                msg.setContent(m.getBody(), ENCODING);
                Transport.send(msg);
                res = true;
            } catch (MessagingException me) {
                me.printStackTrace();
            }
        } else { // Без TLS
            props.put("mail.smtp.port", getSmtpPort());
            Session session = Session.getInstance(props, new D2EAuthenticator(getLogin(), getPassword()));
            Message msg = new MimeMessage(session);
            
             try {
                InternetAddress addressFrom = new InternetAddress(getEmailValue());
                msg.setFrom(addressFrom);
                String [] rcs = mailUtils.parseMailAdresses(m.getTo());
                InternetAddress[] addressTo = new InternetAddress[rcs.length];
                for (int i = 0; i < rcs.length; i++) {
                    addressTo[i] = new InternetAddress(rcs[i]);
                }
                msg.setRecipients(Message.RecipientType.TO, addressTo);
                msg.setSubject(m.getSubject());
                msg.setContent(m.getBody(), ENCODING);
                Transport.send(msg);
                res = true;
            } catch (MessagingException me) {
                me.printStackTrace();
            }
        }
        return res;
    }

    /**
     * The config file is deleted first, because File.delete removes a directory only when it is
     * empty. Any other file left in the directory keeps it in place.
     */
    public void deleteAccountFile() {
        String str = Constants.getBaseUserDir(getEmailValue());
        File dir = new File(str);
        if (dir != null && dir.exists()) {
            File f = new File(Constants.getConfigPath(getEmailValue()));
            if (f != null && f.exists()) {
                f.delete();
            }
            dir.delete();
        }
    }

    /**
     * Rewrites the config from scratch as one key=value line per setting, with booleans written as
     * true or false; for example, with SSL on, the file contains isUsingSSL=true. The last line
     * has no trailing newline. Errors are printed and can leave the file absent or partly written.
     */
    public void saveToFile() {
        File f = new File(Constants.getConfigPath(getEmailValue()));
        if (f.exists())
            f.delete();
        String s = "";
        // These keys must match the prefixes that restoreFromFile tests; a key with any other name
        // is ignored on load.
        s += "emailValue=" + emailValue + "\n";
        s += "login=" + login + "\n";
        s += "password=" + password + "\n";
        s += "incomingServer=" + incomingServer + "\n";
        s += "sendServer=" + sendServer + "\n";
        s += "pop3Port=" + pop3Port + "\n";
        s += "smtpPort=" + smtpPort + "\n";
        s += smtpAuth? "smtpAuth=true\n": "smtpAuth=false\n";
        s += isUsingSSL? "isUsingSSL=true\n": "isUsingSSL=false\n";
        s += "sslPop3Port=" + sslPop3Port + "\n";
        s += "sslSmtpPort=" + sslSmtpPort + "\n";

        s += usingImap? "usingImap=true\n": "usingImap=false\n";

        s += isUsingSTARTTLS? "isUsingSTARTTLS=true": "isUsingSTARTTLS=false";

        FileOutputStream os = null;
        try {
            // mkdir creates only the last directory level, not missing parents.
            File dir = new File(Constants.getBaseUserDir(getEmailValue()));
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The file holds the password, so only its owner may read or write it.
            f.createNewFile();
            // Clearing read and write for everyone and then granting them to the owner leaves the
            // owner with access. Doing it the other way round would remove the owner's rights as
            // well.
            f.setReadable(false, false);
            f.setWritable(false, false);
            f.setReadable(true, true);
            f.setWritable(true, true);
            os = new FileOutputStream(Constants.getConfigPath(getEmailValue()));
            // getBytes uses the platform default charset, as does new String on restore, so both
            // must run under the same default.
            os.write(s.getBytes());
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever the config file exists, even if lines are missing; keys absent from
     * the file keep their current values. Each line is matched by key prefix and split at the
     * first '=' only, so a value may contain '=': password=a=b yields a=b.
     */
    public boolean restoreFromFile() {
        boolean res = false;
        String toParse = null;
        File f = new File(Constants.getConfigPath(getEmailValue()));
        if (f.exists()) {
            // The buffer is sized to the file length and filled by a single read call.
            byte[] t = new byte[(int) f.length()];
                        
            try {
                FileInputStream is = new FileInputStream(f);
                is.read(t);
                is.close();
                toParse = new String(t);
            } catch (IOException ieo) {
                ieo.printStackTrace();
            }
            // Lines are split on \n only. A trailing \r stays in each value except the password,
            // which is trimmed. A recognized key line with no '=' makes the [1] index throw.
            String[] pp = toParse.split("\n");
            for (int i = 0; i < pp.length; i++) {
                if (pp[i].startsWith("emailValue")) {
                    emailValue = pp[i].split("=", 2)[1];
                } else if (pp[i].startsWith("login")) {
                    login = pp[i].split("=", 2)[1];
                } else if (pp[i].startsWith("password")) {
                    password = pp[i].split("=", 2)[1];
                    setPassword(password.trim());
                } else if (pp[i].startsWith("incomingServer")) {
                    incomingServer = pp[i].split("=", 2)[1];
                } else if (pp[i].startsWith("sendServer")) {
                    sendServer = pp[i].split("=", 2)[1];
                } else if (pp[i].startsWith("pop3Port")) {
                    pop3Port = pp[i].split("=", 2)[1];
                } else if (pp[i].startsWith("smtpPort")) {
                    smtpPort = pp[i].split("=", 2)[1];
                } else if (pp[i].startsWith("smtpAuth")) {
                    String sSmtpAuth = pp[i].split("=", 2)[1];
                    // Only the exact text true sets a flag, here and for the other booleans. Any
                    // other value, including True, sets it to false.
                    if (sSmtpAuth.compareTo("true") == 0) {
                        smtpAuth = true;
                    } else {
                        smtpAuth = false;
                    }
                } else if (pp[i].startsWith("isUsingSSL")) {
                    String sIsUsingSSL = pp[i].split("=", 2)[1];
                    if (sIsUsingSSL.compareTo("true") == 0) {
                        isUsingSSL = true;
                    } else {
                        isUsingSSL = false;
                    }
                } else if (pp[i].startsWith("sslPop3Port")) {
                    sslPop3Port = pp[i].split("=", 2)[1];
                } else if (pp[i].startsWith("sslSmtpPort")) {
                    sslSmtpPort = pp[i].split("=", 2)[1];
                } else if (pp[i].startsWith("usingImap")) {
                    String sUsingImap = pp[i].split("=", 2)[1];
                    if (sUsingImap.compareTo("true") == 0) {
                        usingImap = true;
                    } else {
                        usingImap = false;
                    }
                } else if (pp[i].startsWith("isUsingSTARTTLS")) {
                    String sIsUsingSTARTTLS = pp[i].split("=", 2)[1];
                    if (sIsUsingSTARTTLS.compareTo("true") == 0) {
                        isUsingSTARTTLS = true;
                    } else {
                        isUsingSTARTTLS = false;
                    }
                }
            }
            res = true;
        }
        return res;
    }
}
