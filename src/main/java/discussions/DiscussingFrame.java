/*
 * A JavaFX window that shows one discussion as a tree of messages, with a read-only area for the
 * selected message's body and an editable area with a send button for replies. Clicking in the
 * tree or releasing a key there shows the body and highlights the message it answers. For an
 * unread message it also starts a timer that marks it read and stores that through DAOclass. The
 * selection is also remembered as the reply target. Sending adds the reply to the shared model at
 * once and queues one '#'-delimited mail per discussion recipient for the transport.
 */
package discussions;

import d2e.AccountsManage;
import d2e.Constants;
import d2e.CustomStage;
import d2e.TreeMessage;
import d2e.timerTaskRead;

import data.DAOclass;

import java.util.ArrayList;
import java.util.Random;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import mails.mail;

import transport.pop3CheckSend;

public class DiscussingFrame extends CustomStage {

	private String discussNumber="";
	
	
	private TreeView<TreeMessage> tree=null;
	
	
	private discussClass discClass=null;
	
	
	private TextArea messArea=new TextArea();
	private TextArea ansArea=new TextArea();
	
	
	/**
	 * Sender of the last selected message. It is taken from the same item as currentMessId.
	 */
	private String currentTo="";
	/**
	 * Id of the message a reply will answer. 0 means nothing has been selected yet, and
	 * sendMessage then does nothing.
	 */
	private int currentMessId=0;
	
	
	/**
	 * Pending read timers. setMessText cancels and clears them before adding a new one, so at most
	 * one is left running.
	 */
	private ArrayList<timerTaskRead> readTimer = new ArrayList<timerTaskRead>();
	
	
	
	private Button sendButton=null;
	
	
	
	private Window root=null;
	
	
	public String getNumber() {
		return discussNumber;
	}


	public void setNumber(String number) {
		this.discussNumber = number;
	}

	public void setTitleName(String name){
		
		this.setTitle(name);
		
	}
	
	
	/**
	 * The tree is built on the discussion model's root item before the layout is assembled. The
	 * window is shown before the close handler is attached.
	 */
	public DiscussingFrame(Window root,discussClass disc,String name){
		super(root,name,"discframe","g3016n.png");
		this.root=root;
		this.initOwner(this.root);
		this.discClass=disc;
		
		messArea.setEditable(false);
		messArea.setPrefRowCount(5);
	
		ansArea.setEditable(true);
		ansArea.setPrefRowCount(5);
		
		
		// The tree uses the model's own root item, so replies attached through
		// DiscussingModel.addMessage appear in the tree without any refresh.
		tree=new TreeView<TreeMessage>(discClass.getModel().getRoot());
		tree.setCellFactory( new Callback<TreeView<TreeMessage>, TreeCell<TreeMessage>>(){
			
		    @Override 
		    public TreeCell<TreeMessage> call(TreeView<TreeMessage> p) {
		                return new diskCellRenderer();   
		            }
		        } );
		
		
		tree.setOnMouseClicked(new  EventHandler<MouseEvent>(){

			@Override
			public void handle(MouseEvent me) {
			   onTreeAction();				
				
			}
			  
		});
		
		
// Releasing a key runs the same handler as a click, so arrow-key navigation also updates the body
// and the reply target.
tree.setOnKeyReleased(new  EventHandler<KeyEvent>(){
	
	@Override
	public void handle(KeyEvent me) {
	   onTreeAction();				
		
	}
	  
});


tree.selectionModelProperty().addListener(new ChangeListener(){

	@Override
	public void changed(ObservableValue arg0, Object arg1, Object arg2) {
		
	}
	
	  
});
		
	
		SplitPane mainSplit=new SplitPane();
		mainSplit.setOrientation(Orientation.VERTICAL);
		
		SplitPane splitVert=new SplitPane();
		splitVert.setOrientation(Orientation.VERTICAL);
		
		BorderPane ansPane=new BorderPane();
		
		ansPane.setCenter(ansArea);
		
		FlowPane ansFlow=new FlowPane();
		ansFlow.setPadding(new Insets(10));
		ansFlow.setAlignment(Pos.BASELINE_RIGHT);
		sendButton=new Button(ResourceBundle.getBundle("resources/strings").getString("disc_frame_send"));
		sendButton.setOnMouseClicked(new EventHandler<MouseEvent>(){
			
			@Override
			public void handle(MouseEvent me) {
				sendMessage();					
			}
			  
		});
		ansFlow.getChildren().add(sendButton);
		
		ansPane.setBottom(ansFlow);
		
		
		
		// With vertical orientation the message body sits above the reply pane, and at 392 the
		// tree sits above both.
		splitVert.getItems().addAll(new Node[]{messArea, ansPane});
		
		
		mainSplit.getItems().addAll(new Node[]{tree,splitVert});
		
          Scene newScene=new Scene(mainSplit);
          newScene.getStylesheets().add("stylesheet.css");
          this.setScene(newScene);
		
		
		
		this.openedOperation();
		
		this.show();
		this.setOnCloseRequest(new EventHandler<WindowEvent>(){

			@Override
			public void handle(WindowEvent me) {
				closingOperations();				
				
			}
			   
		});
	
		
	}

	
	/**
	 * If nothing is selected, or the item has no value, currentMessId and currentTo keep their
	 * earlier values, so a reply still goes to the last real selection.
	 */
	private void onTreeAction() {
		
		setMessText();
		
		
		TreeItem<TreeMessage> t=tree.getSelectionModel().getSelectedItem();
		
		  if(t!=null){
		     TreeMessage val=t.getValue();
		     if(val!=null){
		    	 currentMessId=val.getMessID();
				 currentTo=val.getFrom();
		    }
		   }	
		
		
		
	}
	
	
	
