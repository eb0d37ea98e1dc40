/*
 * Routes each incoming mail of an account either to that account's incoming list or to its
 * discussion list, through one shared dispatcher instance. The instance maps account names to
 * their AccountPanel; addAccount must register a name before any other method uses it.
 * processMessage picks the route, and processDiscussion applies discussion commands. Model changes
 * made here are posted to the JavaFX thread with Platform.runLater.
 */
package logics;

import d2e.AccountPanel;
import d2e.Constants;
import d2e.TreeMessage;
import d2e.mainFrameFX;

import discussions.discussClass;
import discussions.discussesListModel;

import java.util.HashMap;

import javafx.application.Platform;
import javafx.scene.control.TreeItem;

import mails.mail;
import mails.sentModel;

import utils.mailUtils;

public class dispatcher {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private static dispatcher instance = new dispatcher();

    public static dispatcher getInstance() {
        return instance;
    }

    private dispatcher() {
    }
    /**
     * Keyed by account name; for a name never passed to addAccount, get returns null and the
     * methods below throw NullPointerException.
     */
    private HashMap<String, AccountPanel> accounts = new HashMap<String, AccountPanel>();

    public discussesListModel getDiscListModel(String accName) {
        return accounts.get(accName).getDm();
    }

    public sentModel getSentModel(String accName) {
        return accounts.get(accName).getSent().getModel();
    }

    public void addAccount(String accName, AccountPanel panel) {
        accounts.put(accName, panel);
    }

    /**
     * Scans the account's discussion list in order and returns the first discussion whose id
     * equals id, or null when none does.
     */
    public discussClass getDiscussByID(String accName, int id) {
        discussesListModel disModel = accounts.get(accName).getDm();
        for (int index = 0; index < disModel.getSize(); index++) {
            discussClass d = (discussClass) disModel.getElementAt(index);
            if (d.getId() == id) {
                return d;
            }
        }
        return null;
    }

    public void processMessage(final String accName, final mail m) {
        // The notifier plays for every mail, before it is classified.
        mainFrameFX.getNotifier().play();
        boolean isDiscussion = false;
        try {
            // The && short-circuits, so mailUtils.parse runs only on mails whose subject matches
            // Constants.discussionSubject ignoring case; a NumberFormatException from it leaves
            // isDiscussion false.
            isDiscussion = m.getSubject() != null && m.getSubject().compareToIgnoreCase(Constants.discussionSubject) == 0
                    && mailUtils.parse(m);
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }
        // mails that are not parsable discussion messages go to the incoming list
        if (isDiscussion) {
            processDiscussion(accName, m);
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    accounts.get(accName).getIncoming().getModel().addIncoming(m);
                }
            });
        }
    }

    /**
     * Runs entirely on the JavaFX thread, so lookup and model changes do not interleave with UI
     * work. For a known discussion id, create reattaches the mail to the root item, update
     * replaces the recipients from the body, and message adds a tree node unless that message id
     * is already there; other commands are ignored. For an unknown id only create builds a
     * discussion, and anything else is dropped.
     */
    public void processDiscussion(final String name, final mail m) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                discussClass d = getDiscussByID(name, m.getLThemeCnt());
                if (d != null) {
                    if (m.getCommand().compareTo(Constants.createCommand) == 0) {
                        d.setColorNotify(null);
                        d.getModel().getRoot().getValue().setMail(m);
                    } else if (m.getCommand().compareToIgnoreCase(Constants.updateCommand) == 0) {
                        d.getRecs().clear();
                        mailUtils.updateRecieps(m.getBody(), d.getRecs());
                    } else if (m.getCommand().compareTo(Constants.messageCommand) == 0) {
                        if (!d.getModel().isMessageExist(m.getLMessageCnt())) {
                            TreeMessage mess = new TreeMessage(m.getLMessageCnt(), m.getLReplyCnt(), m.getDate().getTime(), m.getFrom(), m.getBody(), m.isMailRead(), m);
                            TreeItem<TreeMessage> newItem = new TreeItem<TreeMessage>(mess);
                            newItem.setExpanded(true);
                            if (!m.isMailRead()) {
                                d.setHasRead(false);
                            }
                            d.getModel().addMessage(newItem);
                        } else {
                            // one's own reply, already in the tree, comes back as the copy mailed to oneself
                            d.getModel().getMessageByID(m.getLMessageCnt()).getValue().setMail(m);
                        }
                    }
                } else {
                    if (m.getCommand().compareTo(Constants.createCommand) == 0) {
                        discussClass newDisc = new discussClass(m.getLThemeCnt(), m.getThemeName(), m.getLReplyCnt(), m.getLMessageCnt(), m.getBody(), m.getDate(), m.getFrom());
                        if (mailUtils.comparePrefixes(m.getFrom(), name)) {
                            newDisc.setbCoordinator(true);
                        }
                        newDisc.setHasRead(m.isMailRead());
                        newDisc.getModel().getRoot().getValue().setMail(m);
                        // An archive is parsed only when present and non-empty; if parsing throws,
                        // the discussion is still added.
                        if (m.getArchiveMessages() != null && m.getArchiveMessages().length() != 0) {
                            try {
                                mailUtils.parseArchive(m.getArchiveMessages(), newDisc.getModel());
                            } catch (NumberFormatException numberFormatException) {
                                numberFormatException.printStackTrace();
                            }
                        }
                        // Added last, so the list receives the discussion only once its flags and
                        // archive are set.
                        accounts.get(name).getDm().add(newDisc);
                    }
                }
            }
        });
    }
}
