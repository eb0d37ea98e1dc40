/*
 * Holds one mail message as a persistence entity: addresses, subject, body, timestamp, a type code
 * and read and deleted flags are stored. Fonts and JavaFX boolean properties are marked transient,
 * so they live only in memory for list cells. Instances sort newest first through compareTo.
 * toString, which the cell text getter reuses, renders date, sender and subject through mailUtils.
 * setMailRead is the only setter that keeps a stored flag and its observable property in step.
 */
package mails;

import d2e.customCellInterface;

import java.util.Date;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import utils.mailUtils;

@Entity
public class mail implements Comparable<mail>, customCellInterface {
    /**
     * Left null until the persistence provider assigns a generated key when the entity is first
     * saved.
     */
    @Id
    @GeneratedValue
    private Integer id;

    public Integer getId(){
        return id;
    }
    public void setId(Integer value) {
        id = value;
    }

    /**
     * Codes for mailType. setMailType accepts any int, so these four values are the only meanings
     * the class itself defines. newMailFrame marks outgoing messages with sentMail.
     */
    public static final int simpleMail = 0;
    public static final int discussionMail = 1;
    public static final int sentMail = 2;
    public static final int draftMail = 3;
    int mailType = simpleMail; // 0 - simple, 1- discussion

    public int getMailType() {
        return mailType;
    }

    public void setMailType(int mailType) {
        this.mailType = mailType;
    }

    private boolean isDeleted = false;

    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Transient fields like this one are skipped by persistence and start again from their
     * initializers on every load.
     */
    @Transient
    SimpleBooleanProperty fontProperty = new SimpleBooleanProperty(false);

    private String accountName = "";
    @Lob
    private String fromName = "";
    @Lob
    private String toName = "";
    @Lob
    private String subject = "";
    @Lob
    private String body = "";
    /**
     * MIME type of body. It stays plain text unless setBodyType changes it.
     */
    private String bodyType = "text/plain";
    private boolean bodyReaded = false;

    @Lob
    private String archiveMessages = "";

    public String getArchiveMessages() {
        return archiveMessages;
    }

    public void setArchiveMessages(String archiveMessages) {
        this.archiveMessages = archiveMessages;
    }

    public boolean isBodyReaded() {
        return bodyReaded;
    }

    public void setBodyReaded(boolean bodyReaded) {
        this.bodyReaded = bodyReaded;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    /**
     * Stored with both date and time. compareTo reads it without a null check, so any mail that
     * gets sorted needs a date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dateValue = null;

    String uid = "";

    @Transient
    private Font font;

    @Transient
    private Font fontBold;

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFontBold() {
        return fontBold;
    }

    public void setFontBold(Font fontBold) {
        this.fontBold = fontBold;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Date getDate() {
        return dateValue;
    }

    public void setDate(Date date) {
        dateValue = date;
    }

    private String command = "";

    private int lThemeCnt;
    private int lReplyCnt;
    private int lMessageCnt;
    private String themeName = "";

    /**
     * Observable mirror of mailRead for UI binding. With field access, a load sets mailRead
     * directly, and this property stays false until setMailRead is called.
     */
    @Transient
    public BooleanProperty isRead = new SimpleBooleanProperty(false);

    @Transient
    public BooleanProperty isCellSelected = new SimpleBooleanProperty(false);

    private boolean mailRead = false;

    public boolean isMailRead() {
        return mailRead;
    }

    public void setMailRead(boolean mailRead) {
        this.mailRead = mailRead;
        isRead.setValue(mailRead);
    }
    
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getFrom() {
        return fromName;
    }

    public void setFrom(String from) {
        fromName = from;
    }

    public int getLMessageCnt() {
        return lMessageCnt;
    }

    public void setLMessageCnt(int lMessageCnt) {
        this.lMessageCnt = lMessageCnt;
    }

    public int getLReplyCnt() {
        return lReplyCnt;
    }

    public void setLReplyCnt(int lReplyCnt) {
        this.lReplyCnt = lReplyCnt;
    }

    public int getLThemeCnt() {
        return lThemeCnt;
    }

    public void setLThemeCnt(int lThemeCnt) {
        this.lThemeCnt = lThemeCnt;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getTo() {
        return toName;
    }

    public void setTo(String to) {
        toName = to;
    }
    
    @Override
    public String toString() {
        // The displayed text comes entirely from mailUtils.toDataString, built from the date,
        // sender and subject; body and recipient play no part.
        return mailUtils.toDataString(dateValue, fromName, subject);
    }
    
    public String getValueEx() {
        return toString();
    }

    public Color getColor() {
        return null;
    }

    public boolean isRead() {
        return true;
    }

    /**
     * Orders by date in reverse. If this mail is newer, dateValue.compareTo is positive and -1 is
     * returned, so a sort puts the newest mails first; equal dates give 0. A null date on either
     * side throws NullPointerException.
     */
    public int compareTo(mail o) {
        int res = dateValue.compareTo(o.getDate());
        if (res > 0) return -1;
        else if (res < 0) return 1;
        else return 0;
    }
}
