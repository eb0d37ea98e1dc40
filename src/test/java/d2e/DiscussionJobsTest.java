/*
 * Exercises discussions end to end for one account, extending OneAccountApp for its stage, panel
 * and server. The tests are ordered so later ones reuse the Lunch and Trip discussions made
 * earlier. Discussion traffic travels as mails whose bodies are '#'-separated commands starting
 * with d2e#create, d2e#message or d2e#update. The tests deliver such bodies to the account and
 * read the bodies sent out from the server's mailboxes. The helpers filter the account's stored
 * discussion mails by discussion number.
 */
package d2e;

import static d2e.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;


import data.DAOclass;

import discussions.DiscussingFrame;
import discussions.discussClass;
import discussions.discussingInfo;
import discussions.newDiscussFrame;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import mails.mail;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Discussions: start one, receive them, open one and reply, its info, mark read and delete. */
class DiscussionJobsTest extends OneAccountApp {

    static discussClass discussion(String name) {
        return TestSupport.discussion(panel, name);
    }

    /**
     * The list returned by getDiscussionMessages is used as a List of mail without a checked cast.
     */
    @SuppressWarnings("unchecked")
    static List<mail> stored() {
        return DAOclass.getInstance().getDiscussionMessages(alice);
    }

    /** The stored create and message mails of a discussion. */
    static List<mail> messages(int discussion) {
        // Update mails change only the participant list, so only the create and message mails of
        // that discussion are counted.
        return stored().stream().filter(m -> m.getLThemeCnt() == discussion
                && !m.getCommand().equals(Constants.updateCommand)).collect(Collectors.toList());
    }

    @Test
    @Order(1)
    void newDiscussionAsksForThemeAndMessageThenInvitesEveryRecipientAndTheAccount() {
        run(() -> menuItem(stage, "New Discussion").fire());
        newDiscussFrame frame = fx(() -> window(newDiscussFrame.class));
        Parent root = fx(() -> frame.getScene().getRoot());
        // Pressing Invitation with empty fields must keep the frame open and show the enter-theme
        // prompt.
        run(() -> click(button(root, strings.getString("new_discuss_frame_invitation")), 1));
        assertTrue(fx(frame::isShowing));
        assertTrue(fx(() -> find(root, Label.class).stream()
                .anyMatch(l -> l.getText().equals(strings.getString("new_discuss_frame_enter_theme")))));

        run(() -> {
            List<TextField> fields = find(root, TextField.class);
            fields.get(0).setText("Lunch");
            find(root, TextArea.class).get(0).setText("Where?");
            // The second text field is the recipient input; Add moves its text into the users
            // list.
            fields.get(1).setText("bob@localhost");
            click(button(root, strings.getString("new_discuss_frame_add")), 1);
        });
        assertEquals(List.of("bob@localhost"), fx(() -> find(root, ListView.class).get(0).getItems()));
        run(() -> click(button(root, strings.getString("new_discuss_frame_invitation")), 1));
        assertFalse(fx(frame::isShowing));
        assertTrue(discussion("Lunch").isbCoordinator());

        pollNow();
        // The invitation body carries the discussion number, the theme, the participants joined
        // with ';' (the account first, then the recipient) and the first message. The account's
        // own mailbox gets the same body, and the second poll reads it back without creating a
        // second discussion.
        List<String> invitation = received(server, "bob@localhost", true);
        assertEquals(1, invitation.size());
        assertTrue(invitation.get(0).startsWith("d2e#create#" + discussion("Lunch").getId() + "#Lunch#"));
        assertTrue(invitation.get(0).endsWith("##alice@localhost;bob@localhost##Where?"));
        assertEquals(invitation, received(server, alice, true));
        pollNow();
        assertEquals(1, fx(() -> panel.getDm().getSize()));
    }

    @Test
    @Order(2)
    void createDiscussionOnAMailListsItsSender() {
        deliver(alice, "Question", "shall we talk?");
        pollNow();
        run(() -> openFolder(panel, AccountPanel.incConst));
        ListView<mail> list = fx(() -> find(panel.getIncoming(), ListView.class).get(0));
        run(() -> {
            list.getSelectionModel().select(0);
            click(button(panel.getIncoming(), "Create discussion"), 1);
        });
        newDiscussFrame frame = fx(() -> window(newDiscussFrame.class));
        assertEquals(List.of("bob@localhost"), fx(() -> frame.getUsersList().getItems()));
        run(frame::close);
    }

