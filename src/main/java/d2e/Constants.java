/*
 * Holds the names of files and folders and builds every per-account path under a configs directory
 * relative to the working directory. Each account gets its own folder named after the account,
 * holding its model files, config file and a files folder. The command strings and the header
 * prefix are used to label discussion messages.
 */
package d2e;

import java.io.File;

/**
* class Constants, this class contains the section addresses and the folders names.
* in this point main filenames and folders, directions are placed.
*/
public class Constants {

	  /**
	   * These fields are public and not final, so any change at runtime moves every path built
	   * after it.
	   */
	  public static String  discussionSubject   = "discusionus";
	  public static String  baseConfigDir       = "configs";
	  public static String  uidStorepath        = "acc.mod";
	  private static String  incModelName        = "inc.mod";
	  private static String  discModelName        = "disc.mod";
	  private static String  usersName        = "usr.mod";
	  private static String  configName        = "account.conf";
	  private static String  filesPathName      = "files";
          private static String  logModelPath = "log.mod";
          private static String  sendModelPath = "send.mod";
          
	  /**
	   * Marks a message as a discussion when its header begins with this text.
	   */
	  public static String  headerString        = "d2e";//discussionus to email, is the beginning of the header, that defines the message to be a discussion
	  public static String  createCommand       = "create";
	  public static String  updateCommand       = "update";
	  public static String  messageCommand      = "message";
	  public static String  replyCommand        = "reply";
	  public static String  unknownCommand      = "unknown";
          
    public static String getSendModelPath(String accountName) 
    {
        return baseConfigDir+File.separator+accountName+File.separator+sendModelPath;
    }
    public static String getLogModelPath(String accountName) 
    {
        return baseConfigDir+File.separator+accountName+File.separator+logModelPath;
    }
	public static String getUIDStorePath(String accountName){	return baseConfigDir+File.separator+accountName+File.separator+uidStorepath;}
	public static String getIncModelPath(String accountName){  return baseConfigDir+File.separator+accountName+File.separator+incModelName;	}
	public static String getDiscModelPath(String accountName){  return baseConfigDir+File.separator+accountName+File.separator+discModelName;	}
	/**
	 * The only path here that does not depend on an account: configs/usr.mod sits directly in the
	 * base directory.
	 */
	public static String getComboUsersModelPath(){  return baseConfigDir+File.separator+usersName;	}
	public static String getConfigPath(String accountName){		return baseConfigDir+File.separator+accountName+File.separator+configName;	}
	/**
	 * Unlike the other builders, this one ends with a separator, so callers can append a file name
	 * straight away.
	 */
	public static String getCurrentAccountFilesPath(String accountName){  return baseConfigDir+File.separator+accountName+File.separator+filesPathName+File.separator;}
	public static String getBaseUserDir(String accountName){return baseConfigDir+File.separator+accountName;}
}
