/*
 * One message as shown in a tree: its ids, sender, body, time, display color and read state, plus
 * a reference to the underlying mail. Messages sort by time, and their text comes from
 * mailUtils.treeMessageFormat. The read state lives both in a plain flag and in a bindable
 * property, and the setter and the constructor keep the two equal.
 */
package d2e;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.paint.Color;

import mails.mail;

import utils.mailUtils;

/**
* TreeMessage class - the global summary data class, that is used by Main Frame and other classes, which
* have Tree nodes
*/
public class TreeMessage implements Comparable<TreeMessage>{
    private int    messID;
    /**
     * The id of the message this one replies to; the tree links replies to parents with it.
     */
    private int    replyID;
    private String from="";
    private String body="";
    private long   time;
    private Color color=null;
    
    private boolean setBorder=false;
    private boolean hasRead=false;

    
    /**
     * Public and writable; writing it directly leaves hasRead unchanged, while setHasRead updates
     * both.
     */
    public BooleanProperty isRead=new SimpleBooleanProperty(false);
    /**
     * An observable flag for whether the message's cell is currently selected.
     */
    public BooleanProperty isCellSelected=new SimpleBooleanProperty(false);
    
    private mail Mail;

    public mail getMail() {
        return Mail;
    }

    public void setMail(mail Mail) {
        this.Mail = Mail;
    }

  public boolean isHasRead() {
    return hasRead;
  }

  /**
   * Updates the plain flag and the observable property together, so listeners on isRead see the
   * change.
   */
  public void setHasRead(boolean hasRead) {
    this.hasRead = hasRead;
    isRead.setValue(hasRead);
  }

  
  public boolean isSetBorder() {
    return setBorder;
  }

  public void setSetBorder(boolean setBorder) {
    this.setBorder = setBorder;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }
  
  public int getMessID() {
    return messID;
  }

  public void setMessID(int messID) {
    this.messID = messID;
  }

  public int getReplyID() {
    return replyID;
  }

  public void setReplyID(int replyID) {
    this.replyID = replyID;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

    
    public TreeMessage(int messID,int replyID,long time,String from,String body,boolean isR,mail ref){
      this.messID=messID;this.replyID=replyID;this.time=time;this.body=body;this.from=from;hasRead=isR;isRead.setValue(isR);Mail=ref;
    }

    @Override
    public int compareTo(TreeMessage o) {
        // Long.compare avoids the overflow a subtraction cast to int could cause. For times 5 and
        // 9 the result is -1, so earlier messages sort first.
        return Long.compare(this.time, o.time);
    }
    
    @Override public String toString(){
      return mailUtils.treeMessageFormat(this);
    }
}
