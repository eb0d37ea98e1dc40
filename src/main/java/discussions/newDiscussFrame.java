/*
 * A window for starting a new discussion from a theme, a first message and a recipient list. When
 * invite is pressed, StartDisc checks the fields and picks random ids. It builds a discussClass
 * with the selected account as coordinator and queues a create mail to every participant, the
 * sender included. It then adds the discussion to the account's list model from dispatcher and
 * closes the window. Add and Remove edit only the ListView and switch the invite and remove
 * buttons on or off.
 */
package discussions;

import d2e.AccountsManage;
import d2e.Constants;
import d2e.CustomStage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import logics.dispatcher;
import logics.protocols;

import mails.mail;

import transport.pop3CheckSend;

public class newDiscussFrame extends CustomStage {
	private TextField themeField = null;
	private TextField usersField = null;
	private ListView<String> usersList = null;
	private Button remButton = null;
	private Button addingButton = null;
	private Button inviteButton = null;
	private TextArea messArea = null;
	private Label statuslabel = null;

	/**
	 * Returns the live ListView, so callers see and change the same items the window shows.
	 */
	public ListView<String> getUsersList() {
		return usersList;
	}

	public newDiscussFrame(Window owner) {
		super(owner,ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_new"),"newdiscuss","g3016n.png");
		setResizable(false);
		// Closing by the window frame also runs closingOperations, as closeWindow does.
		setOnCloseRequest(new EventHandler<WindowEvent>() {
			
			@Override
			public void handle(WindowEvent me) {
				closingOperations();
			}
		});
		
		
		BorderPane winPanel = new BorderPane();
		winPanel.setPadding(new Insets(10, 10, 10, 10));
		GridPane fieldsPanel = new GridPane();
		fieldsPanel.setHgap(10.0);
		fieldsPanel.setVgap(10.0);
		fieldsPanel.setPadding(new Insets(5,5,5,5));
		winPanel.setCenter(fieldsPanel);
		
		Label labelTheme = new Label(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_theme"));
		themeField = new TextField("");
		Label labelMessage = new Label(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_message"));
		messArea = new TextArea();
	    Label labelRecipients = new Label(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_recipients"));
	    usersField = new TextField();
	    usersField.setEditable(true);
	    BorderPane bp = new BorderPane();
	    bp.setCenter(usersField);
	    inviteButton = new Button(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_invitation"));
		usersList = new ListView<String>();
		usersList.setPrefHeight(160);
		
		addingButton = new Button(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_add"));
		remButton = new Button(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_remove"));
		// Stays disabled until the selection listener below sees a row selected.
		remButton.setDisable(true);
		remButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			
			@Override
			public void handle(MouseEvent me) {
				   if (usersList.getSelectionModel().getSelectedIndex()!=-1 && !remButton.isDisabled()) usersList.getItems().remove(usersList.getSelectionModel().getSelectedIndex());
				   // Removing the last recipient disables invite; addNewItem enables it again.
				   if (usersList.getItems().size()==0) inviteButton.setDisable(true);
			}
		});
	    addingButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			
			@Override
			public void handle(MouseEvent me) {
				addNewItem();			
			}
		});
		usersList.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener() {

		        @Override
		        public void changed(ObservableValue anObs, Object oldVal, Object newVal) {
		        	// Remove is enabled only while the list is non-empty and a row is selected.
		        	if(usersList.getItems().size()!=0 && !usersList.getSelectionModel().isEmpty())
		        		              remButton.setDisable(false);
		        	else remButton.setDisable(true);
		        }
		    });
		
		fieldsPanel.add(labelTheme, 0, 0);
		labelTheme.setAlignment(Pos.BASELINE_RIGHT);
		fieldsPanel.add(themeField,1, 0,2,1);
		fieldsPanel.add(labelMessage, 0, 1);
		labelMessage.setAlignment(Pos.BASELINE_RIGHT);
		fieldsPanel.add(messArea,1, 1,2,1);
		fieldsPanel.add(labelRecipients, 0, 2);
		labelRecipients.setAlignment(Pos.BASELINE_RIGHT);
		fieldsPanel.add(bp,1, 2);
		fieldsPanel.add(addingButton,2,2);
		fieldsPanel.add(usersList,1,3);
		fieldsPanel.add(remButton,2,3);
		inviteButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			
			@Override
			public void handle(MouseEvent e) {
				// StartDisc closes the window once the discussion has started.
				if(!inviteButton.isDisable()){
					StartDisc();
				}
			}
			
		});
		

		FlowPane status = new FlowPane();
		status.setAlignment(Pos.BASELINE_RIGHT);
		status.setPadding(new Insets(5));
		statuslabel = new Label("");
		status.getChildren().addAll(statuslabel, inviteButton);
		winPanel.setBottom(status);
		openedOperation();
		
		
		Scene newScene = new Scene(winPanel);
		newScene.getStylesheets().add("stylesheet.css");
		setScene(newScene);
		show();
	}
	/**
	 * Skips empty input and names already listed, ignoring case. res is also set when any existing
	 * entry equals the selected account ignoring case. A successful add always enables invite.
	 */
	private void addNewItem()
	{
		boolean res=false;
		if(usersField.getText().length()!=0)
		{
			for(int i=0;i<usersList.getItems().size();i++)
			{
				if(usersList.getItems().get(i).compareToIgnoreCase(usersField.getText())==0)
					res = true;
				if(usersList.getItems().get(i).compareToIgnoreCase(AccountsManage.getInstance().getSelectedAccount())==0)
					res = true;
			}
			if(!res)
			{
				usersList.getItems().add(usersField.getText());
				if(usersList.getItems().size()!=0)
					inviteButton.setDisable(false);
			}
		}
	}

