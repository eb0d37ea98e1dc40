/*
 * Tests plain mail handling for one account in a fixed order, extending OneAccountApp for the
 * stage, the panel and the GreenMail server. Each test reuses mails that earlier ones delivered.
 * The helpers find an Incoming mail by subject, select it as a click would, and count open
 * connections to the test IMAP port. This lets tests check both the screen and what DAOclass
 * stored. Later tests reach the poller directly through pop3CheckSend to queue mails, add a second
 * interface and hold its lock.
 */
package d2e;

import static d2e.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import data.DAOclass;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Screen;

import mails.mail;
import mails.newMailFrame;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import transport.paramInterface;
import transport.pop3CheckSend;

/** Plain mail: start, poll, read, mark read, reply, delete, new mail and Sent, with the poller's rules. */
class MailJobsTest extends OneAccountApp {

    /**
     * The folder's first ListView is taken as its mail list.
     */
    static ListView<mail> list(javafx.scene.Parent folder) {
        return fx(() -> find(folder, ListView.class).get(0));
    }

    /**
     * Returns the first mail with that subject, or null when none is left, which the delete test
     * checks.
     */
    static mail incoming(String subject) {
        return fx(() -> panel.getIncoming().getModel().getData().stream()
                .filter(m -> subject.equals(m.getSubject())).findFirst().orElse(null));
    }

    /** Selects the Incoming mail with this subject, as a click in the list does. */
    static mail select(String subject) {
        ListView<mail> list = list(panel.getIncoming());
        mail m = incoming(subject);
        run(() -> list.getSelectionModel().select(m));
        return m;
    }

    /**
     * Accepts any list and casts each element to mail, so it works for both model data and DAO
     * results.
     */
    static Set<String> stored(List<?> mails) {
        return mails.stream().map(m -> ((mail) m).getSubject()).collect(Collectors.toSet());
    }

    /** The open connections to the test IMAP server, read from the system's TCP tables. */
    static long imapConnections() throws Exception {
        // The port is written as a colon and four uppercase hex digits, the way the Linux TCP
        // tables show ports; for example, 3143 becomes :0C47.
        String port = String.format(":%04X", ServerSetupTest.IMAP.getPort());
        long n = 0;
        for (String table : List.of("/proc/net/tcp", "/proc/net/tcp6")) {
            // After splitting, field 2 is the remote address and port and field 3 the state, where
            // 01 means established. A missing table adds zero, and the header line never matches.
            n += !Files.exists(Path.of(table)) ? 0 : Files.readAllLines(Path.of(table)).stream().map(l -> l.trim().split("\\s+"))
                    .filter(f -> f[2].endsWith(port) && f[3].equals("01")).count();
        }
        return n;
    }

    @Test
    @Order(1)
    void startOpensTheMainWindowAtHalfTheScreenAndStartsPolling() {
        Rectangle2D screen = fx(() -> Screen.getPrimary().getVisualBounds());
        BorderPane root = fx(() -> (BorderPane) stage.getScene().getRoot());
        assertEquals(List.of("File", "Options", "Help"),
                fx(() -> ((MenuBar) root.getTop()).getMenus().stream().map(Menu::getText).collect(Collectors.toList())));
        assertEquals(List.of(alice), fx(() -> tabs(stage).getTabs().stream().map(Tab::getText).collect(Collectors.toList())));
        assertEquals(1, fx(() -> find((VBox) root.getBottom(), Text.class).size()));
        assertTrue(fx(stage::isShowing));
        // The window opens at half the visual width and two thirds of the visual height, within
        // one pixel.
        assertEquals(screen.getWidth() / 2, fx(stage::getWidth), 1);
        assertEquals(screen.getHeight() / 3 * 2, fx(stage::getHeight), 1);
        assertTrue(pop3CheckSend.getInstance().getCurrentThread().isAlive());
        ListView<?> folders = fx(() -> (ListView<?>) panel.getItems().get(0));
        // After a click in the folder list, the panel's second item must be the discussion list.
        run(() -> click(folders, 1));
        assertSame(panel.getDiscuss().getList(), fx(() -> panel.getItems().get(1)));
    }

    @Test
    @Order(2)
    void pollStoresPlainMailsInIncomingAndDiscussionMailsInDiscussions() {
        deliver(alice, "Hello", "plain body");
        // The valid create body becomes the discussion Plans, while the body with no command stays
        // visible in Incoming. The DAO keeps only Hello as incoming and holds both
        // discussion-subject mails among its discussion messages.
        deliver(alice, Constants.discussionSubject, "d2e#create#7#Plans#70##bob@localhost;alice@localhost##first");
        deliver(alice, Constants.discussionSubject, "no command here");
        pollNow();
        assertEquals(Set.of("Hello", Constants.discussionSubject),
                fx(() -> stored(panel.getIncoming().getModel().getData())));
        // The folder entry shows the unread count in brackets; test 6 checks that it disappears at
        // zero.
        assertEquals("Incoming [2]", fx(() -> ((ListView<?>) panel.getItems().get(0)).getItems().get(1).toString()));
        assertEquals(List.of("Plans"), fx(() -> panel.getDm().getData().stream().map(d -> d.getName()).collect(Collectors.toList())));
        assertEquals(Set.of("Hello"), stored(DAOclass.getInstance().getIncomingMessages(alice)));
        assertEquals(2, DAOclass.getInstance().getDiscussionMessages(alice).size());
    }

