/*
 * Lets the tests drive the program as a user would. A test class begins with cleanStart, or with
 * startWith, which also writes account settings aimed at an in-process GreenMail SMTP and IMAP
 * server and opens the main window. Every read or change of JavaFX nodes goes through fx or run,
 * which execute on the JavaFX thread and hand back results or exceptions; waitFor repeats such a
 * check until it holds. Finder helpers walk the scene graph to reach menus, tabs, buttons and
 * fields by their text. pollNow steps the program's mail polling thread one round at a time.
 */
package d2e;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import transport.paramInterface;
import transport.pop3CheckSend;

/**
 * Shared steps of the tests: a clean working directory, the JavaFX thread, the mail server and the
 * program's windows as a user reaches them.
 */
final class TestSupport {

    /**
     * Used to find dialog buttons by their localized text.
     */
    static final ResourceBundle strings = ResourceBundle.getBundle("resources/strings");
    /**
     * Used as the host for both the incoming and the outgoing server of each test account.
     */
    static final String loopback = ServerSetupTest.IMAP.getBindAddress();

    private TestSupport() {
    }

    static GreenMailExtension mailServer() {
        // Both users share the password that account() writes into the settings. Per-method
        // lifecycle is off, so one server serves a whole test class and mail from earlier ordered
        // tests stays on it.
        return new GreenMailExtension(ServerSetupTest.SMTP_IMAP)
                .withConfiguration(GreenMailConfiguration.aConfig()
                        .withUser("alice@localhost", "alice", "secret")
                        .withUser("bob@localhost", "bob", "secret"))
                .withPerMethodLifecycle(false);
    }

    /** Removes what an earlier test class left; runs before the program's singletons load. */
    static void cleanStart() throws Exception {
        deleteTree(new File("configs"));
        deleteTree(new File("maildb"));
        Preferences.userRoot().clear();
        // The cleared preferences are flushed so they are stored at once.
        Preferences.userRoot().flush();
        Platform.startup(() -> { });
        // Keeps the JavaFX runtime alive after the program closes its last window, so later steps
        // can still use the thread.
        Platform.setImplicitExit(false);
    }

    /**
     * Deletes depth-first, because File.delete fails on a folder that still has entries. listFiles
     * returns null for plain files and missing paths, which are then simply deleted. Failed
     * deletes are ignored.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** Writes the account's settings, pointed at the test mail server, as Settings would. */
    static void account(String address) {
        // The list is refreshed before the settings are built and again after saving, so the
        // manager lists the newly written account.
        AccountsManage.getInstance().refreshAccountList();
        paramInterface pi = new paramInterface(address);
        pi.setIncomingServer(loopback);
        pi.setPop3Port(String.valueOf(ServerSetupTest.IMAP.getPort()));
        pi.setSendServer(loopback);
        pi.setSmtpPort(String.valueOf(ServerSetupTest.SMTP.getPort()));
        pi.setPassword("secret");
        pi.saveToFile();
        AccountsManage.getInstance().refreshAccountList();
    }

    /** A clean start of the program with these accounts, pointed at the test mail server. */
    static Stage startWith(String... accounts) throws Exception {
        cleanStart();
        for (String address : accounts) {
            account(address);
        }
        return startApp();
    }

    static Stage startApp() {
        // Windows may only be created and started on the JavaFX thread, hence the detour through
        // fx.
        return fx(() -> {
            Stage stage = new Stage();
            new mainFrameFX().start(stage);
            return stage;
        });
    }

    static void deliver(String to, String subject, String body) {
        GreenMailUtil.sendTextEmail(to, "bob@localhost", subject, body, ServerSetupTest.SMTP);
    }

    /** Subjects (or bodies) of what the server received for the address. */
    static List<String> received(GreenMailExtension server, String address, boolean bodies) {
        // Keeps the messages whose recipient is the address and maps each to its subject or its
        // trimmed body.
        return server.findReceivedMessages(u -> u.getEmail().equals(address), m -> true)
                .map(m -> bodies ? GreenMailUtil.getBody(m).trim() : subject(m))
                .collect(Collectors.toList());
    }

