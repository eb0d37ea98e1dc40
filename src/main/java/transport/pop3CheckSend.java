/*
 * Runs a background loop, sleeping 30 seconds between passes until fStop is set, that handles each
 * registered paramInterface in turn: it connects, reads the incoming folder, saves messages with
 * unseen UIDs as mail objects and sends queued outgoing mails from that account, then disconnects.
 * A saved mail also goes through DAOclass and is handed to the dispatcher. Per-account uidStore
 * objects, registered through addUidStore, remember which UIDs were already taken in. getBody
 * repeats the same connect, open-folder and close steps to fill in one message's body later.
 * Progress and failures are shown through mainFrameFX status text.
 */
package transport;

import d2e.AccountsManage;
import d2e.Constants;
import d2e.mainFrameFX;

import data.DAOclass;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.UIDFolder;

import logics.dispatcher;
import logics.uidStore;

import mails.mail;

public class pop3CheckSend implements Runnable {
    /**
     * Created eagerly; the private constructor means this is the only instance.
     */
    private static pop3CheckSend instance = new pop3CheckSend();

    public static pop3CheckSend getInstance() {
        return instance;
    }

    /**
     * Pause in milliseconds after each full pass over all interfaces.
     */
    private static int timeToWait = 30000;
    /**
     * Size of the window of newest messages whose bodies are downloaded during a check; older new
     * messages are saved with headers only, and getBody can fill their bodies in later.
     */
    private final int mailsToLoad = 30;
    /**
     * Copy-on-write, so callers on other threads can queue mails while the loop reads the list.
     */
    private CopyOnWriteArrayList<mail> mailsToSend = new CopyOnWriteArrayList<mail>();
    /**
     * Read only at the top of each pass, so the loop ends after the current pass and its sleep
     * finish.
     */
    public volatile boolean fStop = false;
    /**
     * Keyed by account email and not synchronized. Every checked account needs an entry: otherwise
     * addUID throws a NullPointerException for each new message, the per-message catch prints it,
     * and the mail is not saved.
     */
    private HashMap<String, uidStore> uids_store = new HashMap<String, uidStore>();

    public void addUidStore(String name, uidStore s) {
        uids_store.put(name, s);
    }

    private boolean isUIDexist(String acc, String uid) {
        return uids_store.get(acc).isUIDexist(uid);
    }

    private void addUID(String acc, String uid) {
        uids_store.get(acc).addUID(uid, "1");
    }
    /**
     * Null until start() is called; each start() replaces it with the newly created thread.
     */
    private Thread currentThread = null;
    private CopyOnWriteArrayList<paramInterface> interfs = new CopyOnWriteArrayList<paramInterface>();

    public synchronized void addInterf(paramInterface interf) {
        interfs.add(interf);
    }

    public synchronized void removeInterf(paramInterface interf) {
        interfs.remove(interf);
    }

    /**
     * Matches the selected account from AccountsManage against each interface's email, ignoring
     * case; returns null when none matches.
     */
    public paramInterface getSelectedInterface() {
        for (paramInterface object : interfs) {
            if (object.getEmailValue().compareToIgnoreCase(AccountsManage.getInstance().getSelectedAccount()) == 0) {
                return object;
            }
        }
        return null;
    }

    public Thread getCurrentThread() {
        return currentThread;
    }

    public CopyOnWriteArrayList<mail> getMailsToSend() {
        return mailsToSend;
    }

    public void setMailsToSend(CopyOnWriteArrayList<mail> mailsToSend) {
        this.mailsToSend = mailsToSend;
    }

    /**
     * Synchronized like checkAndSend, so adding cannot interleave with its index-based removal
     * loop.
     */
    public synchronized void addToSend(mail m) {
        mailsToSend.add(m);
    }

    private pop3CheckSend() {
    }

    public void start() {
        currentThread = new Thread(this);
        currentThread.start();
    }

