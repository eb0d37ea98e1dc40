/*
 * Checks, in two ordered tests, that state survives Exit and a fresh start in the same JVM. The
 * first test builds state on the first of two accounts: read, unread and deleted discussions, plus
 * an incoming and a sent mail. It then resizes a new-mail window and the main stage, selects the
 * second tab, and fires Exit under a SecurityManager that turns System.exit into an exception. The
 * second test starts the program again and compares tabs, selection, geometry, mails and
 * discussions with what the first left, using the static field last.
 */
package d2e;

import static d2e.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;

import discussions.discussClass;

import java.security.Permission;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.control.Tab;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import mails.newMailFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

import transport.pop3CheckSend;

/** Exit remembers the account and the geometry; the next start brings tabs, mails, discussions and sizes back. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExitRestartTest {

    @RegisterExtension
    static GreenMailExtension server = mailServer();

    static Stage stage;
    static String last;

    @BeforeAll
    static void start() throws Exception {
        stage = startWith("alice@localhost", "bob@localhost");
    }

    static Set<String> tabNames(Stage s) {
        return fx(() -> tabs(s).getTabs().stream().map(Tab::getText).collect(Collectors.toSet()));
    }

    @Test
    @Order(1)
    void exitRemembersTheSelectedAccountAndTheGeometryAndStopsPolling() throws Exception {
        deliver("alice@localhost", "Kept", "text");
        // Discussion 5 gets a reply now, so marking it read covers the reply too; discussion 7
        // exists only to be deleted.
        deliver("alice@localhost", Constants.discussionSubject, "d2e#create#5#Kept theme#50##bob@localhost;alice@localhost##hi");
        deliver("alice@localhost", Constants.discussionSubject, "d2e#message#5#50#51##read reply");
        deliver("alice@localhost", Constants.discussionSubject, "d2e#create#6#Unread theme#60##bob@localhost;alice@localhost##hi");
        deliver("alice@localhost", Constants.discussionSubject, "d2e#create#7#Gone theme#70##bob@localhost;alice@localhost##hi");
        pollNow();
        run(() -> tabs(stage).getSelectionModel().select(0));
        AccountPanel alice = fx(() -> accountPanel(stage, "alice@localhost"));
        List<discussClass> marked = List.of(discussion(alice, "Kept theme"), discussion(alice, "Unread theme"));
        discussClass gone = discussion(alice, "Gone theme");
        run(() -> {
            marked.forEach(d -> contextMenu(alice, d, strings.getString("main_frame_select")));
            answer(true);
            contextMenu(alice, gone, "delete");
        });
        // This reply arrives after the mark-read, so discussion 6 is unread across the restart.
        deliver("alice@localhost", Constants.discussionSubject, "d2e#message#6#60#61##unread reply");
        pollNow();
        newMailFrame mailWindow = newMail(stage, "bob@localhost", "Kept sent", "text");
        run(() -> {
            mailWindow.show();
            mailWindow.setWidth(500);
            mailWindow.setHeight(400);
            // A programmatic close does not fire WINDOW_CLOSE_REQUEST, so the event is fired by
            // hand, as a close box would, and the window's size is recorded before close.
            mailWindow.fireEvent(new WindowEvent(mailWindow, WindowEvent.WINDOW_CLOSE_REQUEST));
            mailWindow.close();
            tabs(stage).getSelectionModel().select(1);
            stage.setX(50);
            stage.setY(60);
            stage.setWidth(700);
            stage.setHeight(500);
        });
        last = fx(() -> tabs(stage).getTabs().get(1).getText());

        // checkPermission allows everything, so only checkExit changes behaviour: exit throws with
        // its status, and the JVM keeps running for the next test.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> run(() -> menuItem(stage, "Exit").fire())).getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertFalse(fx(stage::isShowing));
        // Waits up to ten seconds for the poller thread to end before checking that it stopped.
        pop3CheckSend.getInstance().getCurrentThread().join(10000);
        assertFalse(pop3CheckSend.getInstance().getCurrentThread().isAlive());
        AccountsManage.getInstance().restoreLastAcc();
        assertEquals(last, AccountsManage.getInstance().getLastUsedAccount());
    }

    @Test
    @Order(2)
    void restartBringsBackTabsLastAccountStoredMailsDiscussionsTheirReadStateAndGeometry() {
        Stage again = startApp();
        // Only the set of tab names is compared, not their order.
        assertEquals(Set.of("alice@localhost", "bob@localhost"), tabNames(again));
        assertEquals(last, fx(() -> tabs(again).getSelectionModel().getSelectedItem().getText()));
        assertEquals(last, AccountsManage.getInstance().getSelectedAccount());
        assertEquals(List.of(50.0, 60.0, 700.0, 500.0), fx(() -> List.of(again.getX(), again.getY(), again.getWidth(), again.getHeight())));

        AccountPanel alice = fx(() -> accountPanel(again, "alice@localhost"));
        assertEquals(List.of("Kept"), fx(() -> alice.getIncoming().getModel().getData().stream().map(m -> m.getSubject()).collect(Collectors.toList())));
        assertEquals(List.of("Kept sent"), fx(() -> alice.getSent().getModel().getData().stream().map(m -> m.getSubject()).collect(Collectors.toList())));
        // Gone theme, deleted before Exit, must not come back.
        assertEquals(Set.of("Kept theme", "Unread theme"), fx(() -> alice.getDm().getData().stream().map(d -> d.getName()).collect(Collectors.toSet())));
        assertTrue(discussion(alice, "Kept theme").isRead());
        assertFalse(discussion(alice, "Unread theme").isRead());

        run(() -> tabs(again).getSelectionModel().select(tabs(again).getTabs().stream()
                .filter(t -> t.getText().equals("alice@localhost")).findFirst().orElseThrow()));
        run(() -> menuItem(again, "New Mail").fire());
        newMailFrame reopened = fx(() -> window(newMailFrame.class));
        // The new-mail window reopens at the size it had when its close request was fired.
        assertEquals(List.of(500.0, 400.0), fx(() -> List.of(reopened.getWidth(), reopened.getHeight())));
    }
}