    private static String subject(jakarta.mail.internet.MimeMessage m) {
        try {
            return m.getSubject();
        } catch (jakarta.mail.MessagingException e) {
            // The checked exception is wrapped so the method can be used inside a stream lambda.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Queues the callable with runLater and blocks up to 30 seconds for its result. A
     * RuntimeException thrown by the callable is rethrown as is. Any other failure, including an
     * AssertionError or a timeout, arrives wrapped in IllegalStateException. A call from the
     * JavaFX thread itself would wait on its own queue until it timed out.
     */
    static <T> T fx(Callable<T> c) {
        FutureTask<T> task = new FutureTask<T>(c);
        Platform.runLater(task);
        try {
            return task.get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void run(Runnable r) {
        fx(() -> {
            r.run();
            return null;
        });
    }

    /** Waits, up to a minute, until the condition holds on the JavaFX thread. */
    static void waitFor(Callable<Boolean> condition, String what) {
        // The condition runs on the JavaFX thread on every try, with 200 ms between tries.
        long end = System.currentTimeMillis() + 60000;
        while (!fx(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(200);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Wakes the polling thread for one round and waits until the round is over. */
    static void pollNow() {
        // The first wait ensures the poller is resting between rounds, so the interrupt wakes it
        // from its sleep.
        waitFor(() -> sleeping(pop3CheckSend.getInstance().getCurrentThread()), "the polling thread to rest");
        // The thread is read once, so the second wait watches the same thread that was woken.
        Thread poller = pop3CheckSend.getInstance().getCurrentThread();
        poller.interrupt();
        // Gives the thread time to leave its sleep; otherwise the next wait could see the old
        // sleep and return before any round ran.
        pause(300);
        waitFor(() -> sleeping(poller), "a polling round");
    }

    private static boolean sleeping(Thread t) {
        // TIMED_WAITING alone would also match other timed waits, so the stack must show
        // Thread.sleep. A missing thread counts as not sleeping.
        return t != null && t.getState() == Thread.State.TIMED_WAITING && Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getClassName().equals("java.lang.Thread") && e.getMethodName().startsWith("sleep"));
    }

    static MenuItem menuItem(Stage stage, String text) {
        // Only the items directly under each top menu are searched. If no item has the text,
        // NoSuchElementException is thrown.
        MenuBar bar = (MenuBar) ((BorderPane) stage.getScene().getRoot()).getTop();
        return bar.getMenus().stream().flatMap(m -> m.getItems().stream())
                .filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
    }

    static TabPane tabs(Stage stage) {
        return (TabPane) ((BorderPane) stage.getScene().getRoot()).getCenter();
    }

    static AccountPanel accountPanel(Stage stage, String account) {
        // The tab is found by its title, which must equal the account address.
        return (AccountPanel) tabs(stage).getTabs().stream().filter(t -> t.getText().equals(account))
                .findFirst().orElseThrow().getContent();
    }

    /** The nodes of a type under root, in the order they are laid out. */
    static <T> List<T> find(Parent root, Class<T> type) {
        // Applying CSS first creates the skins of controls, so their inner nodes are present in
        // the graph before the walk.
        root.applyCss();
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    /**
     * Each node is collected before its children, and children are visited in list order.
     */
    private static <T> void collect(Node node, Class<T> type, List<T> found) {
        if (type.isInstance(node)) {
            found.add(type.cast(node));
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                collect(child, type, found);
            }
        }
    }

    static Button button(Parent root, String text) {
        return find(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    static void click(Node node, int count) {
        // The event is fired straight at the node without a hit test, so it reaches the node
        // wherever it is laid out. The count is the click count handlers see, for example 2 for a
        // double click.
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, count,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /** File > New Mail, filled in and sent; returns the window, which Send hides. */
    static mails.newMailFrame newMail(Stage stage, String to, String subject, String text) {
        run(() -> menuItem(stage, "New Mail").fire());
        // The window is looked up in a separate call, after the menu action has opened it.
        mails.newMailFrame frame = fx(() -> window(mails.newMailFrame.class));
        run(() -> {
            List<javafx.scene.control.TextField> fields = find(frame.getScene().getRoot(), javafx.scene.control.TextField.class);
            // The first text field is taken as the address and the second as the subject.
            fields.get(0).setText(to);
            fields.get(1).setText(subject);
            find(frame.getScene().getRoot(), javafx.scene.control.TextArea.class).get(0).setText(text);
            click(button(frame.getScene().getRoot(), "Send"), 1);
        });
        waitFor(() -> !frame.isShowing(), "the window to close");
        return frame;
    }

    @SuppressWarnings("unchecked")
    static <T extends Window> T window(Class<T> type) {
        // Returns the last open window of the type in Window.getWindows order, or null if there is
        // none.
        return (T) Window.getWindows().stream().filter(type::isInstance).reduce((a, b) -> b).orElse(null);
    }

    /** Answers the confirmation dialog that the next action opens. */
    static void answer(boolean yes) {
        // Queued with runLater and not awaited, so the lookup runs only after whatever the JavaFX
        // thread is doing now.
        Platform.runLater(() -> button(window(FXOptionPane.class).getScene().getRoot(),
                strings.getString(yes ? "option_pane_yes" : "option_pane_no")).fire());
    }

    static discussions.discussClass discussion(AccountPanel panel, String name) {
        // Returns null when no discussion has the name.
        return fx(() -> panel.getDm().getData().stream().filter(d -> d.getName().equals(name)).findFirst().orElse(null));
    }

    /** Picks an item of the discussion list's context menu for the discussion, as a user does. */
    static void contextMenu(AccountPanel panel, discussions.discussClass d, String text) {
        javafx.scene.control.ListView<?> list = panel.getDiscuss().getList();
        // An item not in the list gives index -1. The menu item must match the text exactly or
        // NoSuchElementException is thrown.
        list.getSelectionModel().select(list.getItems().indexOf(d));
        list.getContextMenu().getItems().stream().filter(i -> i.getText().equals(text)).findFirst().orElseThrow().fire();
    }

    /** Shows one folder of the account, as a click in the folder list does. */
    static void openFolder(AccountPanel panel, String folder) {
        // The folder list is the panel's first item. Its row for a folder is taken from the order
        // discussions, incoming, sent, and the click then fires the list's click handler for that
        // row.
        javafx.scene.control.ListView<?> folders = (javafx.scene.control.ListView<?>) panel.getItems().get(0);
        folders.getSelectionModel().select(Arrays.asList(AccountPanel.discConst, AccountPanel.incConst,
                AccountPanel.sentConst).indexOf(folder));
        click(folders, 1);
    }
}
