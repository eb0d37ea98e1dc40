/*
 * Opens a dialog, titled with the selected account, that edits the mail settings of the interface
 * pop3CheckSend reports as selected, through a paramsPanel in one tab. Save schedules a later FX
 * task that copies the fields into that interface, saves and reloads it from file, disconnects and
 * reapplies its mail parameters. It closes the dialog at once without calling closingOperations.
 * Cancel and the window's close request both call closingOperations and apply nothing.
 */
package d2e;

import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import transport.paramInterface;
import transport.pop3CheckSend;

/**
 * Диалог для редактирование параметров аккаунта
 *   
 */

public class settings extends CustomStage
{
    /**
     * Kept as a field so that the deferred save task can still read the form after the dialog has
     * closed.
     */
    private paramsPanel pp = null;
    
    public settings(Window owner) 
    {
        super(owner, 
                ResourceBundle.getBundle("resources/strings").getString("main_settings_main") + "   " + AccountsManage.getInstance().getSelectedAccount(), "settingsdialog", "g3016n.png");
        
	setOnCloseRequest(new EventHandler<WindowEvent>()
	{ 
            @Override
            public void handle(WindowEvent me)
            { 
                closingOperations();                
            }
	});        
        
        BorderPane mainPanel = new BorderPane();
        
        TabPane tabPanel = new TabPane();
        mainPanel.setCenter(tabPanel);
        
        // толкьо почта доступна, другие не поддерживаются 
        
        pp = new paramsPanel();
        // The form shows the interface that is selected when the dialog opens; Save writes into
        // whichever one is selected when its task runs.
        pp.fillFields(pop3CheckSend.getInstance().getSelectedInterface());

        Tab tab = new Tab();
        tab.setClosable(false);
        tab.setText(ResourceBundle.getBundle("resources/strings").getString("main_settings_mail"));
        tab.setContent(pp);     
        tabPanel.getTabs().add(tab);   
        
        FlowPane status = new FlowPane(15, 0);
        status.setPadding(new Insets(10));
        status.setAlignment(Pos.BASELINE_RIGHT);
        
        Button closeButton  = new Button(ResourceBundle.getBundle("resources/strings").getString("main_settings_save"));
        Button cancelButton = new Button(ResourceBundle.getBundle("resources/strings").getString("main_settings_cancel"));

        status.getChildren().addAll(closeButton, cancelButton);
        closeButton.setOnAction(new EventHandler<ActionEvent>()
	{ 
            @Override
            public void handle(ActionEvent me)
            { 
                //_SAVE
                Platform.runLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //Обновляем интерфейс по заданным установкам
                        paramInterface param = pop3CheckSend.getInstance().getSelectedInterface();                        
                        // Fills the interface in place, then saves it and reloads it from its
                        // file.
                        pp.fillInterface(param);                                                
                        param.saveToFile();
                        param.restoreFromFile();
                        
                        // Drop the connection, then apply new settings; a failure here is
                        // printed, and the dialog is already gone.
                        try
                        {
                            // The disconnect comes before setNewEmailParams, so the new settings
                            // take effect on the next connection.
                            pop3CheckSend.getInstance().getSelectedInterface().disconnect();
                            pop3CheckSend.getInstance().getSelectedInterface().setNewEmailParams();
                        }
                        catch (Exception ex){ex.printStackTrace();}                        
                    }
                });               
                
                // Runs before the deferred task, because runLater queues that task for a later FX
                // pulse.
                close();
            }
	});
        
        cancelButton.setOnAction(new EventHandler<ActionEvent>()
	{ 
            @Override
            public void handle(ActionEvent me)
            { 
                // Cancel calls closingOperations itself, because a programmatic close does not
                // fire the close request handler.
                closingOperations();
                close();
            }
	});        
             
        mainPanel.setBottom(status);
        
        Scene newScene = new Scene(mainPanel);
        newScene.getStylesheets().add("stylesheet.css");
        setScene(newScene);        
        
        show();
    }      
}
