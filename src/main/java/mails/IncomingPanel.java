/*
 * Shows an account's incoming mails as a list above a reading pane, with Reply, Create discussion
 * and Delete offered both as buttons and as a context menu. The list is bound to the
 * incomingModel's observable list, so mails added to the model appear without further calls.
 * Selecting a mail fills the header fields and shows the body. If the body is not yet loaded, it
 * is first fetched on a background thread. For an unread mail, selection also starts a timer that
 * marks it read. Display and model changes run on the JavaFX thread, and changed mails are saved
 * through DAOclass.
 */
package mails;

import d2e.Browser;
import d2e.FXOptionPane;
import d2e.timerTaskRead;

import data.DAOclass;

import discussions.newDiscussFrame;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;
import javafx.util.Callback;

import transport.pop3CheckSend;

import utils.mailUtils;

public class IncomingPanel extends BorderPane {

    private ListView<mail> il = null;
    private incomingModel nm = new incomingModel();
    private Browser browser = new Browser();
    private TextArea textArea = new TextArea();
    private BorderPane mailPanel = null;
    private Label subjectLabel = new Label("Subject:");
    private Label toLabel = new Label("To:");
    private Label fromLabel = new Label("From:");
    private Label subject = new Label();
    private TextField toField = new TextField();
    private TextField fromField = new TextField();
    /**
     * Holds at most one timer: each new selection of an unread mail cancels and clears the earlier
     * ones before adding its own.
     */
    private ArrayList<timerTaskRead> readTimer = new ArrayList<>();
    /**
     * Owner window for the dialogs and frames opened by the actions below.
     */
    private Window root = null;
    private ProgressIndicator progress = null;

    public incomingModel getModel() {
        return nm;
    }

