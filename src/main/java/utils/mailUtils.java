/*
 * Static helpers format mail and discussion data for display and parse the discussion protocol
 * carried in mail bodies. parse first checks that a mail is a discussion mail. It then splits the
 * body on "##" into a header and payload sections, splits the header on "#" into marker, command
 * and numeric fields, and writes the results back into the mail. parseArchive turns the archived
 * sections that parse sets aside into TreeMessage items added to a DiscussingModel. The remaining
 * helpers split recipient lists and compare or split addresses.
 */
package utils;

import d2e.Constants;
import d2e.TreeMessage;

import discussions.DiscussingModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javafx.scene.control.TreeItem;

import mails.mail;

public class mailUtils {

    /**
     * Fixed-width columns: from is padded or cut to 45 characters, subject to 20, and the time
     * text to 21; the time column is left out when date is null.
     */
    public static String toDataString(Date date, String from, String subject) {
        String ret = "";
        if (date == null) {
            ret = String.format("%1$-45.45s %2$-20.20s", from, subject);
        } else {
            ret = String.format("%1$-45.45s %2$-20.20s %3$-21.21s", from, subject, GetTimeRepresentation(date, false));
        }
        return ret;
    }

    /**
     * With wMin true only month, day and year are produced; with false, hours and minutes are
     * appended. The month abbreviation follows the default locale.
     */
    public static String GetTimeRepresentation(Date time, boolean wMin) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(time);
        if (wMin) {
            return String.format(" %1$tb %1$td, %1$tY", calendar);
        }
        return String.format(" %1$tb %1$td, %1$tY | %1$tH:%1$tM", calendar);
    }

    /**
     * Same output as GetTimeRepresentation, taking epoch milliseconds instead of a Date.
     */
    public static String GetTimeRepresentationInMs(long time, boolean wMin) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(time);
        if (wMin) {
            return String.format(" %1$tb %1$td, %1$tY", calendar);
        }
        return String.format(" %1$tb %1$td, %1$tY | %1$tH:%1$tM", calendar);
    }

    public static String treeMessageFormat(TreeMessage m) {
        String t = GetTimeRepresentationInMs(m.getTime(), false);
        String partString = "";
        // Bodies longer than 100 characters are cut to their first 98 plus "..", so a
        // 150-character body shows as exactly 100 characters.
        if (m.getBody().length() > 100) {
            partString = m.getBody().substring(0, 98) + "..";
        } else {
            partString = m.getBody();
        }
        return m.getFrom() + " [" + t + " ]  " + partString;
    }

    // Body layout: header#command#fields...##payload[##archived messages]
    public static boolean parse(mail m) throws NumberFormatException {
        
        // The subject is compared case-sensitively, while the header marker and command ignore
        // case. On a false return the mail may already be partly updated, and non-numeric count
        // fields throw NumberFormatException to the caller.
        if (m.getBody() == null || m.getSubject() == null
                || (m.getSubject().compareTo(Constants.discussionSubject) != 0)) {
            return false;
        }
        // Example: "H#create#3#Topic#7##text##extra##a##b" gives header fields [H, create, 3,
        // Topic, 7] and sections [header, text, extra, a, b]; body becomes "text##extra" and the
        // archive "##a##b". Trailing empty sections are dropped by split.
        String[] sa = m.getBody().split("##");
        if (sa == null || sa.length == 0) {
            return false;
        }
        if (sa[0] == null || sa[0].length() == 0) {
            return false;
        }
        String[] com = sa[0].split("#");
        if (com == null || com.length == 0) {
            return false;
        }
        
        if (checkString(com[0])) {
            return false;
        } else {
            if (com[0].compareToIgnoreCase(Constants.headerString) != 0) {
                return false;
            }
        }
        // Create needs theme count, theme name and message count, a non-empty first payload
        // section and a second one.
        if (com.length < 2 || checkString(com[1])) {
            return false;
        } else {
            if (com[1].compareToIgnoreCase(Constants.createCommand) == 0) {
                m.setCommand(Constants.createCommand);
                
                if (com.length < 3 || checkString(com[2])) {
                    return false;
                } else {
                    m.setLThemeCnt(Integer.parseInt(com[2]));
                }
                if (com.length < 4 || checkString(com[3])) {
                    return false;
                } else {
                    m.setThemeName(com[3]);
                }
                if (com.length < 5 || checkString(com[4])) {
                    return false;
                } else {
                    m.setLMessageCnt(Integer.parseInt(com[4]));
                }

                if (sa.length < 2 || checkString(sa[1])) {
                    return false;
                } else if (sa.length < 3 || sa[2] == null) {
                    return false;
                } else {
                    m.setBody(sa[1] + "##" + sa[2]);
                }
                
                // Each archived section keeps its leading "##", so parseArchive's split yields an
                // empty first element, which it skips.
                if (sa.length > 3) {
                    String rets = "";
                    for (int i = 3; i < sa.length; i++) {
                        rets = rets + "##" + sa[i];
                    }
                    m.setArchiveMessages(rets);
                }
                
            } else if (com[1].compareToIgnoreCase(Constants.messageCommand) == 0) {
                m.setCommand(Constants.messageCommand);
                
                if (com.length < 3 || checkString(com[2])) {
                    return false;
                } else {
                    m.setLThemeCnt(Integer.parseInt(com[2]));
                }
                if (com.length < 4 || checkString(com[3])) {
                    return false;
                } else {
                    m.setLReplyCnt(Integer.parseInt(com[3]));
                }
                if (com.length < 5 || checkString(com[4])) {
                    return false;
                } else {
                    m.setLMessageCnt(Integer.parseInt(com[4]));
                }
                if (sa.length < 2 || sa[1] == null) {
                    return false;
                } else {
                    m.setBody(sa[1]);
                }
            } else if (com[1].compareToIgnoreCase(Constants.replyCommand) == 0) {
                m.setCommand(Constants.replyCommand);
                if (com.length < 3 || checkString(com[2])) {
                    return false;
                } else {
                    m.setLThemeCnt(Integer.parseInt(com[2]));
                }
                if (com.length < 4 || checkString(com[3])) {
                    return false;
                } else {
                    m.setLReplyCnt(Integer.parseInt(com[3]));
                }
                if (sa.length < 2 || sa[1] == null) {
                    return false;
                } else {
                    m.setBody(sa[1]);
                }
            } else if (com[1].compareToIgnoreCase(Constants.updateCommand) == 0) {
                m.setCommand(Constants.updateCommand);
                if (com.length < 3 || checkString(com[2])) {
                    return false;
                } else {
                    m.setLThemeCnt(Integer.parseInt(com[2]));
                }

                if (sa.length < 2 || sa[1] == null) {
                    return false;
                } else {
                    m.setBody(sa[1]);
                }
            } else {
                // The unknown command is recorded on the mail even though parsing fails.
                m.setCommand(Constants.unknownCommand);
                return false;
            }
        }
        return true;
    }

    public static void parseArchive(String archive, DiscussingModel model) throws NumberFormatException 
    {	
        // Each section is read as fields split on "#": two integer ids, a text field, a long time
        // value, and a second text field. Sections with fewer than five fields are skipped, and
        // extra fields are ignored. A bad number throws after earlier sections have already been
        // added to the model.
        String[] arch = archive.split("##");

        for (int i = 0; i < arch.length; i++) {
            if (arch[i] == null || arch[i].length() == 0) {
		continue;
            }

            String[] strings = arch[i].split("#");
            if (strings.length < 5) {
                continue;
            }

            int messId = 0;
            if (strings[0] != null) {
                messId = Integer.parseInt(strings[0]);
            }
            int replyId = 0;
            if (strings[1] != null) {
                replyId = Integer.parseInt(strings[1]);
            }
            long timeValue = 0;
            if (strings[3] != null) {
                timeValue = Long.parseLong(strings[3]);
            }
            TreeMessage mess = new TreeMessage(messId, replyId, timeValue, strings[2], strings[4], false, null);

            final TreeItem<TreeMessage> newItem = new TreeItem<>(mess);
            newItem.setExpanded(true);
            model.addMessage(newItem);
        }
    }

    /**
     * True for null or an empty string.
     */
    public static boolean checkString(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Expects "r1;r2##rest": recipients before the first "##" are appended to r, and the second
     * section is returned. Example: "a@x;b@y##hello" adds two entries and returns "hello". Without
     * "##", reading params[1] throws ArrayIndexOutOfBoundsException.
     */
    public static String getRecieps(String s, ArrayList<String> r) {
        String[] params = s.split("##");
        String[] rs = params[0].split(";");
        for (int i = 0; i < rs.length; i++) {
            r.add(rs[i]);
        }
        return params[1];
    }

    /**
     * Appends every ";"-separated piece, empty interior pieces included.
     */
    public static void updateRecieps(String s, ArrayList<String> r) {
        String[] rs = s.split(";");
        for (int i = 0; i < rs.length; i++) {
            r.add(rs[i]);
        }
    }

    public static boolean comparePrefixes(String mail1, String mail2) {
        String[] fromMail1 = mail1.split("@");
        String[] fromMail2 = mail2.split("@");

        if (fromMail1.length < 2 || fromMail2.length < 2) {
            return false;
        }

        if (fromMail1[0].compareToIgnoreCase(fromMail2[0]) == 0) {
            return true;
        }

        return false;
    }
    
     public static String[] parseMailAdresses(String mails) {         
         // Runs of ";" or "," count as one separator, so "a;b,,c" gives [a, b, c]; surrounding
         // spaces are kept, and a leading separator yields an empty first element.
         return mails.split("[;,]+");
     }
    
}
