/*
 * Shows an account's sent mails as a list above a reading pane, with a Delete button. The list is
 * bound to the sentModel's observable list. Selecting a mail fills the subject, from and to fields
 * and puts its body, always as plain text, in the reading pane. Unlike the incoming view, it has
 * no body fetch, read timer or context menu.
 */
package mails;

import d2e.Browser;
import d2e.FXOptionPane;

import data.DAOclass;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

public class SentPanel extends BorderPane {

    private ListView<mail> il = null;
    private sentModel nm = new sentModel();
    private Browser browser = new Browser();
    private TextArea textArea = new TextArea();
    private BorderPane mailPanel = null;
    private Label subjectLabel = new Label("Subject:");
    private Label toLabel = new Label("To:");
    private Label fromLabel = new Label("From:");
    private Label subject = new Label();
    private TextField toField = new TextField();
    private TextField fromField = new TextField();
    private Window root = null;

    public sentModel getModel() {
        return nm;
    }

    public SentPanel(Window owner) {
        this.root = owner;
        toField.setEditable(false);
        fromField.setEditable(false);
        fromField.setPrefColumnCount(30);
        GridPane fieldsPanel = new GridPane();
        fieldsPanel.setHgap(5);
        fieldsPanel.setVgap(5);
        fieldsPanel.setPadding(new Insets(5, 5, 5, 5));
        fieldsPanel.add(subjectLabel, 0, 0);
        fieldsPanel.add(subject, 1, 0);
        fieldsPanel.add(toLabel, 0, 1);
        fieldsPanel.add(toField, 1, 1);
        fieldsPanel.add(fromLabel, 0, 2);
        fieldsPanel.add(fromField, 1, 2);
        // Rows use the default cell, without the read or selection colouring of the incoming list.
        il = new ListView<mail>(nm.getData());
        il.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<mail>() {
            @Override
            public void changed(ObservableValue<? extends mail> observable, mail oldValue, mail newValue) {
                mail m = il.getSelectionModel().getSelectedItem();
                if (m != null) {
                    // Null header fields are shown as empty text.
                    subject.setText(m.getSubject() == null ? "" : m.getSubject());
                    fromField.setText(m.getFrom() == null ? "" : m.getFrom());
                    toField.setText(m.getTo() == null ? "" : m.getTo());
                    setMailText(m);
                }
            }
        });
        mailPanel = new BorderPane();
        mailPanel.setTop(fieldsPanel);
        // The browser is only the initial centre: the first selection replaces it with the text
        // area, and nothing here puts it back.
        mailPanel.setCenter(browser);
        BorderPane addPane = new BorderPane();
        FlowPane flow = new FlowPane(10, 0);
        flow.setPadding(new Insets(10));
        Button deleteButton = new Button("Delete");
        flow.getChildren().add(deleteButton);
        deleteButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // The dialog is shown before the selection is checked, so confirming with nothing
                // selected changes nothing.
                FXOptionPane fo = new FXOptionPane(root, "Delete ?");
                if (fo.result) {
                    if (il.getSelectionModel().getSelectedIndex() != -1) {
                        // The mail is flagged and saved before it leaves the list, since both
                        // steps read the current selection, which changes once the item is
                        // removed.
                        il.getSelectionModel().getSelectedItem().setIsDeleted(true);
                        DAOclass.getInstance().StartUpdateCommitMail(il.getSelectionModel().getSelectedItem());
                        il.getItems().remove(il.getSelectionModel().getSelectedIndex());
                    }
                }
            }
        });
        addPane.setTop(flow);
        addPane.setCenter(il);
        SplitPane splitVert = new SplitPane();
        splitVert.setOrientation(Orientation.VERTICAL);
        // Buttons and list on top, reading pane below.
        splitVert.getItems().addAll(new Node[]{addPane, mailPanel});
        setCenter(splitVert);
    }

    /**
     * Posts to the JavaFX thread and shows the body in the text area whatever its type, so an HTML
     * body appears as its markup.
     */
    private void setMailText(final mail m) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                mailPanel.setCenter(textArea);
                textArea.setText(m.getBody());
            }
        });
    }
}
