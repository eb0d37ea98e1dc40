/*
 * Shows discussClass items in a ListView whose cell factory draws each one through
 * customCellInterface. The text comes from getValueEx, and the text fill is black when isRead is
 * true and green otherwise.
 */
package discussions;

import d2e.customCellInterface;

import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * The list of discussions; an unread one is shown in green.
 */
public class discussesList extends ListView<discussClass> {

    public discussesList(ObservableList<discussClass> data) {
        super(data);
        setCellFactory(new Callback<ListView<discussClass>, ListCell<discussClass>>() {
            @Override
            public ListCell<discussClass> call(ListView<discussClass> list) {
                return new ListCell<discussClass>() {
                    @Override
                    protected void updateItem(discussClass item, boolean empty) {
                        super.updateItem(item, empty);
                        customCellInterface cell = item;
                        // Empty rows get a null item, so the text is cleared; because ListView
                        // reuses cells, the previous discussion's text would otherwise stay
                        // visible.
                        if (cell == null) {
                            setText(null);
                        } else {
                            setText(cell.getValueEx());
                            setStyle(cell.isRead() ? "-fx-text-fill: black" : "-fx-text-fill: green");
                        }
                    }
                };
            }
        });
    }
}
