/*
 * Exercises the program's rules directly, through their static helpers and model objects and
 * without a mail server. The rules covered are the parsing of discussion mail bodies into commands
 * and fields, the building of the reply tree from archive text, the joining and reading of
 * recipient lists, address matching, list-line formatting, and account settings files. A single
 * clean start before all tests empties the config and mail folders and starts the JavaFX platform.
 * The settings and account-folder tests therefore begin from empty folders. Small helpers build a
 * parsed mail, a discussion model with a chosen root id, and bare tree messages for the tests to
 * feed in.
 */
package d2e;

import static org.junit.jupiter.api.Assertions.*;

import discussions.DiscussingModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javafx.scene.control.TreeItem;

import logics.protocols;

import mails.mail;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import transport.paramInterface;

import utils.mailUtils;

/** The rules the jobs rest on: the discussion body format, recipient lists, the reply tree and account settings. */
class RulesTest {

    @BeforeAll
    static void start() throws Exception {
        TestSupport.cleanStart();
        // The account manager singleton is first touched only after the clean start has emptied
        // the folders.
        AccountsManage.getInstance();
    }

    /**
     * Asserts that parse's boolean matches the expectation, with the body as the failure message.
     * The mail is returned even when parse refuses it, so callers can inspect what parse set, such
     * as the command.
     */
    static mail parsed(String subject, String body, boolean expected) {
        mail m = new mail();
        m.setSubject(subject);
        m.setBody(body);
        assertEquals(expected, mailUtils.parse(m), body);
        return m;
    }

    /**
     * Messages attach below this root when their replyTo equals rootId.
     */
    static DiscussingModel model(int rootId) {
        return new DiscussingModel(new TreeItem<TreeMessage>(new TreeMessage(rootId, 0, 0, "a@x", "root", true, null)));
    }

    /**
     * The id also serves as the time, and the body is "m" plus the id. Each message is a child of
     * whatever message has id replyTo.
     */
    static TreeItem<TreeMessage> message(int id, int replyTo) {
        return new TreeItem<TreeMessage>(new TreeMessage(id, replyTo, id, "b@y", "m" + id, false, null));
    }

    @Test
    void parseReadsEachCommand() {
        // After the header come theme counter 1, the theme name and message counter 2. The
        // recipient list and the first text, joined by "##", form the body. Everything from the
        // next "##" on is kept unparsed as the archive.
        mail create = parsed(Constants.discussionSubject, "d2e#create#1#Theme#2##a@x;b@y##hello##3#2#b@y#1000#reply", true);
        assertEquals(Arrays.asList(Constants.createCommand, 1, "Theme", 2, "a@x;b@y##hello", "##3#2#b@y#1000#reply"),
                Arrays.asList(create.getCommand(), create.getLThemeCnt(), create.getThemeName(), create.getLMessageCnt(),
                        create.getBody(), create.getArchiveMessages()));

        // A message carries the theme counter, the reply-to id and its own message counter before
        // the "##" text.
        mail message = parsed(Constants.discussionSubject, "d2e#message#1#2#3##text", true);
        assertEquals(Arrays.asList(Constants.messageCommand, 1, 2, 3, "text"), Arrays.asList(message.getCommand(),
                message.getLThemeCnt(), message.getLReplyCnt(), message.getLMessageCnt(), message.getBody()));

        // A reply has no message counter of its own.
        mail reply = parsed(Constants.discussionSubject, "d2e#reply#1#2##text", true);
        assertEquals(Arrays.asList(Constants.replyCommand, 1, 2, "text"),
                Arrays.asList(reply.getCommand(), reply.getLThemeCnt(), reply.getLReplyCnt(), reply.getBody()));

        // An update carries only the theme counter and the new recipient list.
        mail update = parsed(Constants.discussionSubject, "d2e#update#1##a@x;b@y", true);
        assertEquals(Arrays.asList(Constants.updateCommand, 1, "a@x;b@y"),
                Arrays.asList(update.getCommand(), update.getLThemeCnt(), update.getBody()));
    }