	private void StartDisc(){
		
		// Both theme and message are required. If either is empty, only a status text is shown and
		// nothing is sent.
		if(themeField.getText().length()==0 || messArea.getText().length()==0){
            statuslabel.setText(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_enter_theme"));
			return;
		}
		Random random = new Random();
		// num becomes the discussion id and fmessID the id of the first message; both go into the
		// discussClass and every create mail.
		int num = Math.abs(random.nextInt());
		int fmessID = Math.abs(random.nextInt());
		// The sender goes first in the list, so it receives its own create mail and appears in the
		// recipient string.
		ArrayList<String> list = new ArrayList<String>();// owner
		list.add(AccountsManage.getInstance().getSelectedAccount());
		for(int i=0;i<usersList.getItems().size();i++)
		{
			list.add(usersList.getItems().get(i));	
		}
		// '#' in the theme and the message is turned into a space because '#' separates the fields
		// of the mail body.
		discussClass dis = new discussClass(num,themeField.getText().replace("#", " "),fmessID,fmessID,protocols.getAllRecipients(list)+"##"+messArea.getText().replace("#", " "),new Date(System.currentTimeMillis()),AccountsManage.getInstance().getSelectedAccount());
		dis.setbCoordinator(true);
		// One create mail per participant, with the body
		// header#create#id#theme#messID##recipients##message.
		for(int i=0;i<list.size();i++)
		{
			mail m = new mail();
			m.setFrom(AccountsManage.getInstance().getSelectedAccount());
			m.setTo(list.get(i));
			m.setSubject(Constants.discussionSubject);
//create,id,name,messid(parent),recs##body
			m.setBody(Constants.headerString+"#"+Constants.createCommand+"#"+num+"#"+themeField.getText().replace("#", " ")+"#"+fmessID+"##"+protocols.getAllRecipients(list)+"##"+messArea.getText().replace("#", " "));
			pop3CheckSend.getInstance().addToSend(m);
		}
		
		discussesListModel disModel = dispatcher.getInstance().
			getDiscListModel(AccountsManage.getInstance().getSelectedAccount());
		// When dispatcher has no list model for the account, the discussion is not added locally,
		// but its mails are already queued.
		if (disModel != null){
			disModel.add(dis); 
		}
		closeWindow();
	}
	private void closeWindow(){
		closingOperations();
		close();
	}
	private void saveModel(){
		File f = new File(Constants.getComboUsersModelPath());
		if (f.exists())
			f.delete();
		try {
			ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(Constants.getComboUsersModelPath()));
	
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private boolean restoreModel(){
		return false;
	}
}
