package d2e;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Folder entry whose display text follows a bound counter; toString returns the cached showString,
 * not the name.
 */
public class folderItem
{
    //Свойство привязки
    public BooleanProperty count = new SimpleBooleanProperty(false);

    private String name, showString;

    public IntegerProperty counter = new SimpleIntegerProperty(0);

    //Добавить связывание с источником
    public void bindCount(IntegerProperty _counter)
    {
        // bind makes counter read-only from here on; calling bindCount again adds a second
        // listener. The listener comes first, so that binding to a nonzero count shows it.
        counter.addListener(new ChangeListener()
        {
            @Override
            public void changed(ObservableValue _value, Object old, Object current)
            {
                // Zero shows the bare name; a count of 3 shows "name [3]".
                if (counter.getValue() == 0)
                    showString = name;
                else
                    showString = name + " [" + counter.getValue() + "]";

                // Only the flip matters: it tells observers that showString changed, whatever the
                // new boolean is.
                count.setValue(!count.getValue());
            }
        });
        counter.bind(_counter);
    }

    public BooleanProperty getCountProperty(){ return count; }
    
    public folderItem(String name)
    {
        this.name = name;
        this.showString = name;
    }
    
    public String getName(){ return name; }    
    
    @Override
    public String toString(){ return showString; }
}
