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
     * The list without the addressee, so that each participant is sent the others.
     */
    public static String getRecipients(ArrayList<String> list, String addressee) {
        ArrayList<String> others = new ArrayList<String>(list);
        others.remove(addressee);
        return getAllRecipients(others);
    }
}
