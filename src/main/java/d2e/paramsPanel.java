/*
 * Builds a two-column form for one mail account and moves values between it and a paramInterface.
 * fillFields copies an interface's login, servers, flags, ports and password into the controls. It
 * chooses which port and label text to show from the SSL and STARTTLS flags. fillInterface writes
 * the controls back into a given interface and returns that same interface. All label text comes
 * from the resources/strings bundle, and the port labels change only in fillFields, not when a
 * checkbox is toggled.
 */
package d2e;

import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import transport.paramInterface;

/**
 * Панель с параметрами для одного из аккаунтов
 * 
 */

public class paramsPanel extends HBox
{
    private TextField loginField	= null;		
    private TextField incServerField	= null; 	        
    private CheckBox  incSSLCheck	= null; 
    /**
     * Its text switches between plain and SSL port wording in fillFields.
     */
    private Label     incPortLabel	= null;    
    private TextField incPortField	= null; 
    private TextField sendServerField	= null; 
    private CheckBox  authCheck		= null;     
    private CheckBox  starttlsCheck	= null; 
    private Label     sendPortLabel      = null;
    private TextField sendPortField	= null; 
    
    /**
     * Set by fillFields; fillInterface writes into the interface passed to it instead.
     */
    private paramInterface interf                = null;         //Загруженный интерфейс
 
    private PasswordField passEnterField = null;        //Введенный пароль
    private HBox passpanel = null;                      //Панель ввода пароля

    //__ Создать панель со свойствами
    public paramsPanel() 
    {
        // Column 0 holds labels and column 1 the inputs: rows 0–3 are incoming, rows 4–7 outgoing,
        // and row 8 is the password.
        GridPane gridPanel = new GridPane();
        gridPanel.setHgap(5);
        gridPanel.setVgap(5);
        gridPanel.setPadding(new Insets(5,5,5,5));
       
        //Эмейл аккаунта
        Label emailValue = new Label(ResourceBundle.getBundle("resources/strings").getString("settings_email_address"));
        loginField       = new TextField();    
       
        //Адрес входящего сервера
        Label incServerLabel = new Label(ResourceBundle.getBundle("resources/strings").getString("settings_incoming_server"));
        incServerField       = new TextField();
       
        //SSL со входящим
        Label incSSLLabel = new Label(ResourceBundle.getBundle("resources/strings").getString("settings_use_ssl"));
        incSSLCheck       = new CheckBox();
       
        //Порт для POP с продолжением, когад включено SSL
        incPortLabel = new Label(ResourceBundle.getBundle("resources/strings").getString("incoming_port"));
        incPortField = new TextField();

        //POP
        gridPanel.add(emailValue,         0, 0);
        gridPanel.add(loginField,         1, 0);
        gridPanel.add(incServerLabel,     0, 1);
        
        gridPanel.add(incServerField,     1, 1);
        gridPanel.add(incSSLLabel,        0, 2);
        gridPanel.add(incSSLCheck,        1, 2);
        gridPanel.add(incPortLabel,       0, 3);
        gridPanel.add(incPortField,       1, 3);
        
        //Адрес сервера отправки
        Label sendServerLabel  = new Label(ResourceBundle.getBundle("resources/strings").getString("settings_smtp_server"));
        sendServerField        = new TextField();        

        //Аутентификация
        Label authLabel = new Label(ResourceBundle.getBundle("resources/strings").getString("settings_authentication"));
        authCheck       = new CheckBox();
        
        //SSL
        Label starttlsLabel = new Label(ResourceBundle.getBundle("resources/strings").getString("settings_ssll"));
        starttlsCheck       = new CheckBox();
      
        //Порт для SMTP
        sendPortLabel  = new Label(ResourceBundle.getBundle("resources/strings").getString("out_port"));
        sendPortField  = new TextField();
               
        //SMTP        
        gridPanel.add(sendServerLabel,    0, 4);
        gridPanel.add(sendServerField,    1, 4);   
        gridPanel.add(authLabel,          0, 5);
        gridPanel.add(authCheck,          1, 5);
        gridPanel.add(starttlsLabel,      0, 6);
        gridPanel.add(starttlsCheck,      1, 6);
        gridPanel.add(sendPortLabel,      0, 7);
        gridPanel.add(sendPortField,      1, 7);
            
        //Пароль
        Label passEnterLabel = new Label(ResourceBundle.getBundle("resources/strings").getString("settings_pass"));               
        passpanel            = new HBox();
        passEnterField       = new PasswordField();
        // The field is placed in passpanel first and then added to the grid below.
        passpanel.getChildren().add(passEnterField);            
           
        gridPanel.add(passEnterLabel,     0, 8);
        // A JavaFX node has one parent, so this add takes the field out of passpanel, which is
        // itself never added to the layout.
        gridPanel.add(passEnterField, 1, 8);

        getChildren().add(gridPanel);                        
    }
    