    @Test
    @Order(3)
    void aSecondPollStoresNothingAgain() {
        // Comparing stored UIDs before and after shows that a second poll adds nothing for mails
        // already fetched.
        int uids = DAOclass.getInstance().getAllUids(alice).size();
        pollNow();
        assertEquals(uids, DAOclass.getInstance().getAllUids(alice).size());
        assertEquals(2, fx(() -> panel.getIncoming().getModel().getSize()));
    }

    @Test
    @Order(4)
    void selectingAMailShowsItAsTextOrPageAndMarksItReadAfterADelay() {
        // Sent straight over SMTP as text/html, so it is shown in a Browser instead of a TextArea.
        GreenMailUtil.sendMessageBody(alice, "bob@localhost", "Page", "<p>This note is <i>italic</i></p>",
                "text/html", ServerSetupTest.SMTP);
        pollNow();
        run(() -> openFolder(panel, AccountPanel.incConst));
        int unread = fx(() -> panel.getIncoming().getModel().getUnreadCounterProperty().get());
        mail hello = select("Hello");
        assertEquals("Hello", fx(() -> find(panel.getIncoming(), Label.class).get(1).getText()));
        assertEquals(List.of(alice, "bob@localhost"),
                fx(() -> find(panel.getIncoming(), TextField.class).stream().map(TextField::getText).collect(Collectors.toList())));
        waitFor(() -> find(panel.getIncoming(), TextArea.class).stream().anyMatch(t -> t.getText().contains("plain body")), "the text");
        // Still unread right after selection; after the delay the counter drops by one and the
        // stored copy is marked read too.
        assertFalse(hello.isMailRead());
        waitFor(hello::isMailRead, "the mail to count as read");
        assertEquals(unread - 1, fx(() -> panel.getIncoming().getModel().getUnreadCounterProperty().get()));
        assertTrue(DAOclass.getInstance().getIncomingMessages(alice).stream()
                .anyMatch(m -> ((mail) m).getUid().equals(hello.getUid()) && ((mail) m).isMailRead()));

        select("Page");
        waitFor(() -> find(panel.getIncoming(), Browser.class).size() == 1
                && find(panel.getIncoming(), TextArea.class).isEmpty(), "the page");
    }

    @Test
    @Order(5)
    void aBodyNotYetLoadedIsFetchedFromTheServerAwayFromTheWindowAndTheConnectionIsClosed() throws Exception {
        // Thirty-one mails are delivered: the oldest arrives without its body loaded, while the
        // newest has it.
        for (int i = 0; i <= 30; i++) {
            deliver(alice, "Bulk " + i, "bulk body " + i);
        }
        pollNow();
        mail oldest = incoming("Bulk 0");
        assertFalse(oldest.isBodyReaded());
        assertTrue(incoming("Bulk 30").isBodyReaded());
        ListView<mail> list = list(panel.getIncoming());
        long connections = imapConnections();
        // while the poller holds its lock, sending, the window goes on answering
        synchronized (pop3CheckSend.getInstance()) {
            run(() -> list.getSelectionModel().select(oldest));
            pause(500);
            // fx returning shows that the FX thread is not blocked while the test holds the
            // poller's lock.
            assertTrue(fx(() -> true));
        }
        waitFor(() -> find(panel.getIncoming(), TextArea.class).stream().anyMatch(t -> t.getText().contains("bulk body 0")), "the fetched body");
        waitFor(oldest::isMailRead, "the mail to count as read");
        // The connection count returning to its earlier value shows that the connection used to
        // fetch the body was closed.
        assertEquals(connections, imapConnections());
    }

    @Test
    @Order(6)
    void markAllReadOnIncomingStoresEveryMailAsRead() {
        ListView<?> folders = fx(() -> (ListView<?>) panel.getItems().get(0));
        run(() -> {
            // Mark read on entry 1, Incoming, zeroes the counter, drops the bracket count from the
            // label, and marks every stored incoming mail read.
            folders.getSelectionModel().select(1);
            folders.getContextMenu().getItems().stream()
                    .filter(i -> i.getText().equals(strings.getString("main_frame_select"))).findFirst().orElseThrow().fire();
        });
        assertEquals(0, fx(() -> panel.getIncoming().getModel().getUnreadCounterProperty().get()));
        assertEquals("Incoming", fx(() -> folders.getItems().get(1).toString()));
        assertTrue(DAOclass.getInstance().getIncomingMessages(alice).stream().allMatch(m -> ((mail) m).isMailRead()));
    }