    @Test
    @Order(3)
    void createMessageAndUpdateMailsBuildAndChangeADiscussion() {
        // A create body can carry replies after the first message: here message 601, with parent
        // 600, follows "Let's go", so it becomes the root's child. A discussion that is received
        // rather than started has no coordinator.
        deliver(alice, Constants.discussionSubject,
                "d2e#create#500#Trip#600##bob@localhost;alice@localhost##Let's go##601#600#bob@localhost#1000#first reply");
        pollNow();
        discussClass trip = discussion("Trip");
        assertFalse(trip.isbCoordinator());
        assertEquals("Let's go", trip.getModel().getRoot().getValue().getBody());
        assertEquals(List.of("first reply"), fx(() -> trip.getModel().getRoot().getChildren().stream()
                .map(i -> i.getValue().getBody().trim()).collect(Collectors.toList())));

        // A message naming parent 601 puts 602 under it, and an update replaces the participant
        // list in the given order. A body whose discussion number is "x" is kept as an ordinary
        // Incoming mail.
        deliver(alice, Constants.discussionSubject, "d2e#message#500#601#602##second");
        deliver(alice, Constants.discussionSubject, "d2e#update#500##carol@localhost;bob@localhost;alice@localhost");
        deliver(alice, Constants.discussionSubject, "d2e#message#x#601#603##broken numbers");
        pollNow();
        assertTrue(fx(() -> panel.getIncoming().getModel().getData().stream().anyMatch(m -> m.getBody().contains("broken numbers"))));
        assertEquals("second", fx(() -> trip.getModel().getMessageByID(602).getParent().getValue().getMessID() == 601
                ? trip.getModel().getMessageByID(602).getValue().getBody().trim() : null));
        assertEquals(List.of("carol@localhost", "bob@localhost", alice),
                fx(() -> trip.getRecs().stream().map(String::trim).collect(Collectors.toList())));
    }

    @Test
    @Order(4)
    void openingADiscussionShowsMessagesAndSendsRepliesToEveryParticipant() {
        discussClass trip = discussion("Trip");
        // Double-clicking the selected discussion in the Discussions folder opens its
        // DiscussingFrame.
        run(() -> {
            openFolder(panel, AccountPanel.discConst);
            panel.getDiscuss().getList().getSelectionModel().select(trip);
            click(panel.getDiscuss().getList(), 2);
        });
        DiscussingFrame frame = fx(() -> window(DiscussingFrame.class));
        Parent root = fx(() -> frame.getScene().getRoot());
        @SuppressWarnings("unchecked")
        TreeView<TreeMessage> tree = fx(() -> find(root, TreeView.class).get(0));
        TreeItem<TreeMessage> second = fx(() -> trip.getModel().getMessageByID(602));
        run(() -> {
            tree.getSelectionModel().select(tree.getRow(second));
            click(tree, 1);
        });
        assertEquals("second", fx(() -> find(root, TextArea.class).get(0).getText().trim()));
        // Selecting 602 sets isCellSelected on its parent, 601.
        assertTrue(fx(() -> trip.getModel().getMessageByID(601).getValue().isCellSelected.get()));
        // moving on to the read root before the delay still marks the message shown
        run(() -> {
            tree.getSelectionModel().select(0);
            click(tree, 1);
        });
        // The read mark comes only after the delay; the stored copy of 602 is then marked read as
        // well.
        waitFor(() -> second.getValue().isHasRead(), "the message to count as read");
        assertTrue(stored().stream().anyMatch(m -> m.getLMessageCnt() == 602 && m.isMailRead()));
        run(() -> {
            tree.getSelectionModel().select(tree.getRow(second));
            click(tree, 1);
        });

        // The reply becomes a child of the selected message 602, and after a poll every
        // participant, the account included, gets a message body naming discussion 500 and parent
        // 602.
        run(() -> {
            find(root, TextArea.class).get(1).setText("count me in");
            click(button(root, strings.getString("disc_frame_send")), 1);
        });
        assertEquals(List.of("count me in"), fx(() -> second.getChildren().stream()
                .map(i -> i.getValue().getBody()).collect(Collectors.toList())));
        pollNow();
        for (String participant : List.of("bob@localhost", "carol@localhost", alice)) {
            assertTrue(received(server, participant, true).stream()
                    .anyMatch(b -> b.startsWith("d2e#message#500#602#") && b.endsWith("##count me in")), participant);
        }
        run(frame::close);
    }