    /**
     * UIDs and envelopes for all messages are fetched in one batch before the scan. If getMessages
     * or fetch fails, the error is logged and, with messages still null, nothing else is done.
     */
    private void checkFolderForIncoming(paramInterface param, Folder folder) {

        Message[] messages = null;
        try {
            messages = folder.getMessages();
            FetchProfile fp = new FetchProfile();
            fp.add(UIDFolder.FetchProfileItem.UID);
            fp.add(FetchProfile.Item.ENVELOPE);
            folder.fetch(messages, fp);
        } catch (MessagingException ex) {
            Logger.getLogger(pop3CheckSend.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (messages != null) {

            mainFrameFX.setStatusText(ResourceBundle.getBundle("resources/strings").getString("cheking_inbox"));

            int n = messages.length;

            // Only the newest mailsToLoad messages get their bodies loaded
            int mailDelta = n - mailsToLoad;
            // Example: with 50 messages mailDelta is 20, so only indices 20 to 49 get bodies; with
            // 10 messages mailDelta is -20 and loading is enabled from the start.
            boolean enableToLoad = false;
            if (mailDelta <= 0) {
                enableToLoad = true;
            }
            // When the account has no stored messages, the UID check is skipped and every message
            // in the folder is treated as new.
            boolean hasDBmess = DAOclass.getInstance().hasMessages(param.getEmailValue());

            // All saves of this scan share one session transaction, which is committed in the
            // finally block even when the scan breaks off early.
            DAOclass.getInstance().StartSessionTrans();
            try {
                for (int i = 0; i < n; i++) {
                    try {
                        String uid = param.getUID(folder, messages[i]);

                        if (!(hasDBmess && isUIDexist(param.getEmailValue(), uid))) {

                            String subject = messages[i].getSubject();

                            mail ma = new mail();
                            ma.setAccountName(param.getEmailValue());
                            ma.setFrom(getWholeFrom(messages[i].getFrom()));
                            ma.setSubject(subject == null ? "" : subject);
                            ma.setTo(getWholeFrom(messages[i].getRecipients(Message.RecipientType.TO)));
                            if (messages[i].getSentDate() == null) {
                                ma.setDate(new Date(System.currentTimeMillis()));
                            } else {
                                ma.setDate(messages[i].getSentDate());
                            }
                            ma.setUid(uid);
                            // Once true it stays true, so every message from index mailDelta
                            // onward has its body loaded.
                            enableToLoad = enableToLoad || i >= mailDelta;

                            // The subject must equal the discussion subject exactly, case
                            // included; such mails get their bodies loaded wherever they sit in
                            // the folder.
                            boolean isDiscusionus = subject != null && subject.length() != 0 && (subject.compareTo(Constants.discussionSubject) == 0);

                            if (enableToLoad || isDiscusionus) {
                                if (isDiscusionus) {
                                    ma.setMailType(mail.discussionMail);
                                }
                                // setBody returns false only when the folder was closed; breaking
                                // here stops the whole scan, and this mail is neither marked seen
                                // nor saved.
                                if (!setBody(messages[i], ma)) {
                                    break;
                                }
                            }
                            // Only a mail that is saved counts as seen.
                            addUID(param.getEmailValue(), uid);
                            DAOclass.getInstance().saveMail(ma);
                            dispatcher.getInstance().processMessage(param.getEmailValue(), ma);
                        }
                    } catch (MessagingException messagingException) {
                        // A closed folder ends the scan; any other messaging error skips only the
                        // current message.
                        if (messagingException instanceof FolderClosedException) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                DAOclass.getInstance().CommitAndClose();
            }

            mainFrameFX.setStatusText("");
        }

    }

    /**
     * Returns true except when the folder closed under it. For multipart content, each text part
     * overwrites the body, so the last text part wins. Nested multiparts are read one level deep,
     * and the content type of the last nested part is kept even when that part is not text. Stream
     * parts are ignored. An IOException is printed and still yields true.
     */
    private boolean setBody(Message mess, mail ma) {
        boolean res = true;
        try {
            Object o = mess.getContent();
            if (o instanceof String) {
                ma.setBody((String) o);
                ma.setBodyType(mess.getContentType());
                ma.setBodyReaded(true);
            } else if (o instanceof Multipart) {
                Multipart mp = (Multipart) o;
                int count = mp.getCount();
                for (int j = 0; j < count; j++) {
                    BodyPart b = mp.getBodyPart(j);
                    String mimeType = b.getContentType();
                    Object partContent = b.getContent();
                    if (partContent instanceof String) {
                        ma.setBody((String) partContent);
                        ma.setBodyType(mimeType);
                        ma.setBodyReaded(true);
                    } else if (partContent instanceof Multipart) {
                        Multipart nestedMultipart = (Multipart) partContent;
                        for (int k = 0; k < nestedMultipart.getCount(); k++) {
                            BodyPart nestedPart = nestedMultipart.getBodyPart(k);
                            if (nestedPart.getContent() instanceof String) {
                                ma.setBody((String) nestedPart.getContent());
                            }
                            ma.setBodyReaded(true);
                            ma.setBodyType(nestedPart.getContentType());

                        }
                    } else if (partContent instanceof InputStream) {
                    }

                }
            }
        } catch (MessagingException messagingException) {
            if (messagingException instanceof FolderClosedException) {
                res = false;
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return res;
    }

    private void checkEmails(paramInterface param) {
        Folder folder = param.getIncoming();

        if (folder != null) {
            checkFolderForIncoming(param, folder);
            try {
                // Closed with false, so messages marked deleted are not expunged.
                folder.close(false);
            } catch (MessagingException messagingException) {
                messagingException.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        while (!fStop) {
            for (paramInterface pi : interfs) {
                if (pi != null) {
                    try {
                        pi.connectImap();
                        checkEmails(pi);
                        mainFrameFX.setStatusText("");
                        checkAndSend(pi);
                    } catch (Exception exception) {
                        if (exception instanceof javax.mail.AuthenticationFailedException) {
                            mainFrameFX.setStatusText(ResourceBundle.getBundle("resources/strings").getString("wrong_password"));
                        } else {
                            mainFrameFX.setStatusText(ResourceBundle.getBundle("resources/strings").getString("connection_lost"));
                        }
                        exception.printStackTrace();
                    } finally {
                        pi.disconnect();
                    }
                }
            }
            try {
                // An interrupt is only printed and the loop goes on; fStop is the sole way out.
                Thread.sleep(timeToWait);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
    }

    /**
     * Loads one mail's body on demand through the interface of the selected account. The stored
     * UID must parse as a long. If no interface matches, pi is null, and the resulting exception
     * is caught and printed like any other. The folder is closed again, and the connection too
     * when this call opened it.
     */
    public synchronized void getBody(mail ma) {
        paramInterface pi = getSelectedInterface();

        try {
            boolean connected = pi.connectImap();
            Folder folder = pi.getIncoming();

            if (folder != null) {

                Message mm = pi.getMessageByUID(folder, Long.parseLong(ma.getUid()));
                if (mm != null) {
                    setBody(mm, ma);
                }
                folder.close(false);
            }
            if (connected) {
                pi.disconnect();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends queued mails whose from field equals this account's email, ignoring case. After
     * remove(i), i is decremented so the element shifted into slot i is not skipped. Example: with
     * queue [A, B] both from this account, A is sent and removed, i returns to 0, and B is sent
     * next.
     */
    private synchronized void checkAndSend(paramInterface param) {
        if (mailsToSend.size() != 0) {
            for (int i = 0; i < mailsToSend.size(); i++) {
                if (param.getEmailValue().compareToIgnoreCase(mailsToSend.get(i).getFrom()) == 0) {
                    param.sendMessage(mailsToSend.get(i));
                    mailsToSend.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Joins the addresses with ", ". Null yields an empty string, and two addresses give "first,
     * second".
     */
    private String getWholeFrom(Address[] addr) {
        String res = "";
        if (addr == null) {
            return res;
        }
        for (int i = 0; i < addr.length; i++) {
            res += addr[i].toString();
            if (i != (addr.length - 1)) {
                res += ", ";
            }
        }
        return res;
    }
}
