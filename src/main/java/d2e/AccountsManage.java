/*
 * Keeps one shared instance that tracks accounts and the last used account. It finds account names
 * by listing the configs directory, and it stores the last account in user preferences. The
 * instance is created when the class is first used.
 */
package d2e;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javafx.scene.control.Button;

import transport.paramInterface;

public class AccountsManage {
   /**
    * Built eagerly. The field initializers, including prefs, run before the constructor body, so
    * restoreLastAcc can already read preferences.
    */
   private static AccountsManage instance = new AccountsManage();
   public static AccountsManage getInstance() 
   {
       return instance;
   }
   private final String lastConst="lastAccount";
   private Preferences prefs = Preferences.userRoot();
  ///конфигурационные файлы
  private boolean           isAnyAccount        = false;
  private ArrayList<String> accountsList        = null;
  public ArrayList<String> getAccountsList() {
    return accountsList;
  }
  private int               selectedIndex       = -1;
  private Button            enterButton         = null;
  private String            selectedAccount     = null;
  private String lastUsedAccount=null;

  public String getLastUsedAccount() {
    return lastUsedAccount;
  }

  public void setLastUsedAccount(String lastUsedAccount) {
    this.lastUsedAccount = lastUsedAccount;
  }
  
  public String getSelectedAccount() {
    return selectedAccount;
  }

  public void setSelectedAccount(String selectedAccount) {
    this.selectedAccount = selectedAccount;
  }

  
  public void refreshAccountList(){
    if(checkConfigs())
      isAnyAccount=true;
  }
  /**
   * Every entry in the configs directory whose name does not end in .conf, .conf~ or .mod counts
   * as an account name, for example one per-account folder. Returns true when at least one entry
   * remains. If the directory is missing, it is created, false is returned, and accountsList keeps
   * its earlier value, which is null on the first call.
   */
  public boolean checkConfigs(){
    File f = new File(Constants.baseConfigDir);
    if (f.exists()){
      FilenameFilter filter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
          if ((name.endsWith(".conf")) || (name.endsWith(".conf~")) || (name.endsWith(".mod")))
            return false;
          return true;
        }
      };
      accountsList=new ArrayList<String>();
      accountsList.addAll(Arrays.asList(f.list(filter)));
      if ((accountsList==null)||(accountsList.size()==0))
          return false;
      else return true;
    }
    else {
      f.mkdir();
      return false;
    }
  }
  public void storeLastAcc(String s){
    // Stored under the key "/discusionus/lastAccount" in the user root node. restoreLastAcc reads
    // that key back and gives "" when it is absent.
    prefs.put("/discusionus/"+lastConst, s);}
  public void restoreLastAcc(){
    setLastUsedAccount(prefs.get("/discusionus/"+lastConst, ""));}
  
private AccountsManage(){
  if(checkConfigs())
      isAnyAccount = true;
  restoreLastAcc();
}

    public void recreatePanel(){}

  private void createGUI(){
      recreatePanel();
  }
  
  
  private void deleteSelectedAccount(){
  }
  /**
  * Diese Methode löscht die Datei mit dem angegebenen Namen, falls sie existiert.
  */
  private void deleteFile(String name){
    File file = new File(name);
    if (file!=null){
      if (file.exists())
        file.delete();
    }
  }
  
  public void actionMethod(){
  }
  
    /**
     * Builds connection settings for an address and, for some providers, turns on SSL and
     * STARTTLS. It does this only when the address has no saved config file yet, so an existing
     * account keeps its stored values.
     */
    public paramInterface getInterface(String address)
    {
        paramInterface pi = new paramInterface(address);
        // Matches by substring. "gmail.com" is tested first, so it never reaches the "mail.com"
        // test below.
        if (address.contains("gmail.com")||address.contains("googlemail.com"))
        {
            File f=new File(Constants.getConfigPath(pi.getEmailValue()));
            if(!f.exists())
            {
                pi.setIsUsingSSL(true);
                pi.setIsUsingSTARTTLS(true);
            }
        }
        else
            if (address.contains("aol.com")||address.contains("mail.com"))
        {
            File f=new File(Constants.getConfigPath(pi.getEmailValue()));
            if(!f.exists())
            {
                pi.setIsUsingSSL(true);
                pi.setIsUsingSTARTTLS(true);
                pi.setSslSmtpPort("587");
            }
        }
        return pi;
    }
}