    @Test
    @Order(7)
    void replyOpensANewMailToTheSenderWithTheSubject() {
        select("Hello");
        // Reply fills the recipient with the sender and keeps the subject unchanged.
        run(() -> click(button(panel.getIncoming(), "Reply"), 1));
        newMailFrame reply = fx(() -> window(newMailFrame.class));
        assertEquals(List.of("bob@localhost", "Hello"), fx(() -> find(reply.getScene().getRoot(), TextField.class)
                .stream().map(TextField::getText).collect(Collectors.toList())));
        run(reply::close);
    }

    @Test
    @Order(8)
    void deleteRemovesTheMailOnlyWhenConfirmed() {
        select("Hello");
        // answer(false) must leave the mail in place; answer(true) removes it from the model and
        // from the DAO.
        run(() -> {
            answer(false);
            click(button(panel.getIncoming(), "Delete"), 1);
        });
        assertNotNull(incoming("Hello"));
        run(() -> {
            answer(true);
            click(button(panel.getIncoming(), "Delete"), 1);
        });
        assertNull(incoming("Hello"));
        assertFalse(stored(DAOclass.getInstance().getIncomingMessages(alice)).contains("Hello"));
    }

    @Test
    @Order(9)
    void newMailIsListedInSentStoredAndSentOverSmtp() {
        newMail(stage, "bob@localhost", "Greetings", "Hi Bob");
        assertEquals(Set.of("Greetings"), fx(() -> stored(panel.getSent().getModel().getData())));
        assertEquals(Set.of("Greetings"), stored(DAOclass.getInstance().getSentMessages(alice)));
        // The Sent list and the DAO hold the mail before any poll; it goes out over SMTP on the
        // next poll.
        pollNow();
        assertEquals(List.of("Greetings"), received(server, "bob@localhost", false));
        mail direct = new mail();
        direct.setTo("bob@localhost");
        direct.setSubject("Direct");
        direct.setBody("sent at once");
        // sendMessage on the selected interface sends at once without the queue and returns true
        // on success.
        assertTrue(pop3CheckSend.getInstance().getSelectedInterface().sendMessage(direct));
    }

    @Test
    @Order(10)
    void sentShowsAMailAndDeletesItWhenConfirmed() {
        run(() -> openFolder(panel, AccountPanel.sentConst));
        ListView<mail> sent = list(panel.getSent());
        run(() -> sent.getSelectionModel().select(0));
        waitFor(() -> find(panel.getSent(), TextArea.class).stream().anyMatch(t -> t.getText().equals("Hi Bob")), "the text");
        run(() -> {
            answer(true);
            click(button(panel.getSent(), "Delete"), 1);
        });
        assertTrue(fx(() -> sent.getItems().isEmpty()));
        assertTrue(DAOclass.getInstance().getSentMessages(alice).isEmpty());
    }

    @Test
    @Order(11)
    void aPollSendsOnlyTheQueuedMailsOfThePolledAccount() {
        mail own = new mail();
        own.setFrom(alice);
        own.setTo("bob@localhost");
        own.setSubject("Own");
        mail other = new mail();
        other.setFrom("carol@localhost");
        other.setTo("bob@localhost");
        other.setSubject("Other");
        // Only the mail whose sender is the polled account goes out; the other stays queued and is
        // then cleared, so later tests start with an empty queue.
        pop3CheckSend.getInstance().addToSend(own);
        pop3CheckSend.getInstance().addToSend(other);
        pollNow();
        assertTrue(received(server, "bob@localhost", false).contains("Own"));
        assertFalse(received(server, "bob@localhost", false).contains("Other"));
        assertEquals(List.of(other), pop3CheckSend.getInstance().getMailsToSend());
        pop3CheckSend.getInstance().getMailsToSend().clear();
    }

    @Test
    @Order(12)
    void aWrongPasswordShowsInTheStatusLine() {
        // A second interface with the right server and port but a wrong password is polled once
        // and removed, leaving the wrong-password text in the status line.
        paramInterface wrong = new paramInterface("bob@localhost");
        wrong.setIncomingServer(loopback);
        wrong.setPop3Port(String.valueOf(ServerSetupTest.IMAP.getPort()));
        wrong.setPassword("wrong");
        wrong.setNewEmailParams();
        pop3CheckSend.getInstance().addInterf(wrong);
        pollNow();
        pop3CheckSend.getInstance().removeInterf(wrong);
        BorderPane root = fx(() -> (BorderPane) stage.getScene().getRoot());
        assertEquals(strings.getString("wrong_password"), fx(() -> find((VBox) root.getBottom(), Text.class).get(0).getText()));
    }
}
