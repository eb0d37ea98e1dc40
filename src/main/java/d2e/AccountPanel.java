/*
 * Shows one mail account as a split pane. The left side is a folder list with Discussions,
 * Incoming and Sent, and the right side is a content pane that starts as the discussions list. A
 * mouse click on the list passes the selected folder to setPanel, which replaces the right pane,
 * so the split pane keeps two items and only index 1 ever changes. The Incoming entry gets the
 * incoming model's unread counter for its label, and the list's context menu marks all incoming
 * mail read. The three panels and the discussions model are built once in the constructor and
 * reused on every switch.
 */
package d2e;

import discussions.DiscussingPanel;
import discussions.discussesListModel;

import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;
import javafx.util.Callback;

import mails.IncomingPanel;
import mails.SentPanel;

public class AccountPanel extends SplitPane {
  public static String discConst="Discussions";
  public static String incConst="Incoming";
  public static String sentConst="Sent";
  /**
   * The three folder entries. Their names come from the constants above, which setPanel and the
   * context menu match to choose a panel.
   */
  private folderItem   discItem = new   folderItem(discConst);
  private folderItem    incItem = new    folderItem(incConst);
  private folderItem   sentItem = new   folderItem(sentConst);
  private DiscussingPanel discuss   = null;            ///der Diskussionspanel
  private discussesListModel dm = null;
  private IncomingPanel incoming    = null;            ///der Posteingangpanel
  private SentPanel     sent        = null;            ///der Postausgangspanel
  private String        accountName = "";
  public discussesListModel getDm()
  {
      return dm;
  }
  public String getAccountName() 
  {
      return accountName;
  }

  public void setAccountName(String accountName) 
  {
      this.accountName = accountName;
  }
  private ListView<folderItem> folderList;
  
  public DiscussingPanel getDiscuss() 
  {
      return discuss;
  }

  public IncomingPanel getIncoming() 
  {
      return incoming;
  }

  public SentPanel getSent() 
  {
      return sent;
  }
    private Window root=null;
    
    
    /**
    * Konstrukor, legt die Panels an.
    */
    public AccountPanel(Window r){
      super();
      root=r;
      incoming  =  new IncomingPanel(root);
      sent      =  new SentPanel(root);
      dm = new discussesListModel();
      discuss   =  new DiscussingPanel(root,dm);
      // The order of this list is the display order: Discussions, then Incoming, then Sent.
      folderList = new ListView<folderItem>(FXCollections.observableArrayList(discItem,incItem,sentItem));
      
      // The folder list is index 0 and the discussions list is index 1; setPanel depends on index
      // 1 existing.
      getItems().addAll(folderList,discuss.getList());
      
      folderList.setCellFactory(new  Callback<ListView<folderItem>, ListCell<folderItem>>(){
         @Override
         public  ListCell<folderItem> call(ListView<folderItem> list){
            return new AccountPanelCellRenderer();
         }
      });
      
      // Any mouse button triggers this handler, including the right click that opens the context
      // menu.
      folderList.setOnMouseClicked(new EventHandler<MouseEvent>() {
         @Override
         public void handle(MouseEvent me) {
            // A click while nothing is selected, for example on empty space before any entry was
            // picked, changes nothing.
            if (!folderList.getSelectionModel().isEmpty())
              setPanel(folderList.getSelectionModel().getSelectedItem());
         }
      });
      
      // Gives the Incoming entry the incoming model's unread-counter property, whose changes the
      // cell renderer shows in the entry's text.
      incItem.bindCount(incoming.getModel().getUnreadCounterProperty());
      
      ContextMenu contextMenu = new ContextMenu();
      // The label comes from the "resources/strings" bundle; a missing key throws
      // MissingResourceException while the panel is being built.
      MenuItem markAsRead = new MenuItem(ResourceBundle.getBundle("resources/strings").getString("main_frame_select"));
      
      markAsRead.setOnAction(new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent e) {
            // Case-sensitive match on the Incoming name, so with Discussions or Sent selected the
            // menu item does nothing.
            if ((!folderList.getSelectionModel().isEmpty()) && (folderList.getSelectionModel().getSelectedItem().getName().compareTo(incConst)==0))
              incoming.getModel().setAllRead();
         }
      });
      contextMenu.getItems().add(markAsRead);
      folderList.setContextMenu(contextMenu);
    }
    
    
    /**
    * Diese Methode tauscht je nach adressiertem Panel unterschiedliche Komponenten aus.
    * @param panel ermöglicht die Panel-Auswahl.
    */
    private void setPanel(folderItem panel){
      // Names are compared ignoring case; a name that matches none of the three leaves the right
      // pane unchanged.
      if (panel.getName().compareToIgnoreCase(discConst)==0)
        getItems().set(1,discuss.getList());
      else if (panel.getName().compareToIgnoreCase(incConst)==0)
        getItems().set(1,incoming);
      else if (panel.getName().compareToIgnoreCase(sentConst)==0)
        getItems().set(1,sent);
        
    }
}
