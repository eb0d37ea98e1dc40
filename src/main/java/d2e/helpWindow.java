/*
 * Opens a non-modal window holding a read-only, wrapping text area filled with resources/help.txt
 * decoded as UTF-8, sized 500 by 400. It brackets its life with the CustomStage hooks:
 * openedOperation runs just before show, and closingOperations runs on a close request. An
 * IOException while reading is printed and leaves the area empty.
 */
package d2e;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Help > Help Contents: the help text shipped in resources/help.txt.
 */
public class helpWindow extends CustomStage {

    public helpWindow(Window owner) {
        super(owner, ResourceBundle.getBundle("resources/strings").getString("help_title"), "helpwindow", null);
        setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                closingOperations();
            }
        });

        TextArea helpText = new TextArea();
        helpText.setEditable(false);
        helpText.setWrapText(true);
        // The try-with-resources closes the stream whether or not the read succeeds.
        try (InputStream is = getClass().getClassLoader().getResourceAsStream("resources/help.txt")) {
            helpText.setText(new String(is.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }

        Scene newScene = new Scene(helpText, 500, 400);
        newScene.getStylesheets().add("stylesheet.css");
        setScene(newScene);
        openedOperation();
        show();
    }
}