    public IncomingPanel(Window owner) {
        this.root = owner;
        toField.setEditable(false);
        fromField.setEditable(false);
        fromField.setPrefColumnCount(30);
        GridPane fieldsPanel = new GridPane();
        fieldsPanel.setHgap(5);
        fieldsPanel.setVgap(5);
        fieldsPanel.setPadding(new Insets(5, 5, 5, 5));
        // Labels go in column 0 and their values in column 1, one header per row.
        fieldsPanel.add(subjectLabel, 0, 0);
        fieldsPanel.add(subject, 1, 0);
        fieldsPanel.add(toLabel, 0, 1);
        fieldsPanel.add(toField, 1, 1);
        fieldsPanel.add(fromLabel, 0, 2);
        fieldsPanel.add(fromField, 1, 2);
        progress = new ProgressIndicator();
        progress.setPrefSize(30, 30);
        textArea.setEditable(false);
        il = new ListView<mail>(nm.getData());
        // customListCell colours each row by the mail's read and selection flags.
        il.setCellFactory(new Callback<ListView<mail>, ListCell<mail>>() {
            @Override
            public ListCell<mail> call(ListView<mail> list) {
                return new customListCell();
            }
        });
        // The listener uses mailPanel, which is assigned further down; it only runs on a later
        // selection change, by which time the panel exists.
        il.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<mail>() {
            @Override
            public void changed(ObservableValue<? extends mail> observable, mail oldValue, mail newValue) {
                final mail m = il.getSelectionModel().getSelectedItem();
                if (m != null) {
                    // Null header fields are shown as empty text.
                    subject.setText(m.getSubject() == null ? "" : m.getSubject());
                    fromField.setText(m.getFrom() == null ? "" : m.getFrom());
                    toField.setText(m.getTo() == null ? "" : m.getTo());
                    if (m.isBodyReaded()) {
                        setMailText(m);
                    } else {
                        // The progress indicator stays in the reading pane until setMailText swaps
                        // in the body.
                        mailPanel.setCenter(progress);
                        // the body is fetched from the server away from the JavaFX thread, and
                        // stored on it
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                pop3CheckSend.getInstance().getBody(m);
                                // Called from this background thread; setMailText itself posts its
                                // UI changes to the JavaFX thread.
                                setMailText(m);
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The mail is then saved through the DAO on the JavaFX
                                        // thread.
                                        DAOclass.getInstance().StartUpdateCommitMail(m);
                                    }
                                });
                            }
                        }).start();
                    }
                    // Example: selecting unread mail A, then unread mail B before A's timer
                    // succeeds, cancels A's timer, so A stays unread and only B can be marked
                    // read. Selecting an already read mail starts no timer and leaves a running
                    // one alone.
                    if (!m.isMailRead()) {
                        for (timerTaskRead timer : readTimer) {
                            timer.cancel();
                        }
                        readTimer.clear();
                        // marks the mail as read after it has been shown for a while
                        timerTaskRead timer = new timerTaskRead();
                        timer.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                            @Override
                            public void handle(WorkerStateEvent t) {
                                m.setMailRead(true);
                                // Keeps the unread counter in step with the flag just set.
                                nm.decrementCounter();
                                DAOclass.getInstance().StartUpdateCommitMail(m);
                            }
                        });
                        timer.start();
                        readTimer.add(timer);
                    }
                }
            }
        });
        mailPanel = new BorderPane();
        mailPanel.setTop(fieldsPanel);
        mailPanel.setCenter(browser);
        BorderPane addPane = new BorderPane();
        FlowPane flow = new FlowPane(10, 0);
        flow.setPadding(new Insets(10));
        Button replyButton = new Button("Reply");
        replyButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                replyAction();
            }
        });
        flow.getChildren().add(replyButton);
        Button createButton = new Button("Create discussion");
        createButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                newDiscAction();
            }
        });
        flow.getChildren().add(createButton);
        Button deleteButton = new Button("Delete");
        flow.getChildren().add(deleteButton);
        deleteButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                deleteAction();
            }
        });
        addPane.setTop(flow);
        addPane.setCenter(il);
        // The context menu repeats the three buttons and calls the same action methods.
        ContextMenu contextMenu = new ContextMenu();
        MenuItem replyItem = new MenuItem("Reply");
        replyItem.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                replyAction();
            }
        });
        contextMenu.getItems().add(replyItem);
        MenuItem createDiscItem = new MenuItem("Create discussion");
        createDiscItem.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                newDiscAction();
            }
        });
        contextMenu.getItems().add(createDiscItem);
        MenuItem deleteItem = new MenuItem("Delete");
        deleteItem.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                deleteAction();
            }
        });
        contextMenu.getItems().add(deleteItem);
        il.setContextMenu(contextMenu);
        SplitPane splitVert = new SplitPane();
        splitVert.setOrientation(Orientation.VERTICAL);
        // List and buttons on top, reading pane below.
        splitVert.getItems().addAll(new Node[]{addPane, mailPanel});
        setCenter(splitVert);
    }

    /**
     * Opens a new mail window addressed to the selected mail's sender, with its subject copied
     * unchanged; with no selection nothing happens.
     */
    private void replyAction() {
        if (il.getSelectionModel().getSelectedIndex() != -1) {
            mail m = il.getSelectionModel().getSelectedItem();
            if (m != null) {
                newMailFrame mailFrame = new newMailFrame(root);
                mailFrame.setFieldTo(m.getFrom());
                mailFrame.setFieldSubjectText(m.getSubject());
            }
        }
    }

    /**
     * Asks for confirmation, then flags the selected mail as deleted and saves it; the mail leaves
     * the list only afterwards.
     */
    private void deleteAction() {
        if (il.getSelectionModel().getSelectedIndex() != -1) {
            FXOptionPane fo = new FXOptionPane(root, "Delete ?");
            if (fo.result) {
                il.getSelectionModel().getSelectedItem().setIsDeleted(true);
                DAOclass.getInstance().StartUpdateCommitMail(il.getSelectionModel().getSelectedItem());
                // Removal comes last because the two lines above read the selection, which moves
                // to another mail once this item is gone.
                il.getItems().remove(il.getSelectionModel().getSelectedIndex());
            }
        }
    }

    /**
     * Opens a new discussion window and adds each address parsed from the selected mail's sender
     * to its user list.
     */
    private void newDiscAction() {
        if (il.getSelectionModel().getSelectedIndex() != -1) {
            mail m = il.getSelectionModel().getSelectedItem();
            if (m != null) {
                newDiscussFrame newDisc = new newDiscussFrame(root);
                String[] listUsers = mailUtils.parseMailAdresses(m.getFrom());
                if (listUsers.length != 0) {
                    for (int i = 0; i < listUsers.length; i++) {
                        newDisc.getUsersList().getItems().add(listUsers[i]);
                    }
                }
            }
        }
    }

    /**
     * Chooses the viewer on the JavaFX thread, so callers on other threads can use it. Example: a
     * body type "text/html", or a body containing "<html", shows in the browser, while a plain
     * body goes to the text area. Only the spellings HTML and html are checked, so "Html" in both
     * type and body falls to plain text.
     */
    private void setMailText(final mail m) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (m.getBodyType().contains("HTML")
                        || m.getBodyType().contains("html")
                        || m.getBody().contains("<html")
                        || m.getBody().contains("<HTML")) {
                    mailPanel.setCenter(browser);
                    browser.setContent(m.getBody());
                } else {
                    mailPanel.setCenter(textArea);
                    textArea.setText(m.getBody());
                }
            }
        });
    }
}
