/*
 * Keeps an observable list of discussions that is re-sorted after every add and remove, so it
 * stays newest first through discussClass.compareTo. It also keeps an unread counter property.
 */
package discussions;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class discussesListModel {
	
	private ObservableList<discussClass> data=FXCollections.observableArrayList();
	/**
	 * The counter is not clamped, so decrementing at zero makes it negative.
	 */
	private IntegerProperty unreadCounter=new SimpleIntegerProperty(0);

	public IntegerProperty getUnreadCounterProperty() {
		   return unreadCounter;	
		   }

	public void incrementCounter(){
		unreadCounter.set(unreadCounter.getValue()+1);
	}
	
	
	public void decrementCounter(){
		unreadCounter.set(unreadCounter.getValue()-1);
	}
	
	
	public void resetCounter(){
		unreadCounter.setValue(0);
	}
	
	public ObservableList<discussClass> getData() {
		return data;
	}

	public void setData(ObservableList<discussClass> data) {
		this.data = data;
	}

	
 public void refresh(){
	 
 }	
	
	
 public void add(discussClass m){
	 data.add(m);
	 // Re-sorting after each insert keeps the newest discussion first for any list view bound to
	 // this data.
	 FXCollections.sort(data);
 }
 
 
 public void remove(discussClass m){
	 data.remove(m);
	 FXCollections.sort(data);
 }
 
 
 public int getSize(){
	 return data.size();
 }
 
 public Object getElementAt(int index){
	 return data.get(index);
 }
	
	
}
