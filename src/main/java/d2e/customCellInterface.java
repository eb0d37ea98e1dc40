package d2e;

import javafx.scene.paint.Color;

/**
 * What a list cell reads from the item it shows: its text, its colour and whether it is read.
 */
public interface customCellInterface {

    String getValueEx();

    Color getColor();

    boolean isRead();
}