    @Test
    void parseRefusesOtherSubjectsHeadersCommandsAndMissingFields() {
        parsed("Hello", "d2e#message#1#2#3##text", false);
        parsed(Constants.discussionSubject, "xyz#message#1#2#3##text", false);
        // An unknown command is refused, but parse still sets the command to unknownCommand.
        assertEquals(Constants.unknownCommand, parsed(Constants.discussionSubject, "d2e#close#1##text", false).getCommand());
        // A create without the message counter, a create whose body lacks the "##" text part, and
        // message or update bodies cut short must all be refused.
        parsed(Constants.discussionSubject, "d2e#create#1#Theme##a@x##hello", false);
        parsed(Constants.discussionSubject, "d2e#create#1#Theme#2##a@x", false);
        parsed(Constants.discussionSubject, "d2e#message#1#2##text", false);
        parsed(Constants.discussionSubject, "d2e#message#1#2#3", false);
        parsed(Constants.discussionSubject, "d2e#update#1", false);
        mail noBody = new mail();
        noBody.setSubject(Constants.discussionSubject);
        // A null body yields false rather than an exception.
        noBody.setBody(null);
        assertFalse(mailUtils.parse(noBody));
        // A non-numeric counter is not refused; the NumberFormatException escapes parse.
        assertThrows(NumberFormatException.class, () -> parsed(Constants.discussionSubject, "d2e#message#one#2#3##text", false));
    }

    @Test
    void parseArchiveAddsEachCompleteEntryUnderItsParent() {
        DiscussingModel model = model(2);
        // Each entry is "##" followed by id#replyTo#sender#time#body. "short#entry" lacks those
        // fields and is skipped. Entry 3 hangs under root 2 and entry 4 under 3, so the root keeps
        // a single child.
        mailUtils.parseArchive("##3#2#b@y#1000#first##short#entry##4#3#c@z#2000#second", model);
        assertEquals("first", model.getMessageByID(3).getValue().getBody());
        assertEquals(1000, model.getMessageByID(3).getValue().getTime());
        assertSame(model.getMessageByID(3), model.getMessageByID(4).getParent());
        assertEquals(1, model.getRoot().getChildren().size());
    }

    @Test
    void addMessageDropsAReplyToAnUnknownParent() {
        DiscussingModel model = model(10);
        model.addMessage(message(11, 10));
        model.addMessage(message(12, 11));
        // Parent 99 is not in the tree, so message 13 is not added anywhere.
        model.addMessage(message(13, 99));
        assertSame(model.getMessageByID(11), model.getMessageByID(12).getParent());
        assertFalse(model.isMessageExist(13));
        assertEquals(1, model.getRoot().getChildren().size());
    }

    @Test
    void recipientListsAreJoinedWithSemicolonsAndReadBackByGetRecieps() {
        ArrayList<String> all = new ArrayList<String>(List.of("a@x", "b@y", "c@z"));
        assertEquals("a@x;b@y;c@z", protocols.getAllRecipients(all));
        // Passing "b@y" still yields all three addresses.
        assertEquals("a@x;b@y;c@z", protocols.getRecipients(all, "b@y"));
        ArrayList<String> read = new ArrayList<String>();
        // getRecieps splits the part before "##" on ";" into the given list and returns the text
        // after it.
        assertEquals("hello", mailUtils.getRecieps(protocols.getAllRecipients(all) + "##hello", read));
        assertEquals(all, read);
    }

    @Test
    void comparePrefixesComparesTheLocalPartsIgnoringCase() {
        // Only the parts before "@" are compared, ignoring case. An address without "@" does not
        // match one that has it.
        assertTrue(mailUtils.comparePrefixes("Bob@x", "bob@y"));
        assertFalse(mailUtils.comparePrefixes("bob@x", "alice@x"));
        assertFalse(mailUtils.comparePrefixes("bob", "bob@x"));
    }

    @Test
    void toDataStringLinesUpSenderSubjectAndDate() {
        String from = "someone.with.a.very.long.address@example.organisation";
        String line = mailUtils.toDataString(new Date(0), from, "Subject");
        // The columns are a 45-character sender (longer addresses are cut), a 20-character subject
        // and a 21-character date, separated by single spaces. A null date drops the date column
        // and its space, leaving 66 characters.
        assertEquals(45 + 1 + 20 + 1 + 21, line.length());
        assertTrue(line.startsWith(from.substring(0, 45) + " Subject "));
        assertEquals(45 + 1 + 20, mailUtils.toDataString(null, "a@x", "Subject").length());
    }

