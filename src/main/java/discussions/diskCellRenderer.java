/*
 * A tree cell for TreeMessage items that shows the message text and restyles itself whenever the
 * item's isRead or isCellSelected property changes. Unread items get green text and read ones
 * black; a selected cell gets a red border and any other cell a white one.
 */
package discussions;

import d2e.TreeMessage;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeCell;

public class diskCellRenderer extends TreeCell<TreeMessage>{

	// the border and the text colour are kept apart, since each setStyle replaces the whole style
	private String borderStyle = "", textStyle = "";

	@Override
	protected void updateItem(TreeMessage item, boolean empty) {
		// Cells are reused for other items, so the listeners come off the old item before
		// super.updateItem swaps it. Otherwise that item would keep restyling this cell.
		if (this.getItem() != null){
			this.getItem().isRead.removeListener(isReadChangeListener);
			this.getItem().isCellSelected.removeListener(isCellSelectedListener);
		}
		super.updateItem(item, empty);
		if (item != null){
			this.setText(item.toString());
			item.isRead.addListener(isReadChangeListener);
			item.isCellSelected.addListener(isCellSelectedListener);
			setCellStyle(item.isCellSelected.get());
			setStyle(item.isRead.get());
		} else {
			this.setText(null);
			this.setStyle("");
		}
	}
	private ChangeListener<Boolean> isReadChangeListener = new ChangeListener<Boolean>() {
		@Override
		public void changed(ObservableValue<? extends Boolean> value, Boolean old,
				Boolean current) {
			setStyle(current.booleanValue());
		}
	};
	private ChangeListener<Boolean> isCellSelectedListener = new ChangeListener<Boolean>() {
		@Override
		public void changed(ObservableValue<? extends Boolean> value, Boolean old,
				Boolean current) {
			setCellStyle(current);
		}
	};
	private void setCellStyle(boolean isCell){
		if (isCell)
			borderStyle = "-fx-border-color: red;";
		else 
			borderStyle = "-fx-border-color: white;";
		// Both parts are joined so that a border change keeps the current text colour, and the
		// other way round.
		this.setStyle(borderStyle + textStyle);
	}
	private void setStyle(boolean isRead){
		if (isRead) textStyle = "-fx-text-fill: black;";
		else textStyle = "-fx-text-fill: green;";
		this.setStyle(borderStyle + textStyle);
	}
}