    //Запонить поля панель из интерфейса, чтобы изменить параметры
    public void fillFields(paramInterface iface)
    {
        this.interf = iface;
        
        loginField.setText(iface.getLogin());
        incServerField.setText(iface.getIncomingServer());
        incSSLCheck.setSelected(iface.isIsUsingSSL());
    
        // Example: with SSL on, the label uses settings_ssl_port and the field shows
        // getSslPop3Port; with SSL off, it uses incoming_port and getPop3Port.
        if (iface.isIsUsingSSL() == true)
        {
            incPortLabel.setText(ResourceBundle.getBundle("resources/strings").getString("settings_ssl_port"));
            incPortField.setText(iface.getSslPop3Port());
        }
        else
        {
            incPortLabel.setText(ResourceBundle.getBundle("resources/strings").getString("incoming_port"));
            incPortField.setText(iface.getPop3Port());
        }
        
        sendServerField.setText(iface.getSendServer());
        authCheck.setSelected(iface.isSmtpAuth());
        starttlsCheck.setSelected(iface.isIsUsingSTARTTLS());
        
        // Same choice for outgoing: STARTTLS on shows the SSL SMTP port, off shows the plain SMTP
        // port.
        if (iface.isIsUsingSTARTTLS() == true)
        {
            sendPortLabel.setText(ResourceBundle.getBundle("resources/strings").getString("settings_ssl_port_out"));
            sendPortField.setText(iface.getSslSmtpPort());        
        }
        else
        {
            sendPortLabel.setText(ResourceBundle.getBundle("resources/strings").getString("out_port"));
            sendPortField.setText(iface.getSmtpPort());
        }
        
        //Пароль
        passEnterField.setText(iface.getPassword());        
    }
    
    //Перетянуть параметры в интерфейс
    public paramInterface fillInterface(paramInterface iface)
    {
        iface.setLogin(loginField.getText());
        
        //Поддерживается только IMAP
        iface.setUsingImap(true);
        // The IMAP flag is always set to true before the server is stored, whatever the form
        // shows.
        iface.setIncomingServer(incServerField.getText());

        // The checkbox is read again on the next line, so the port text goes to the same SSL or
        // plain slot that fillFields took it from.
        iface.setIsUsingSSL(incSSLCheck.isSelected());             
        // Port text goes to the port fillFields showed it from: SSL or plain.
        if (incSSLCheck.isSelected()) iface.setSslPop3Port(incPortField.getText()); else iface.setPop3Port(incPortField.getText());
        iface.setSendServer(sendServerField.getText());

        //Выходящий порт
        if (starttlsCheck.isSelected()) iface.setSslSmtpPort(sendPortField.getText()); else iface.setSmtpPort(sendPortField.getText());
        
        // The STARTTLS flag is stored after the port, whose slot was already chosen from the same
        // checkbox.
        iface.setIsUsingSTARTTLS(starttlsCheck.isSelected());             
        iface.setSmtpAuth(authCheck.isSelected());        
             
        // A blank or null field is stored as a single space, so the interface never receives an
        // empty password from this panel.
        if (passEnterField.getText() == null || passEnterField.getText().length() == 0)
            iface.setPassword(" ");
        else
            iface.setPassword(passEnterField.getText());
        
        // Returns the same object it was given, now changed in place.
        return iface;
    }
}
