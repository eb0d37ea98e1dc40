/*
 * Wraps a discussesList built on the list model's data. A double-click opens the discussion in a
 * DiscussingFrame, and a context menu offers settings, mark-as-read and delete for the selected
 * discussion.
 */
package discussions;

import d2e.AccountsManage;
import d2e.FXOptionPane;

import data.DAOclass;

import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

public class DiscussingPanel {

	
	private discussesList list=null;
	
	private Window root=null;
	
	private discussesListModel listModel=null;
	
	public ListView getList() {
		return list;
	}
	public DiscussingPanel(Window r,discussesListModel d){
		
		
		root=r;
		listModel=d;
		list=new discussesList(d.getData());
		
		
        list.setOnMouseClicked(new EventHandler<MouseEvent>(){

			@Override
			public void handle(MouseEvent me) {
				// Only a double-click opens a window; a single click just selects.
				if(me.getClickCount()>1){
				discussClass m=list.getSelectionModel().getSelectedItem();
		        
				// The selection is null when the click lands on an empty part of the list.
				if(m!=null)
				new DiscussingFrame(root, m, m.getName());
		        
				}
				
			}
			  
		});
       
        ContextMenu contextMenu = new ContextMenu();

  		MenuItem discInfoItem = new MenuItem(
  				ResourceBundle.getBundle("resources/strings").getString("main_frame_disc_settings"));

  		discInfoItem.setOnAction(new EventHandler<ActionEvent>(){

			@Override
			public void handle(ActionEvent e) {
				if((!list.getSelectionModel().isEmpty()))
				  {
					  discussClass cl=list.getSelectionModel().getSelectedItem();
					  
					  // Both branches open the same info dialog and differ only in the coordinator
					  // flag passed to it.
					  if(cl.isbCoordinator()){
					  discussingInfo info=new discussingInfo(r,true);
					  info.setInfo(cl);
					  }else{
						  discussingInfo info=new discussingInfo(r,false);
						  info.setInfo(cl); 
					  }
					  
				  }
				
			}
			
		});
		
		
		
  		MenuItem markAsRead = new MenuItem(
  				ResourceBundle.getBundle("resources/strings").getString("main_frame_select")); //Отметить прочтенное
  		
  		// Sets the list entry's read flag, then marks every message in its model read and persists
  		// those that have a mail.
  		markAsRead.setOnAction(new EventHandler<ActionEvent>(){

			@Override
			public void handle(ActionEvent e) {
				
				if((!list.getSelectionModel().isEmpty()))
				  {
					  discussClass cl=list.getSelectionModel().getSelectedItem();
					  
					  //иницировать отметку всех как прочтенные в базе
					  cl.setHasRead(true);
					  cl.getModel().setAllRead();
					  
				  }
				
			}
			
  			
  		});
  		
  	MenuItem deleteDiscussion = new MenuItem(
				"delete"); 
		
		// After confirmation the discussion is removed from the list model. Its mails for the
		// selected account are then flagged deleted in the database, not removed.
		deleteDiscussion.setOnAction(new EventHandler<ActionEvent>(){

		@Override
		public void handle(ActionEvent e) {
			
			if((!list.getSelectionModel().isEmpty()))
			  {
			    FXOptionPane fo=new FXOptionPane(root,"Delete ?");
			    if(fo.result){
				  discussClass cl=list.getSelectionModel().getSelectedItem();
				  
				  //иницировать удаление обсуждения
				  listModel.remove(cl);
				  DAOclass.getInstance().deleteDiscussion(AccountsManage.getInstance().getSelectedAccount(), cl.getId());
			    } 
				  
			  }
			
		}
		
			
		});
		
		
  
		
		
  		contextMenu.getItems().addAll(new MenuItem[]{discInfoItem,markAsRead,deleteDiscussion});
		
        list.setContextMenu(contextMenu);
        
		
	}
	
	
}