    @Test
    void getInterfaceAppliesProviderDefaultsOnlyToNewAccounts() {
        // Gmail gets SSL, STARTTLS and SMTP port 465. AOL and mail.com get port 587, and other
        // domains get no SSL.
        paramInterface gmail = AccountsManage.getInstance().getInterface("me@gmail.com");
        assertTrue(gmail.isIsUsingSSL() && gmail.isIsUsingSTARTTLS());
        assertEquals("465", gmail.getSslSmtpPort());
        for (String address : List.of("me@aol.com", "me@mail.com")) {
            paramInterface pi = AccountsManage.getInstance().getInterface(address);
            assertTrue(pi.isIsUsingSSL() && pi.isIsUsingSTARTTLS(), address);
            assertEquals("587", pi.getSslSmtpPort(), address);
        }
        assertFalse(AccountsManage.getInstance().getInterface("me@example.org").isIsUsingSSL());

        // Once a file is saved, its values win over the provider defaults.
        gmail.setIsUsingSSL(false);
        gmail.setPassword("secret");
        gmail.saveToFile();
        assertFalse(AccountsManage.getInstance().getInterface("me@gmail.com").isIsUsingSSL());
        // The file is removed so no later test sees this account.
        gmail.deleteAccountFile();
    }

    @Test
    void checkConfigsListsAccountFoldersOnly() throws Exception {
        // A folder named like an address counts as an account; the plain files beside it must not.
        new File("configs/a@x").mkdirs();
        for (String name : List.of("x.conf", "x.conf~", "usr.mod")) {
            new File("configs", name).createNewFile();
        }
        assertTrue(AccountsManage.getInstance().checkConfigs());
        List<String> accounts = AccountsManage.getInstance().getAccountsList();
        assertTrue(accounts.contains("a@x"));
        assertFalse(accounts.stream().anyMatch(n -> n.startsWith("x.conf") || n.endsWith(".mod")), accounts.toString());
    }

    @Test
    void settingsAreSavedOwnerOnlyAndRestoredAndDefaultFromTheAddress() throws Exception {
        paramInterface fresh = new paramInterface("user@example.org");
        // Without a saved file, the login is the local part and the servers are "imap." and
        // "smtp." plus the domain.
        assertEquals(Arrays.asList("user", "imap.example.org", "smtp.example.org"),
                Arrays.asList(fresh.getLogin(), fresh.getIncomingServer(), fresh.getSendServer()));

        fresh.setLogin("login");
        // A password containing "=" and an empty send server test that such values survive the
        // round trip.
        fresh.setPassword("pa=ss");
        fresh.setIncomingServer("in.host");
        fresh.setSendServer("");
        fresh.setPop3Port("1143");
        fresh.setSmtpPort("1025");
        fresh.setSslPop3Port("1993");
        fresh.setSslSmtpPort("1465");
        fresh.setSmtpAuth(false);
        fresh.setIsUsingSSL(true);
        fresh.setIsUsingSTARTTLS(true);
        fresh.saveToFile();
        // The saved file must be readable and writable by its owner only. This check needs a POSIX
        // file system.
        assertEquals(PosixFilePermissions.fromString("rw-------"),
                Files.getPosixFilePermissions(new File(Constants.getConfigPath("user@example.org")).toPath()));
        // A new object for the same address reads back the file just written.
        paramInterface back = new paramInterface("user@example.org");
        assertEquals(Arrays.asList("login", "pa=ss", "in.host", "", "1143", "1025", "1993", "1465", false, true, true),
                Arrays.asList(back.getLogin(), back.getPassword(), back.getIncomingServer(), back.getSendServer(),
                        back.getPop3Port(), back.getSmtpPort(), back.getSslPop3Port(), back.getSslSmtpPort(),
                        back.isSmtpAuth(), back.isIsUsingSSL(), back.isIsUsingSTARTTLS()));
    }
}
