package logics;

import java.util.ArrayList;

/**
 * Recipient lists as discussion mails carry them: addresses joined with ";".
 */
public class protocols {

    public static String getAllRecipients(ArrayList<String> list) {
        return String.join(";", list);
    }

    /**
     * The list as the addressee is sent it: every participant, the addressee included.
     */
    public static String getRecipients(ArrayList<String> list, String addressee) {
        return getAllRecipients(list);
    }
}
