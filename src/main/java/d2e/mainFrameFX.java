/*
 * Builds and runs the main JavaFX window. start sets up the menu bar, an account TabPane and a
 * status line, restores the window's size and position from Preferences and shows the stage. Then,
 * on a later FX pulse, it creates one tab per stored account and starts the pop3CheckSend
 * singleton. Each tab comes from createAccount, which registers a uidStore and a dispatcher entry
 * and refills the incoming, discussion and sent models from DAOclass. Tab selection is mirrored
 * into AccountsManage's selected account. Closing stores the selected tab as the last account,
 * saves the geometry, stops the checker thread and exits the JVM.
 */
package d2e;

import data.DAOclass;

import discussions.newDiscussFrame;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import logics.dispatcher;
import logics.uidStore;

import mails.incomingModel;
import mails.mail;
import mails.newMailFrame;
import mails.sentModel;

import transport.paramInterface;
import transport.pop3CheckSend;

/**
 * Главное окно программы. 
 * 
 */

public class mainFrameFX extends Application
{   
    private Scene   newScene    = null;      //Текущая сцена
    /**
     * Static, so setStatusText can change it without a reference to the window; start places this
     * one node in the status bar.
     */
    private static Text    statusText  = new Text("");

    
    /**
     * Stays null until start builds it, so getNotifier returns null before the window has started;
     * static so other classes can reach it.
     */
    private static Timeline notifier = null;    //Таймер, который будет выводить окно на передний план через некоторое время

    public static Timeline getNotifier(){ return notifier; }
    
    //Обновить сообщение статусбара
    public static void setStatusText(String statusText)
    {
        mainFrameFX.statusText.setText(statusText);
    }
            
    private Popup   popup		    = null;
    private int	    	itemToEdit          = -1;
    /**
     * Each tab's text is an account name; all lookups here compare that text ignoring case.
     */
    private TabPane     	tabPane             = null;   //Список всех аккаунтов
    /**
     * The stage saved in start; it is passed as the owner of every dialog opened from the menus.
     */
    private Window	root                = null; 
    /**
     * Kept because inside the anonymous handlers `this` is the handler, not the window, and
     * firstSetupDialog needs the window itself.
     */
    private mainFrameFX	rootFrame           = null;  
    /**
     * Keys are written directly on the user root node, with the whole "/discusionus/..." text used
     * as the key name.
     */
    private Preferences prefs               = null;             //Предпочтения 
    private final String frameFile          = "mainFrameFX";    //Название файла с параметрами окна
    
    //Обработка закрытия 
    private void closeFunction(Stage stage)
    {
        // Nothing is selected when there are no tabs, for example before any account exists, so no
        // last account is stored then.
        if (tabPane.getSelectionModel().getSelectedItem() != null)
            AccountsManage.getInstance().storeLastAcc(tabPane.getSelectionModel().getSelectedItem().getText());
                    
        // Reads width, height and position from the stage and writes them to prefs before the
        // stage is closed.
        closingOperations(stage);                                
        stage.close();

        
        // Sets the stop flag, then interrupts the thread so that a sleeping or blocked checker
        // wakes and sees it; any exception from these calls is ignored so System.exit is still
        // reached.
        try
        {
            pop3CheckSend.getInstance().fStop = true;
            pop3CheckSend.getInstance().getCurrentThread().interrupt();
        }
        catch (Exception ex){}                                                  
        
        // Ends the whole JVM, including any thread the checker still runs.
        System.exit(0); 
    }
    
    @Override
    public void start(final Stage stage) 
    {
        //Сохраняем указатели
        root        = stage;
        rootFrame   = this;
       
        prefs = Preferences.userRoot();
       
        //Окно, которое выведется поверх всех окон через некоторое время
        notifier = new Timeline(
                new KeyFrame
                (
                    Duration.seconds(5), new EventHandler<ActionEvent>()
                    {
                        @Override
                        public void handle(ActionEvent t) { stage.toFront(); }
                    }
                )
            );
        // One cycle, so each play of the timeline brings the stage to the front once, five seconds
        // later.
        notifier.setCycleCount(1);
        
        ClassLoader cl = this.getClass().getClassLoader();
        // The icon must be on the classpath; otherwise getResource returns null and start fails
        // here with a NullPointerException.
        String iconURL = cl.getResource("resources/dis64.png").toExternalForm();
        
        Image icon = new Image(iconURL);
        stage.getIcons().addAll(icon);      
                                     
        //Отработчик событий главной формы, закрывающий программу
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() { public void handle(WindowEvent me) { closeFunction(stage); } });                     
        
