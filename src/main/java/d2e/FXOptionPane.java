/*
 * Builds an application-modal Yes/No dialog over an owner window, with its title, buttons and
 * styling taken from the resources/strings bundle and stylesheet.css. The constructor blocks in
 * showAndWait until the dialog closes. The two button handlers share the result field: Yes sets it
 * to true before closing, while No or any other close leaves it false. Callers can therefore read
 * result right after construction.
 */
package d2e;

import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * Modal question with Yes and No. The constructor returns once it is answered; result is true only
 * when Yes was pressed.
 */
public class FXOptionPane extends CustomStage {

    /**
     * Written only by the Yes handler, so it stays false when the dialog is closed by No or by the
     * window's close box.
     */
    public boolean result = false;

    public FXOptionPane(Window owner, String question) {
        super(owner, ResourceBundle.getBundle("resources/strings").getString("option_pane_title"), "optionpane", null);
        setResizable(false);
        initOwner(owner);
        // Application modality blocks input to every other window of the program until an answer
        // is given, not just to the owner.
        initModality(Modality.APPLICATION_MODAL);

        BorderPane winPanel = new BorderPane();
        winPanel.setPadding(new Insets(15));
        winPanel.setCenter(new Label(question));

        Button yesButton = new Button(ResourceBundle.getBundle("resources/strings").getString("option_pane_yes"));
        yesButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                result = true;
                close();
            }
        });
        Button noButton = new Button(ResourceBundle.getBundle("resources/strings").getString("option_pane_no"));
        noButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                close();
            }
        });

        FlowPane buttons = new FlowPane(10, 0);
        buttons.setPadding(new Insets(15, 0, 0, 0));
        buttons.setAlignment(Pos.BASELINE_RIGHT);
        buttons.getChildren().addAll(yesButton, noButton);
        winPanel.setBottom(buttons);

        Scene newScene = new Scene(winPanel);
        newScene.getStylesheets().add("stylesheet.css");
        setScene(newScene);
        showAndWait();
    }
}
