/*
 * Holds an account's incoming mails in an observable list, kept sorted, together with an
 * observable count of unread mails that addIncoming, decrementCounter and setAllRead keep in step
 * with the mails' read flags.
 */
package mails;

import data.DAOclass;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class incomingModel {

    private ObservableList<mail> data = FXCollections.observableArrayList();
    private IntegerProperty unreadCounter = new SimpleIntegerProperty(0);

    public IntegerProperty getUnreadCounterProperty() {
        return unreadCounter;
    }

    public void incrementCounter() {
        unreadCounter.set(unreadCounter.getValue() + 1);
    }

    public void decrementCounter() {
        unreadCounter.set(unreadCounter.getValue() - 1);
    }

    public void resetCounter() {
        unreadCounter.setValue(0);
    }

    public ObservableList<mail> getData() {
        return data;
    }

    public void setData(ObservableList<mail> data) {
        this.data = data;
    }

    /**
     * Counts the mail if it is unread and syncs its observable isRead property to the read flag.
     * It then re-sorts the whole list by the mail's own ordering, so the new mail may land
     * anywhere.
     */
    public void addIncoming(mail m) {
        if (!m.isMailRead()) {
            incrementCounter();
        }
        m.isRead.setValue(m.isMailRead());
        data.add(m);
        FXCollections.sort(data);
    }

    public int getSize() {
        return data.size();
    }

    public Object getElementAt(int index) {
        return data.get(index);
    }

    /**
     * Linear scan comparing each mail's UID with key.
     */
    public boolean isMessExist(String key) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getUid().compareTo(key) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * All updates share one DAO session and transaction, committed once; the counter is then reset
     * to zero.
     */
    public void setAllRead() {
        DAOclass.getInstance().StartSessionTrans();
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setMailRead(true);
            DAOclass.getInstance().updateMail(data.get(i));
        }
        DAOclass.getInstance().CommitAndClose();
        resetCounter();
    }
}
