/*
 * First-run dialog that asks for an email address and password and turns them into a new account.
 * Pressing continue runs goNext, which checks the input, closes the window and calls StartApp.
 * StartApp builds connection settings through AccountsManage, saves them, has the main frame
 * create the account, selects it, and then hands the settings to the shared pop3CheckSend instance
 * on the FX thread.
 */
package d2e;

import java.io.File;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import transport.paramInterface;
import transport.pop3CheckSend;

public class firstSetupDialog extends CustomStage {

    private TextField addressField = null;

    public String getAddress() {
        return addressField.getText();
    }

    private PasswordField passField = null;

    public String getPass() {
        return passField.getText();
    }
    private BorderPane winPanel = null;                      ///панель окна
    private FlowPane emptyPanel = new FlowPane();  ///пустая панель
    private boolean unwraped = false;
    private Label statusText = null;
    private mainFrameFX rootFrame = null;

    protected void closeDialog() {
        close();
    }

    public firstSetupDialog(Window p, mainFrameFX root) {
        super(p, ResourceBundle.getBundle("resources/strings").getString("first_setup_email"), "firstsetup", "g3016n.png");
        this.setResizable(false);
        rootFrame = root;
        // Geometry is saved only when the user closes the window from outside. The close call in
        // closeDialog does not fire a close request, so continuing does not save it.
        this.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent me) {
                closingOperations();
            }
        });
        winPanel = new BorderPane();
        winPanel.setPadding(new Insets(10));


        GridPane authPanel = new GridPane();
        authPanel.setHgap(5);
        authPanel.setVgap(5);

        authPanel.setPadding(new Insets(5, 5, 5, 5));

        winPanel.setCenter(authPanel);

        Label labelAddress = new Label(ResourceBundle.getBundle("resources/strings").getString("first_setup_address"));
        addressField = new TextField();
        addressField.setPrefColumnCount(25);
        Label labelPass = new Label(ResourceBundle.getBundle("resources/strings").getString("first_setup_password"));
        passField=new PasswordField();

        authPanel.add(labelAddress, 0, 0);
        authPanel.add(addressField, 1, 0);
        authPanel.add(labelPass, 0, 1);
        authPanel.add(passField, 1, 1);



//////////////////STATUSPANEL///////////

        FlowPane status = new FlowPane();
        status.setPadding(new Insets(5));
        status.setAlignment(Pos.BASELINE_RIGHT);
        Button closeButton = new Button(ResourceBundle.getBundle("resources/strings").getString("first_setup_continue"));
        status.getChildren().add(closeButton);
        closeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent me) {
                goNext();
            }
        });


        FlowPane status2 = new FlowPane();
        status2.setAlignment(Pos.BASELINE_LEFT);
        statusText = new Label("");
        status2.getChildren().add(statusText);

        VBox mainStatus = new VBox();
        mainStatus.getChildren().addAll(status, status2);

        winPanel.setBottom(mainStatus);

        // Restores saved position and size before the scene is set and the window shown; on first
        // use the window keeps its default size.
        openedOperation();



        Scene newScene = new Scene(winPanel);
        newScene.getStylesheets().add("stylesheet.css");
        this.setScene(newScene);
        show();
    }

    private void goNext() {
        // Checks only that the address is non-empty and contains "@". "user" fails with the
        // address message, while "a@" passes.
        if ((addressField.getText().length() == 0) || (!addressField.getText().contains("@"))) {
            statusText.setText(ResourceBundle.getBundle("resources/strings").getString("first_setup_your_address"));
            return;
        }
        if (getPass().length() == 0) {
            statusText.setText(ResourceBundle.getBundle("resources/strings").getString("first_setup_pass_enter"));
            return;
        }

        // The window closes before the account is created, so no further status messages can
        // appear in it.
        closeDialog();

        StartApp();
    }

    protected void moveFocusToPass() {
        File f = new File(System.getProperty("user.home") + "/discusionus/logininfo_s.xml");
        if (f.exists()) {
        }
    }

    private void StartApp() {
        // The final local lets the Runnable below use the settings after this method returns.
        final paramInterface interf = AccountsManage.getInstance().getInterface(addressField.getText());

        // The password is set before the new-account parameters are set and the settings saved, so
        // it goes into the saved file.
        interf.setPassword(getPass());
        interf.setNewEmailParams();
        interf.saveToFile();
        rootFrame.createAccount(addressField.getText());


        AccountsManage.getInstance().setSelectedAccount(addressField.getText());


        // Registration is deferred to a later run of the FX thread, after the current click
        // handler and the account creation above have finished.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                pop3CheckSend.getInstance().addInterf(interf);
            }
        });
    }
}
