/*
 * A window that shows a discussion's theme and participants and, for an admin, lets the
 * participant list be edited and sent out. The constructor builds and shows the form; setInfo then
 * fills it from a discussClass and keeps that object in cl. Add and Remove change only the
 * on-screen list. Refresh hands that list to UpdateRecs, which writes it back into the
 * discussion's recipients, queues mails through pop3CheckSend and closes the window. Cancel closes
 * without touching the discussion.
 */
package discussions;

import d2e.AccountsManage;
import d2e.Constants;
import d2e.CustomStage;
import d2e.TreeMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

import logics.protocols;

import mails.mail;

import org.apache.commons.collections.CollectionUtils;

import transport.pop3CheckSend;

public class discussingInfo extends CustomStage{
	private TextField themeField = null;
	private TextField usersField = null;
	private ListView<String> usersArea = new ListView<String>();
	private Button remButton = null;
	private Button addingButton = null;
	private Label newParticipant = null;
	private TextArea messArea = null;
	/**
	 * Set only by setInfo; UpdateRecs reads it, so setInfo must run before Refresh can be pressed.
	 */
	private discussClass cl;
	private Button refreshButton;
	/**
	 * Call this only after the constructor, because it fills fields created there. The selected
	 * account is left out of the shown list; the discussion's own list stays as it is.
	 */
	public void setInfo(discussClass d)
	{
		cl = d;
		themeField.setText(d.getName());
		usersArea.getItems().addAll(removeOwner(new ArrayList<String>(d.getRecs())));
	}
	/**
	 * Removes only the first entry equal to the selected account (case-sensitive compareTo) and
	 * returns the same list object. Later duplicates stay, so [me, a, me] becomes [a, me].
	 */
	private ArrayList<String> removeOwner(ArrayList<String> list)
	{
		for(int i=0;i<list.size();i++)
		{
			if(list.get(i).compareTo(AccountsManage.getInstance().getSelectedAccount())==0)
			{
				list.remove(i);
				break;
			}
		}
		return list;
	}
	public discussingInfo(Window owner,boolean isAdmin)
	{
		super(owner,ResourceBundle.getBundle("resources/strings").getString("discussing_info_info"),"aboutdiscuss","g3016n.png");
		setResizable(false);
		BorderPane winPanel = new BorderPane();
		GridPane fieldsPanel = new GridPane();
		fieldsPanel.setHgap(5.0);
		fieldsPanel.setVgap(5.0);
		fieldsPanel.setPadding(new Insets(5,5,5,5));
		winPanel.setCenter(fieldsPanel);
		Label themeLabel = new Label(ResourceBundle.getBundle("resources/strings").getString("discussing_info_theme"));
		themeField = new TextField();
		themeField.setEditable(false);
		Label partisLabel = new Label(ResourceBundle.getBundle("resources/strings").getString("discussing_info_participants"));
		newParticipant = new Label("New participant:");
		usersField = new TextField();
		addingButton = new Button("Add");
		addingButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent arg0) {
				addNewItem();			
			}
		});
		refreshButton = new Button(ResourceBundle.getBundle("resources/strings").getString("discussing_info_refresh"));
		remButton = new Button(ResourceBundle.getBundle("resources/strings").getString("discussing_info_remove"));
		remButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent e) {
                    // Index -1 means no row is selected, so nothing is removed.
                    if (usersArea.getSelectionModel().getSelectedIndex()!=-1) {
                	if (!remButton.isDisable())  usersArea.getItems().remove(usersArea.getSelectionModel().getSelectedIndex());
                    }
            }
    });
		fieldsPanel.add(themeLabel, 0, 0);
		fieldsPanel.add(themeField,1, 0);
		fieldsPanel.add(newParticipant, 0, 1);
		
		fieldsPanel.add(usersField,1, 1);
		fieldsPanel.add(addingButton,2, 1);
		
		
		fieldsPanel.add(partisLabel, 0, 2);
		fieldsPanel.add(usersArea,1, 2);
		fieldsPanel.add(remButton,2,2);
		fieldsPanel.add(refreshButton,1,3);
		refreshButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent me) {
				UpdateRecs();
			}
		});
		// Non-admins get a read-only view: the add row, Remove and Refresh are hidden, while
		// theme, list and Cancel stay.
		if (!isAdmin){
			newParticipant.setVisible(false);
			usersField.setVisible(false);
			addingButton.setVisible(false);
			remButton.setVisible(false);
			refreshButton.setVisible(false);
		}
		
		Button cancelButton = new Button(ResourceBundle.getBundle("resources/strings").getString("discussing_info_cancel"));
		cancelButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent me) {
				closeWindow();
			}
		});
		fieldsPanel.add(cancelButton, 2, 3);
		// Paired with closingOperations, which closeWindow runs before closing.
		openedOperation();
		 Scene newScene = new Scene(winPanel);
		 newScene.getStylesheets().add("stylesheet.css");
		 setScene(newScene);
		 show();
	}
	/**
	 * The discussion's recipient list is rewritten in place from the shown list, and then the
	 * added names are worked out. The disjunction holds names found in only one of the two lists.
	 * Intersecting it with the new list keeps only the added names. Example: old [me, a, b] and
	 * shown [a, c] give disjunction [me, b, c] and added [c]. The owner drops out at the
	 * intersection because it is never in the shown list.
	 */
	private void UpdateRecs()
	{
		// The copy has to be taken first, since getRecs is cleared and refilled in place just
		// below.
		ArrayList<String> oldList = new ArrayList<String>(cl.getRecs());
		cl.getRecs().clear();
		for(int i=0;i<usersArea.getItems().size();i++)
		{
			cl.getRecs().add(usersArea.getItems().get(i));
		}
		ArrayList<String> temp = new ArrayList<String>(cl.getRecs());
		
		ArrayList<String> newList = new ArrayList<String>(CollectionUtils.disjunction(oldList, temp));
		ArrayList<String> intersectionList = new ArrayList<String>(CollectionUtils.intersection(newList, temp));
		// The selected account is appended after the diff. It stays a participant and gets the
		// update mail but never counts as added.
		temp.add(AccountsManage.getInstance().getSelectedAccount());
		cl.getRecs().add(AccountsManage.getInstance().getSelectedAccount());
		// Each participant gets an update mail, the selected account included. The recipient part
		// of each mail is built by protocols.getRecipients from temp and that mail's addressee.
		for(int i=0;i<temp.size();i++)
		{
			mail m = new mail();
			m.setFrom(AccountsManage.getInstance().getSelectedAccount());
			m.setTo(temp.get(i));
			m.setSubject(Constants.discussionSubject);
			//we have body d2e, cmd, id, rec
			m.setBody(Constants.headerString+"#"+Constants.updateCommand+"#"+cl.getId()+"##"+protocols.getRecipients(temp, temp.get(i)));
			pop3CheckSend.getInstance().addToSend(m);
		}
		// Create mails go out only when at least one name was added, and only to the added names.
		if(intersectionList.size()!=0)
		{
			Iterator<String> it = intersectionList.iterator();
			while(it.hasNext()){
				String string = it.next();// inform about new
				mail m = new mail();
				m.setFrom(AccountsManage.getInstance().getSelectedAccount());
				m.setTo(string);
				m.setSubject(Constants.discussionSubject);
				
				// If only one message exists, the create mail carries just the root body.
				// Otherwise every other message from getAllMessages is appended after the root
				// body.
				if(!isHaveMessages(cl))
				{
					//first message only, parent message.
//create,id,name,messid(parent),recs##body
					m.setBody(Constants.headerString+"#"+Constants.createCommand+"#"+cl.getId()+"#"+themeField.getText()+"#"+cl.getModel().getRoot().getValue().getMessID()+"##"+protocols.getAllRecipients(temp)+"##"+cl.getModel().getRoot().getValue().getBody());
				}
				else{
					m.setBody(Constants.headerString+"#"+Constants.createCommand+"#"+cl.getId()+"#"+themeField.getText()+"#"+cl.getModel().getRoot().getValue().getMessID()+"##"+protocols.getAllRecipients(temp)+"##"+cl.getModel().getRoot().getValue().getBody()+getAllMessages(cl));
					//we have messages, send all messages!
				}
				pop3CheckSend.getInstance().addToSend(m);
				
			}
		}
		closeWindow();
	}
	/**
	 * True when the message map holds more than one entry.
	 */
	private boolean isHaveMessages(discussClass dd)
	{
		return dd.getModel().getMess_set().values().size()>1;
	}
	/**
	 * Builds the tail of a create mail. It collects every TreeItem value in the message map except
	 * the one whose id equals the root's, sorts them by TreeMessage's natural order and writes
	 * each as ##messID#replyID#from#time#body. Values that are not TreeItems are skipped. It
	 * returns an empty string when nothing remains.
	 */
	private String getAllMessages(discussClass dd)
	{
		ArrayList<TreeMessage> sortedArray = new ArrayList<TreeMessage>();
		Collection coll = dd.getModel().getMess_set().values();
		Iterator it = coll.iterator();
		while(it.hasNext())
		{
			Object object = it.next();
			
			if(!(object instanceof TreeItem))
				continue;
			TreeItem item = (TreeItem)object;
			TreeMessage treeMess = (TreeMessage) item.getValue();
			if(treeMess.getMessID()==dd.getModel().getRoot().getValue().getMessID())
				continue;// skip msg
			sortedArray.add(treeMess);
		}
		Collections.sort(sortedArray);
		String ret = "";
		for(int i=0;i<sortedArray.size();i++)
		{
			TreeMessage object = sortedArray.get(i);
			ret+="##"+object.getMessID()+"#"+object.getReplyID()+"#"+object.getFrom()+"#"+object.getTime()+"#"+object.getBody();
		}
		return ret;
	}
	private void closeWindow()
	{
		closingOperations();
		this.close();
	}
	/**
	 * The typed name is added only when it is non-empty and no entry equals it ignoring case. res
	 * also becomes true when any existing entry equals the selected account ignoring case.
	 * Example: with [Bob] shown, typing "bob" adds nothing.
	 */
	private void addNewItem()
	{
		boolean res=false;
		if(usersField.getText().length()!=0)
		{
			for(int i=0;i<usersArea.getItems().size();i++)
			{
				if(usersArea.getItems().get(i).compareToIgnoreCase(usersField.getText())==0)
					res = true;
				if(usersArea.getItems().get(i).compareToIgnoreCase(AccountsManage.getInstance().getSelectedAccount())==0)
					res = true;
			}
			if(!res)
			{
				usersArea.getItems().add(usersField.getText());
			}
		}
	}
}
