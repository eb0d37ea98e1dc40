package mails;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ListCell;

public class customListCell extends ListCell<mail> {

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
        if (getItem() != null) {
            ((mail) getItem()).isRead.removeListener(isReadChangeListener);
            ((mail) getItem()).isCellSelected.removeListener(isCellSelectedListener);
        }
        super.updateItem(item, empty);
        if (item != null) {
            setText(item.toString());
            item.isRead.addListener(isReadChangeListener);
            item.isCellSelected.addListener(isCellSelectedListener);
            setCellStyle(item.isCellSelected.get());
            setStyle(item.isRead.get());
        } else {
            setText(null);
        }
    }

    private void setCellStyle(boolean isCell) {
        if (isCell) {
            setStyle("-fx-border-color: red");
        } else {
            setStyle("-fx-border-color: white");
        }
    }

    private void setStyle(boolean isRead) {
        if (isRead) {
            setStyle("-fx-text-fill: black");
        } else {
            setStyle("-fx-text-fill: green");
        }
    }
}
