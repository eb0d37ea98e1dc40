/*
 * Builds and shows a compose window with To and Subject fields, a body area and a Send button.
 * Pressing Send turns the form into a mail of type sentMail and hands it to pop3CheckSend. It then
 * adds the mail to the selected account's sent model, saves it in the database and hides the
 * window. The two public setters let callers prefill the fields after construction.
 */
package mails;

import d2e.AccountsManage;
import d2e.CustomStage;

import data.DAOclass;

import java.util.Date;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import logics.dispatcher;

import transport.pop3CheckSend;

public class newMailFrame extends CustomStage {
    private TextField fieldSubject = null;
    private TextField fieldTo = null;
    private TextArea ta = null;

    /**
     * The fields are created in the constructor, which also shows the window, so these setters
     * fill a form that is already visible.
     */
    public void setFieldSubjectText(String value) {
        fieldSubject.setText(value);
    }

    public void setFieldTo(String value) {
        fieldTo.setText(value);
    }

    public newMailFrame(Window p){
        super(p, "New mail message", "newmailframe", "g3016n.png");

        // MainPanel
        BorderPane mainPane = new BorderPane();
        mainPane.setPadding(new Insets(10));

        // Closing through the window controls runs closingOperations, while the Send path only
        // hides the window.
        setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                closingOperations();
            }
        });

        Label labelTo = new Label("To:");
        Label labelSubject = new Label("Subject:");
        fieldTo = new TextField();
        fieldTo.setPrefColumnCount(30);
        fieldSubject = new TextField();

        Button sendButton = new Button("Send");
        sendButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {
                // The work is queued with runLater, so it runs on the JavaFX thread after the
                // click handler returns. The hand-off to pop3CheckSend, the model update and the
                // database save all happen there.
                Platform.runLater(new Runnable() {
                    public void run() {
                        mail m = new mail();

                        m.setTo(fieldTo.getText());
                        // The selected account is used as both account name and sender, and it is
                        // read again below to pick the sent model.
                        m.setAccountName(AccountsManage.getInstance().getSelectedAccount());
                        m.setFrom(AccountsManage.getInstance().getSelectedAccount());
                        m.setSubject(fieldSubject.getText());
                        m.setBody(ta.getText());
                        m.setMailType(mail.sentMail);
                        // The timestamp is taken when the queued task runs. compareTo later uses
                        // it to place this mail at the top of a newest-first list.
                        m.setDate(new Date(System.currentTimeMillis()));
                        
                        pop3CheckSend.getInstance().addToSend(m);

                        // Добавляем к sentItems
                        sentModel sentModel = dispatcher.getInstance().getSentModel(
                                AccountsManage.getInstance().getSelectedAccount());
                        sentModel.addSent(m);

                        // Запись в базу данных
                        DAOclass.getInstance().StartSessionTrans();
                        // Start, save and commit-and-close run as one unit, so each Send opens and
                        // closes its own session.
                        DAOclass.getInstance().saveMail(m);
                        DAOclass.getInstance().CommitAndClose();
                        hide();
                    }
                });
            }
        });

        // 1-я панель.
        GridPane fieldsPanel = new GridPane ();
        // Two-column grid: labels in column 0 and text fields in column 1, with one row each for
        // To and Subject.
        fieldsPanel.setHgap(5);
        fieldsPanel.setVgap(5);
        fieldsPanel.setPadding(new Insets(5, 5, 5, 5));
        fieldsPanel.add(labelTo, 0, 0);
        fieldsPanel.add(fieldTo, 1, 0);
        fieldsPanel.add(labelSubject, 0, 1);
        fieldsPanel.add(fieldSubject, 1, 1);

        FlowPane fp = new FlowPane();
        fp.setPadding(new Insets(10));
        fp.setAlignment(Pos.BASELINE_RIGHT);
        mainPane.setTop(fieldsPanel);
        ta = new TextArea();
        mainPane.setCenter(ta);
        fp.getChildren().add(sendButton);
        mainPane.setBottom(fp);

        Scene newScene = new Scene(mainPane);
        newScene.getStylesheets().add("stylesheet.css");
        setScene(newScene);
        // openedOperation runs once the scene is set and before the window is shown.
        openedOperation();
        show();
    }

}
