/*
 * Drives the running program through account tasks in a fixed order, sharing one stage, started
 * with no account configured, and one GreenMail server across the whole class. Each test builds on
 * the state the previous one leaves: the account added first is pointed at the test server next,
 * then a second account is added and removed, and the last two tests only open the Help windows.
 * The helpers pick controls inside dialogs by type and position, so reordering a dialog's fields
 * changes which field they fill.
 */
package d2e;

import static d2e.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import data.DAOclass;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import mails.mail;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

import transport.pop3CheckSend;

/** Accounts: the setup dialog, Settings, Delete Account, and the Help menu. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AccountJobsTest {

    @RegisterExtension
    static GreenMailExtension server = mailServer();

    static Stage stage;

    @BeforeAll
    static void start() throws Exception {
        stage = startWith();
    }

    /**
     * Reads the account's whole config file as text, so tests can match the exact key=value lines
     * it holds.
     */
    static String conf(String address) throws Exception {
        return Files.readString(new File(Constants.getConfigPath(address)).toPath());
    }

    /**
     * The status line is taken as the first Text node in the VBox at the bottom of the main
     * window's BorderPane.
     */
    static String status() {
        return fx(() -> find((VBox) ((BorderPane) stage.getScene().getRoot()).getBottom(), Text.class).get(0).getText());
    }

    static boolean hasIncoming(String account, String subject) {
        return fx(() -> accountPanel(stage, account).getIncoming().getModel().getData().stream()
                .anyMatch(m -> subject.equals(m.getSubject())));
    }

    /** Fills in the setup dialog and presses Continue; returns the dialog's message. */
    static String setUp(String address, String password) {
        firstSetupDialog dialog = fx(() -> window(firstSetupDialog.class));
        Parent root = fx(() -> dialog.getScene().getRoot());
        run(() -> {
            List<TextField> fields = find(root, TextField.class);
            fields.get(0).setText(address);
            fields.get(1).setText(password);
            button(root, strings.getString("first_setup_continue")).fire();
        });
        // A dialog that is still showing means the input was refused, and its third Label holds
        // the reason; a closed dialog means the account was accepted, and null is returned.
        return fx(() -> dialog.isShowing() ? find(root, Label.class).get(2).getText() : null);
    }

    /** Options > Settings for the selected account: the servers and ports of the test mail server, then Save. */
    static void pointAtTheTestServer(String address) {
        run(() -> menuItem(stage, "Settings").fire());
        Parent root = fx(() -> window(settings.class).getScene().getRoot());
        run(() -> {
            // Fields 1 to 4 are taken as incoming server, incoming port, send server and send
            // port, set to loopback and the GreenMail IMAP and SMTP test ports; field 0 is left
            // unchanged.
            List<TextField> fields = find(root, TextField.class);
            fields.get(1).setText(loopback);
            fields.get(2).setText(String.valueOf(ServerSetupTest.IMAP.getPort()));
            fields.get(3).setText(loopback);
            fields.get(4).setText(String.valueOf(ServerSetupTest.SMTP.getPort()));
            button(root, strings.getString("main_settings_save")).fire();
        });
        // Waits for the file to show the loopback server rather than assuming the save is written
        // by the time fire returns.
        waitFor(() -> conf(address).contains("incomingServer=" + loopback), "the settings to be saved");
    }

    @Test
    @Order(1)
    void theFirstStartAsksForAnAccountAndContinueAddsIt() throws Exception {
        // An address without a domain is refused first, then an empty password, and only the third
        // attempt closes the dialog; the file then holds the local part as the login and a default
        // incoming server built from the domain.
        assertEquals(strings.getString("first_setup_your_address"), setUp("alice", "secret"));
        assertEquals(strings.getString("first_setup_pass_enter"), setUp("alice@localhost", ""));
        assertNull(setUp("alice@localhost", "secret"));
        assertTrue(conf("alice@localhost").contains("login=alice\npassword=secret\nincomingServer=imap.localhost\n"));
        assertEquals(List.of("alice@localhost"), fx(() -> tabs(stage).getTabs().stream().map(Tab::getText).collect(Collectors.toList())));
        assertEquals("alice@localhost", fx(() -> pop3CheckSend.getInstance().getSelectedInterface().getEmailValue()));
    }

    @Test
    @Order(2)
    void settingsSaveReconnectsWithTheServersAndPortsShownAndCancelKeepsTheFile() throws Exception {
        // Before Settings is changed, the account still points at its default server, so the poll
        // ends with the connection-lost text.
        pollNow();
        assertEquals(strings.getString("connection_lost"), status());

        run(() -> menuItem(stage, "Settings").fire());
        settings dialog = fx(() -> window(settings.class));
        run(() -> {
            find(dialog.getScene().getRoot(), TextField.class).get(1).setText("elsewhere");
            button(dialog.getScene().getRoot(), strings.getString("main_settings_cancel")).fire();
        });
        assertFalse(fx(dialog::isShowing));
        assertTrue(conf("alice@localhost").contains("incomingServer=imap.localhost\n"));

        pointAtTheTestServer("alice@localhost");
        assertTrue(conf("alice@localhost").contains("sendServer=" + loopback + "\npop3Port=" + ServerSetupTest.IMAP.getPort()
                + "\nsmtpPort=" + ServerSetupTest.SMTP.getPort() + "\n"));
        // One delivered mail and one queued outgoing mail test both new ports in a single poll:
        // Incoming gets the mail, the status line clears, and the recipient's mailbox gets the
        // queued subject.
        deliver("alice@localhost", "After settings", "text");
        mail out = new mail();
        out.setFrom("alice@localhost");
        out.setTo("bob@localhost");
        out.setSubject("Through the new port");
        pop3CheckSend.getInstance().addToSend(out);
        pollNow();
        assertTrue(hasIncoming("alice@localhost", "After settings"));
        assertEquals("", status());
        assertEquals(List.of("Through the new port"), received(server, "bob@localhost", false));
    }

    @Test
    @Order(3)
    void aNewAccountLeavesTheOthersPollingAndDeleteAccountRemovesItsSettingsMailsPollingAndTab() throws Exception {
        run(() -> menuItem(stage, "New Account").fire());
        assertNull(setUp("bob@localhost", "secret"));
        deliver("alice@localhost", "While bob is new", "text");
        pollNow();
        assertTrue(hasIncoming("alice@localhost", "While bob is new"));
        pointAtTheTestServer("bob@localhost");
        deliver("bob@localhost", "For bob", "text");
        pollNow();
        assertTrue(hasIncoming("bob@localhost", "For bob"));
        assertTrue(DAOclass.getInstance().hasMessages("bob@localhost"));

        // answer(true) is called before the menu item fires, so the Yes answer is ready when
        // Delete Account asks for confirmation.
        run(() -> {
            tabs(stage).getSelectionModel().select(tabs(stage).getTabs().stream()
                    .filter(t -> t.getText().equals("bob@localhost")).findFirst().orElseThrow());
            answer(true);
            menuItem(stage, "Delete Account").fire();
        });
        assertEquals(List.of("alice@localhost"), fx(() -> tabs(stage).getTabs().stream().map(Tab::getText).collect(Collectors.toList())));
        assertFalse(new File(Constants.getBaseUserDir("bob@localhost")).exists());
        assertFalse(DAOclass.getInstance().hasMessages("bob@localhost"));

        // Mail sent to the deleted account after deletion must not be stored; the marker shows
        // that two polls ran for the remaining account.
        deliver("bob@localhost", "After delete", "text");
        deliver("alice@localhost", "Marker", "text");
        pollNow();
        pollNow();
        assertTrue(hasIncoming("alice@localhost", "Marker"));
        assertFalse(DAOclass.getInstance().hasMessages("bob@localhost"));
    }

    @Test
    @Order(4)
    void helpContentsOpensTheHelpText() {
        run(() -> menuItem(stage, "Help Contents").fire());
        helpWindow help = fx(() -> window(helpWindow.class));
        // Only checks that the help text mentions Discussions, which shows the resource was read
        // and set.
        assertTrue(fx(() -> find(help.getScene().getRoot(), TextArea.class).get(0).getText().contains("Discussions")));
        run(help::close);
    }

    @Test
    @Order(5)
    void aboutOpensTheAboutWindow() {
        run(() -> menuItem(stage, "About").fire());
        aboutProgramm about = fx(() -> window(aboutProgramm.class));
        assertTrue(fx(() -> find(about.getScene().getRoot(), Label.class).stream()
                .anyMatch(l -> l.getText().equals(strings.getString("about_version")))));
        run(about::close);
    }
}
