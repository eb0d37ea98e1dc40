package d2e;

import static d2e.TestSupport.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;

import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The program started afresh with alice's account, pointed at the test mail server; tests run in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
abstract class OneAccountApp {

    @RegisterExtension
    static GreenMailExtension server = mailServer();

    static final String alice = "alice@localhost";
    static Stage stage;
    static AccountPanel panel;

    @BeforeAll
    static void start() throws Exception {
        stage = startWith(alice);
        panel = fx(() -> accountPanel(stage, alice));
    }
}
