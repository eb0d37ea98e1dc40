/*
 * Draws one mail in a list with its text. The border is red while the mail's isCellSelected flag
 * is true, and the text is green while its isRead flag is false. The cell listens to both
 * properties of the mail it shows, so the style follows later changes to them.
 */
package mails;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ListCell;

public class customListCell extends ListCell<mail> {

    // the border and the text colour are kept apart, since each setStyle replaces the whole style
    private String borderStyle = "", textStyle = "";

    private ChangeListener<Boolean> isReadChangeListener = new ChangeListener<Boolean>() {
        @Override
        public void changed(ObservableValue<? extends Boolean> value, Boolean old, Boolean current) {
            setStyle(current.booleanValue());
        }
    };
    private ChangeListener<Boolean> isCellSelectedListener = new ChangeListener<Boolean>() {
        @Override
        public void changed(ObservableValue<? extends Boolean> value, Boolean old, Boolean current) {
            setCellStyle(current.booleanValue());
        }
    };

    @Override
    protected void updateItem(mail item, boolean empty) {
        // Cells are reused, so the listeners are detached from the previous mail before
        // super.updateItem replaces it; otherwise a change to that mail would restyle a cell now
        // showing another.
        if (getItem() != null) {
            getItem().isRead.removeListener(isReadChangeListener);
            getItem().isCellSelected.removeListener(isCellSelectedListener);
        }
        super.updateItem(item, empty);
        if (item != null) {
            setText(item.toString());
            item.isRead.addListener(isReadChangeListener);
            item.isCellSelected.addListener(isCellSelectedListener);
            // Example: a selected unread mail gets "-fx-border-color: red;-fx-text-fill: green;".
            setCellStyle(item.isCellSelected.get());
            setStyle(item.isRead.get());
        } else {
            setText(null);
            setStyle("");
        }
    }

    private void setCellStyle(boolean isCell) {
        if (isCell) {
            borderStyle = "-fx-border-color: red;";
        } else {
            borderStyle = "-fx-border-color: white;";
        }
        setStyle(borderStyle + textStyle);
    }

    private void setStyle(boolean isRead) {
        if (isRead) {
            textStyle = "-fx-text-fill: black;";
        } else {
            textStyle = "-fx-text-fill: green;";
        }
        setStyle(borderStyle + textStyle);
    }
}