        stage.focusedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> value, Boolean old, Boolean current) {}
        });
                    
        //Создаем подменю
        MenuItem exitMenu       = new MenuItem("Exit"   );     //Пункт: выйти из программы                    
        // Shares closeFunction with the window's close request, so both exit paths save the same
        // state.
        exitMenu.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                closeFunction(stage);
            }
        });                               
                                
        
        MenuItem discMenu     = new MenuItem("New Discussion");           //Новое обсуждение
        discMenu.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                new newDiscussFrame(root);                                
            }
        }); 

        MenuItem mailMenu     = new MenuItem("New Mail");           //Новое письмо
        mailMenu.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                new newMailFrame(root);                                
            }
        });  
        
        MenuItem  accountMenu   = new MenuItem("New Account");     //Новый аккаунт
        accountMenu.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
              new firstSetupDialog(root, rootFrame);                                                      
            }
        });                                   
        
        //Удаление аккаунта
        MenuItem delAccountMenu = new MenuItem("Delete Account");       
        delAccountMenu.setOnAction(new EventHandler<ActionEvent>() 
        {
            @Override
            public void handle(ActionEvent event)
            {
                // This account name is kept in sync by the tab selection listener below.
                String selAcc = AccountsManage.getInstance().getSelectedAccount();
                 
                //Задаем диалог
                FXOptionPane fo = new FXOptionPane(root, "Delete " + selAcc + " ?");
                
                // result is read right after construction, so the account is deleted only if the
                // dialog has set it to true by then.
                if (fo.result == true)
                {
                    paramInterface interf = AccountsManage.getInstance().getInterface(selAcc);
                    interf.deleteAccountFile();
                    
                    //удаляем письма, для этого аккаунта
                    DAOclass.getInstance().deleteMailsFromAccount(selAcc);
                    
                    // Removes whatever interface pop3CheckSend reports as selected, not one looked
                    // up by selAcc, so both selections must refer to the same account.
                    pop3CheckSend.getInstance().removeInterf(pop3CheckSend.getInstance().getSelectedInterface());
                    
                    try
                    {
                        // By this point the file and the stored mails are already deleted; if
                        // removing the tab throws, the error is only printed and the tab stays.
                        removeTab(selAcc);
                    }
                    catch(ConcurrentModificationException ex)
                    {
                        System.err.println("ERROR: " + ex.getMessage());
                    }
                }
            }
        });
        
        //Создаем меню
        Menu fileGroup = new Menu("File");
        fileGroup.getItems().addAll(discMenu, mailMenu, new SeparatorMenuItem(), accountMenu, new SeparatorMenuItem(), delAccountMenu, new SeparatorMenuItem(), exitMenu);                        
                    
        Menu optionsMenu = new Menu("Options");        
        MenuItem accSettingsMenu = new MenuItem("Settings");
        accSettingsMenu.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                new settings(root);                                
            }
        });  
        optionsMenu.getItems().addAll(accSettingsMenu);        
                    
        Menu helpMenu = new Menu("Help");        
        MenuItem help = new MenuItem("Help Contents");
        help.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                new helpWindow(root);                                
            }
        });         
        
        MenuItem about = new MenuItem("About");
        about.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                new aboutProgramm(root);                                
            }
        });         
        helpMenu.getItems().addAll(help, about);
                    
        MenuBar menuBar = new MenuBar();                          
        menuBar.getMenus().addAll(fileGroup, optionsMenu, helpMenu);  
                    
        //Макет
        BorderPane borderPane = new BorderPane();
        borderPane.setTop(menuBar);

        //Панель для работы с аккаунтами
        tabPane = new TabPane();
        borderPane.setCenter(tabPane);
        
        //Обрабатываем выбор вкладок с аккаунтами
        tabPane.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldVal, Number newVal)
            {
               // The listener also fires when the selection is cleared, for example after the last
               // tab is removed; these checks and the -1 test skip that case.
               if (tabPane.getSelectionModel() != null)
                if (tabPane.getSelectionModel().getSelectedItem() != null)
                if (newVal != null)
                {
                    //Индекс текущей выбранной вкладки
                    int index = newVal.intValue();
                    
                    //Если да то запоминаем выбранный аккаунт
                    if (index != -1) 
                        AccountsManage.getInstance().setSelectedAccount(tabPane.getTabs().get(index).getText());                    
                }
            }
        });
        
        VBox statusBar = new VBox();
        statusBar.getChildren().add(statusText);
        
        borderPane.setBottom(statusBar);
        Scene scene = new Scene(borderPane);
        
        stage.setTitle("Discusionus");
        // The stylesheet is resolved against the classpath root.
        scene.getStylesheets().add("stylesheet.css");

        // Applied before setScene and show, so the window first appears at its saved or default
        // geometry.
        openedOperation(stage);      
        stage.setScene(scene);
       
        stage.show();                 
        
        //Задать вкладки с аккаунтами
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs after show has returned, so any first-setup dialog opened here already has
                // a visible owner.
                createAccountTabs();
                // Started only after createAccountTabs has added every account's interface, since
                // both calls run in order in this one Runnable.
                pop3CheckSend.getInstance().start();            
            }
        });                
    }   
    
    //Создать новый аккаунт на вкладке
    public void createAccount(String accName)
    {
        AccountPanel acPanel = new AccountPanel(root);
        // Gives the left pane 15% of the split width.
        acPanel.setDividerPositions(0.15);        
        Tab tab = new Tab();
        // Not closable, so a tab goes away only through Delete Account.
        tab.setClosable(false);
        tab.setText(accName);
        tab.setContent(acPanel);
        acPanel.setAccountName(accName);          
        tabPane.getTabs().add(tab);             
        
        //Добавляем содержатель UID и диспетчер для этого аккаунта
        pop3CheckSend.getInstance().addUidStore(accName,new uidStore(accName));
        // Must be registered before restoreDiscModel, which hands stored discussion messages to
        // the dispatcher under this same name.
        dispatcher.getInstance().addAccount(accName, acPanel);
                
        //Восстанавливаем список писем
        restoreIncModel(accName, acPanel.getIncoming().getModel());
               
        //Восстанавливаем обсуждения
        restoreDiscModel(accName);
        
        //Восстанавливаем список отправленных писем
        restoreSentModel(accName, acPanel.getSent().getModel());              
    }   
    
    //Удалить вкладку/аккаунт
    private synchronized void removeTab(String accName)
    {
        // Removes every tab whose name matches ignoring case, so names that differ only in case
        // are all removed.
        Iterator<Tab> it = tabPane.getTabs().iterator();
        
        while(it.hasNext())
        {        
            Tab tab = it.next();
            
            if (tab.getText().compareToIgnoreCase(accName) == 0)
                it.remove();
        }
    }
    
    //Задать вкладки с аккаунтами
    private void createAccountTabs()
    {       
        //Список аккаунтов
        ArrayList<String> accs = AccountsManage.getInstance().getAccountsList();
        
        //Если аккаунтов вообще еще нет то запускаем диалог первой настройки
        if (accs == null || accs.size() == 0)
        {
            // With no accounts, no tabs or interfaces are created, and the checker is then started
            // with none.
            new firstSetupDialog(root, rootFrame);
        }
        else //Иначе проверяем и создаем вкладки по списку аккаунтов
        {
            //___ Создаем вкладки
            for (String accName: accs)
            {
                createAccount(accName);            
                // Each account's interface gets its mail parameters applied before it is handed to
                // the checker.
                paramInterface pi = AccountsManage.getInstance().getInterface(accName);
                pi.setNewEmailParams();
                pop3CheckSend.getInstance().addInterf(pi);            
            }                       

            //Последний использованный аккаунт
            String lastAcount = AccountsManage.getInstance().getLastUsedAccount();

            //Проверяем и если не пусто и он еще есть в этом профиле
            if ((lastAcount == null || lastAcount.length() == 0) || isAccountExist(lastAcount) == false)
            {
                //То устанавливаем просто первый
                AccountsManage.getInstance().setSelectedAccount(accs.get(0));

                //Теперь установить на первый tab
                Tab fTab = findTabByAccName(accs.get(0));

                // Example: accounts [a@x, b@y] with last account "B@Y" take the else branch,
                // because isAccountExist matches ignoring case; findTabByAccName then finds the
                // b@y tab.
                if (fTab != null)
                {
                    // Selecting the tab also fires the selection listener, which sets the selected
                    // account to the tab's own text.
                    tabPane.getSelectionModel().select(fTab);                        
                }
            }
            else
            {
                //Иначе устанавливаем ранее использованный
                AccountsManage.getInstance().setSelectedAccount(lastAcount);

                //Теперь установить на tab этого аккаунта
                Tab fTab = findTabByAccName(lastAcount);

                //Найден такой таб, то переключаемся на него
                if (fTab != null)
                {
                    tabPane.getSelectionModel().select(fTab);                        
                }
            }       
        }                    
    }   
    
    //Есть ли в списке такой аккаунт
    private boolean isAccountExist(String acc)
    {
        ArrayList<String> accs = AccountsManage.getInstance().getAccountsList();
        
        // The comparison ignores case, to match findTabByAccName and removeTab.
        for (String accName: accs)
            if (accName.compareToIgnoreCase(acc) == 0)
                return true;
        
        return false;
    }
    
    private Tab findTabByAccName(String name)
    {
        Tab res = null;
        
        ObservableList<Tab> list = tabPane.getTabs();
        
        // The loop does not stop early, so the last matching tab wins when several match; null is
        // returned when none match.
        for (Tab tab: list)
            if (tab.getText().compareToIgnoreCase(name) == 0)
                res = tab;      
        
        return res;
    }
    
    //Восстановить модель для этого аккаунта
    private boolean restoreIncModel(String name, incomingModel nm)
    {
        //Загружаем сохранённые входящие сообщения
        if (DAOclass.getInstance().hasMessages(name) == true)
        {
            // Each element is cast to mail, so the DAO list must hold only mail objects or a
            // ClassCastException ends the restore.
            List inc = DAOclass.getInstance().getIncomingMessages(name);
        
            for (Object obj: inc)
            {
                nm.addIncoming((mail)obj);
            }
        }
        
        return false;
    }
    
    //Восстановить модель для исходящих
    private boolean restoreSentModel(String name, sentModel nm)
    {
        //Загружаем сохранённые отправленные сообщения
        if (DAOclass.getInstance().hasMessages(name) == true)
        {
            // Sent messages are loaded under the same hasMessages check as incoming ones.
            List sent = DAOclass.getInstance().getSentMessages(name);
        
            for (Object obj: sent)
            {
                nm.addSent((mail)obj);
            }
        }
        
        return false;
    }    
    
    //Восстановить обсуждения для аккаунта
    private boolean restoreDiscModel(String name)
    {
        //Передаём сохранённые сообщения обсуждений диспетчеру
        if (DAOclass.getInstance().hasMessages(name) == true)
        {
            List inc = DAOclass.getInstance().getDiscussionMessages(name);
        
            for (Object obj: inc)
            {
                // Discussion messages flagged as deleted are skipped; the rest reach the
                // dispatcher in list order.
                if (!((mail)obj).isIsDeleted())
                    dispatcher.getInstance().processDiscussion(name, (mail)obj);
            }
        }
        
        return false;
    }
    
    //Окончание работы с окном
    public void closingOperations(Stage rootStage)
    {
        prefs.putDouble("/discusionus/mainFrameFX_width",  rootStage.getWidth());
        prefs.putDouble("/discusionus/mainFrameFX_height", rootStage.getHeight());
        prefs.putDouble("/discusionus/mainFrameFX_x",      rootStage.getX());
        prefs.putDouble("/discusionus/mainFrameFX_y",      rootStage.getY());
        // Marks that saved geometry exists; openedOperation reads this flag on the next start.
        prefs.putBoolean("/discusionus/mainFrameFX_first", true);        
    }        
    
    //Начало работы с окном
    public boolean openedOperation(Stage rootStage)
    {
        // On the very first run the flag is absent and reads as false, so the default geometry
        // below is used.
        if (prefs.getBoolean("/discusionus/mainFrameFX_first", false) == true)
        {   
            //Ставим по последним параметрам
            rootStage.setX(     prefs.getDouble("/discusionus/mainFrameFX_x",       0));
            rootStage.setY(     prefs.getDouble("/discusionus/mainFrameFX_y",       0));  
        
            // 800 and 600 apply only if the size keys are missing even though the flag is set.
            rootStage.setWidth( prefs.getDouble("/discusionus/mainFrameFX_width",   800));
            rootStage.setHeight(prefs.getDouble("/discusionus/mainFrameFX_height",  600));                                               
            return true;
        }
        
        Screen screen = Screen.getPrimary();
        // Visual bounds leave out areas such as the taskbar.
        Rectangle2D rectangle2D = screen.getVisualBounds();
        
        double screenHeight   	= rectangle2D.getHeight();
        double screenWidth   	= rectangle2D.getWidth();

        //Иначе устанавливаем текущий размер экрана в окно
        rootStage.setWidth(screenWidth / 2);
        // Example: visual bounds of 1920×1040 give a window of 960×693.33 placed at (30, 30).
        rootStage.setHeight((screenHeight / 3) * 2);
        rootStage.setX(30);
        rootStage.setY(30);
        
        // false tells the caller that default geometry was used; start ignores the result.
        return false;
    }    
    
    //Главная функция
    public static void main(String[] args) 
    {
        // launch builds the Application instance and calls start on the FX thread.
        Application.launch(args);        
    }     
}
