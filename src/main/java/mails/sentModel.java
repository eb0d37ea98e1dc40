package mails;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The Sent list's model, kept in mail order, newest first.
 */
public class sentModel {

    private ObservableList<mail> data = FXCollections.observableArrayList();

    public ObservableList<mail> getData() {
        return data;
    }

    public void addSent(mail m) {
        data.add(m);
        FXCollections.sort(data);
    }
}