    @Test
    @Order(5)
    void theCoordinatorChangesTheParticipantsAndRefreshMailsTheListAndTheDiscussionSoFarToTheAddedOnes() {
        discussClass lunch = discussion("Lunch");
        // The root message id is used to build a message body that lands under Lunch's first
        // message.
        int rootId = lunch.getModel().getRoot().getValue().getMessID();
        deliver(alice, Constants.discussionSubject, "d2e#message#" + lunch.getId() + "#" + rootId + "#900##pizza");
        pollNow();
        run(() -> contextMenu(panel, lunch, strings.getString("main_frame_disc_settings")));
        discussingInfo info = fx(() -> window(discussingInfo.class));
        Parent root = fx(() -> info.getScene().getRoot());
        assertEquals("Lunch", fx(() -> find(root, TextField.class).get(0).getText()));
        ListView<?> users = fx(() -> find(root, ListView.class).get(0));
        // The info window lists only the participants other than the account, while getRecs
        // includes the account too.
        assertEquals(List.of("bob@localhost"), fx(users::getItems));
        assertEquals(List.of(alice, "bob@localhost"), fx(lunch::getRecs));
        // Adding one participant, removing the existing one and pressing Refresh closes the window
        // and sets the list to the new participant followed by the account.
        run(() -> {
            find(root, TextField.class).get(1).setText("carol@localhost");
            button(root, "Add").fire();
            users.getSelectionModel().select(0);
            button(root, strings.getString("discussing_info_remove")).fire();
            button(root, strings.getString("discussing_info_refresh")).fire();
        });
        assertFalse(fx(info::isShowing));
        assertEquals(List.of("carol@localhost", alice), fx(lunch::getRecs));
        pollNow();
        pollNow();
        // The added participant gets an update with the new list and a create mail replaying the
        // discussion so far, including the 900 reply. The removed participant still has only its
        // original invitation.
        List<String> carol = received(server, "carol@localhost", true);
        assertTrue(carol.contains("d2e#update#" + lunch.getId() + "##carol@localhost;alice@localhost"));
        assertTrue(carol.stream().anyMatch(b -> b.startsWith("d2e#create#" + lunch.getId() + "#Lunch#" + rootId
                + "##carol@localhost;alice@localhost##Where?##900#" + rootId + "#bob@localhost#")
                && b.endsWith("#pizza")));
        assertEquals(1, received(server, "bob@localhost", true).stream().filter(b -> b.startsWith("d2e#create#" + lunch.getId())).count());
        assertEquals(List.of("carol@localhost", alice), fx(() -> lunch.getRecs().stream().map(String::trim).collect(Collectors.toList())));
    }

    @Test
    @Order(6)
    void markReadStoresTheCreateMailAndEveryMessageOfTheDiscussionAsRead() {
        // A new unread message makes Trip unread before its mark-read, and Lunch still has the
        // unread 900 message.
        deliver(alice, Constants.discussionSubject, "d2e#message#500#602#603##third");
        pollNow();
        for (discussClass d : List.of(discussion("Trip"), discussion("Lunch"))) {
            assertFalse(messages(d.getId()).stream().allMatch(mail::isMailRead), d.getName());
            run(() -> contextMenu(panel, d, strings.getString("main_frame_select")));
            assertTrue(d.isHasRead());
            assertTrue(messages(d.getId()).stream().allMatch(mail::isMailRead), d.getName());
        }
        assertEquals(4, messages(500).size());
    }

    @Test
    @Order(7)
    void deleteRemovesTheDiscussionWhenConfirmed() {
        discussClass lunch = discussion("Lunch");
        run(() -> {
            answer(true);
            contextMenu(panel, lunch, "delete");
        });
        assertNull(discussion("Lunch"));
        assertNotNull(discussion("Trip"));
    }
}