	/**
	 * Shows the body and highlights the message this one replies to, if the model indexes it. For
	 * unread messages it restarts the read timer.
	 */
	private void setMessText(){
		TreeItem<TreeMessage> m=tree.getSelectionModel().getSelectedItem();
		if(m!=null && m.getValue()!=null){
		 messArea.setText(m.getValue().getBody());
		 
		 TreeItem<TreeMessage> rep=discClass.getModel().getMessageByID(m.getValue().getReplyID());

		 // Clearing every highlight before setting the new one keeps only one replied-to message
		 // marked. Without it, earlier highlights would stay.
		 discClass.getModel().removeAllBorders();
		 
		 if(rep!=null)
		  rep.getValue().isCellSelected.setValue(true);
		 
		
		// Only unread messages start a timer. Moving to another unread message cancels the
		// previous timer, so a message passed over quickly is not marked read.
		if(!m.getValue().isHasRead()){
			
             for(timerTaskRead timer : readTimer)
             {
            	 timer.cancel();
             }
             
             readTimer.clear();
             
             timerTaskRead timer=new timerTaskRead ();
             
             // по срабатыванию таймера выбранное сообщение отмечается прочитанным
             timer.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

 				
 				@Override
 				public void handle(WorkerStateEvent t) {
 					
 					// Marks the item that started the timer, wherever the selection has moved since.
 					TreeMessage tm=m.getValue();
 	 				
 	 				mail mm=tm.getMail();
 	 				tm.setHasRead(true);
 	 				if(mm!=null){
 	 				mm.setMailRead(true);
 	 				// StartUpdateCommitMail opens its own session and transaction, so each read
 	 				// mark is committed on its own. Messages with no mail, such as replies written
 	 				// in this window, change only in memory.
 	 				DAOclass.getInstance().StartUpdateCommitMail(mm);
 	 				}
 				}
 				
 			});
 	         
 	         timer.start();
 	         readTimer.add(timer);
			
		}
		 
		
		}
	
	
	
	}
	
	
	
	
	
	/**
	 * Returns without sending if the button is disabled, the reply text is empty, or no message
	 * has been selected.
	 */
	private void sendMessage(){
		
		  if(sendButton.isDisabled()) return;
		  
		  if(ansArea.getText().length()<=0) return;
		  
		  if(currentMessId==0) return;
		  
		  Random r=new Random();
		  
		  // Random id for the new message. It goes both into the local tree and into the outgoing
		  // body.
		  int num=Math.abs(r.nextInt());
		  
		  // The new message's reply id is currentMessId, so addMessage hangs it under the selected
		  // message. It has no stored mail (null).
		  TreeMessage message=new TreeMessage(num, currentMessId, System.currentTimeMillis(),
				  AccountsManage.getInstance().getSelectedAccount(), ansArea.getText(),true,null);
		  
		  message.setHasRead(true);
		 
		     TreeItem<TreeMessage> item=new TreeItem<TreeMessage>(message);
		     discClass.getModel().addMessage(item);
		     
		     // One mail is queued for each recipient of the discussion. An empty recipient list
		     // queues nothing, yet the reply still appears locally.
		     for(int i=0;i<discClass.getRecs().size();i++){
		        mail m=new mail();
		        m.setTo(discClass.getRecs().get(i));
		        m.setFrom(AccountsManage.getInstance().getSelectedAccount());
		        m.setSubject(Constants.discussionSubject);
		        // Body fields are header#command#discussionId#repliedId#newId##text. For example,
		        // discussion 7, reply to 12, new id 345 and text "a#b" give
		        // header#command#7#12#345##a b. Any '#' in the text becomes a space so the field
		        // count stays fixed.
		        m.setBody(Constants.headerString+"#"+Constants.messageCommand+"#"+
		        		discClass.getId()+"#"+
		        		currentMessId+"#"+num+
		        		"#"+"#"+
		        		ansArea.getText().replace("#", " "));
		        pop3CheckSend.getInstance().addToSend(m);
		     }
		     
		     // The answer area is cleared only after every recipient's mail has read its text.
		     ansArea.setText("");
		     
		
		
	}
	
	
	

}
