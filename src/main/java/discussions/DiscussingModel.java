/*
 * Holds one discussion's reply tree together with an index from message id to tree item, so a
 * message can be found or answered by id. The root message is indexed when the model is created.
 * Replies are attached under their parent found through the index. setAllRead marks every indexed
 * message read and updates the stored mails in one transaction.
 */
package discussions;

import d2e.TreeMessage;

import data.DAOclass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import javafx.scene.control.TreeItem;

import mails.mail;

public class DiscussingModel {

/**
 * Keys are message ids as decimal strings. The TreeMap therefore orders them as text ("10" before
 * "9"), not as numbers.
 */
private TreeMap<String,TreeItem<TreeMessage>> mess_set=new TreeMap<String,TreeItem<TreeMessage>>();

private TreeItem<TreeMessage> root=null;

/**
 * The root is indexed under its own id, so replies to the first message can find their parent.
 */
public DiscussingModel(TreeItem<TreeMessage> s){
	root=s;
	mess_set.put(String.valueOf(s.getValue().getMessID()), s);
}

public TreeItem<TreeMessage> getRoot() {
	return root;
}

public TreeMap<String, TreeItem<TreeMessage>> getMess_set() {
	return mess_set;
}


public void setMess_set(TreeMap<String, TreeItem<TreeMessage>> mess_set) {
	this.mess_set = mess_set;
}


public boolean isMessageExist(int id){
	
	return mess_set.containsKey(Integer.toString(id));
}


public TreeItem<TreeMessage> getMessageByID(int id){
	 if(isMessageExist(id)) return mess_set.get(Integer.toString(id));  else return null;
}


/**
 * A message is attached only if its reply id is already indexed. Otherwise it is silently dropped
 * from both the tree and the index. Re-adding an existing id overwrites its index entry.
 */
public void addMessage(TreeItem<TreeMessage> m){
	  if(mess_set.containsKey(Integer.toString(m.getValue().getReplyID()))){
	     TreeItem<TreeMessage> found=mess_set.get(Integer.toString(m.getValue().getReplyID()));
	     found.getChildren().add(m);	
	     mess_set.put(Integer.toString(m.getValue().getMessID()), m);
         }
}


/**
 * Works on a copy of the indexed values and clears both the border flag and the selection
 * highlight on each.
 */
public void removeAllBorders(){
	ArrayList<TreeItem<TreeMessage>> items=new ArrayList<TreeItem<TreeMessage>>(mess_set.values());
	for (TreeItem<TreeMessage> treeMessage : items) {
		treeMessage.getValue().setSetBorder(false);
		       treeMessage.getValue().isCellSelected.setValue(false);
		   	
	}
}

public boolean isAllRead(){
	return true;
}

/**
 * All updates share one session and transaction opened here and committed and closed at the end.
 * Items without a mail are marked read only in memory.
 */
public void setAllRead(){
	Collection<TreeItem<TreeMessage>> values=mess_set.values();
	
	DAOclass.getInstance().StartSessionTrans();
	
	for (TreeItem<TreeMessage> treeItem : values) {
		  TreeMessage tm=treeItem.getValue();
		  mail mm=tm.getMail();
		  tm.setHasRead(true);
		  if(mm!=null){
		  mm.setMailRead(true);
		  DAOclass.getInstance().updateMail(mm);
		  }
		  
	}
	DAOclass.getInstance().CommitAndClose();
}

}
