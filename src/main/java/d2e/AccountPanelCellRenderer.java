/*
 * Draws one folder entry and redraws its text whenever the entry's count changes, by moving a
 * single change listener from the old item to the new one as the list reuses the cell.
 */
package d2e;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ListCell;

public class AccountPanelCellRenderer extends ListCell<folderItem> {
  private ChangeListener<Boolean> isReadChangeListener = new ChangeListener<Boolean>() {
       @Override 
       public void changed(ObservableValue<? extends Boolean> value, Boolean old, Boolean current) {
           setText(getItem().toString());
       }
  };
  
   @Override
   protected void updateItem(folderItem item, boolean empty) {
       // Detaches from the previous item before super.updateItem replaces it, so a reused cell
       // stops updating for an item it no longer shows.
       if (getItem()!=null)
           getItem().count.removeListener(isReadChangeListener);

       super.updateItem(item, empty);

       if (item!=null) {
           item.count.addListener(isReadChangeListener);
           setText(item.toString());
       }
   }
}
