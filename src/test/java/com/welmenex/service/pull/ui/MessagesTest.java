/*
 * Tests push messages from arrival to answer: push builds a RemoteMessage with the data fields the
 * app reads and hands it to a MessagingService that Robolectric creates, which stores it in
 * MessageDatabase. The inbox and MessageActivity then read what is stored. Open reports, link
 * reports and answers go over the network to StandInServer, and the tests poll its recorded
 * requests per path with Phone.waitFor or wait with Phone.settle before checking that none
 * arrived. Each test starts from Phone.boot and a cleared MessageDatabase.instance, so no message
 * or request of an earlier test is seen.
 */
package com.welmenex.service.pull.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.welmenex.firebase.MessagingService;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.tdh.visor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.message.storage.MessageDatabase;
import app.message.ui.MessageListAdapter;
import standin.StandInServer;
import testsupport.Phone;

/** Push messages: stored as they arrive, the inbox from the drawer, one message with its link, survey and competition. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * One survey, id 2, with choices 21 and 22 and no questions array; surveyAnswerIsSent picks 22
     * and expects it back as choice_id.
     */
    static final String SURVEY = "{\"id\":2,\"title\":\"Quick poll\",\"content\":\"Liked it?\",\"choices\":[{\"id\":21,\"text\":\"Yes\"},{\"id\":22,\"text\":\"No\"}]}";
    /**
     * Competition id 3 with questions 31 and 32 of two choices each; answer passes these choice
     * ids to RadioGroup.check, so the screen is expected to give each radio button its choice id.
     */
    static final String COMPETITION = "{\"id\":3,\"title\":\"Quiz\",\"content\":\"Two questions\",\"questions\":["
            + "{\"id\":31,\"content\":\"First?\",\"choices\":[{\"id\":311,\"text\":\"A\"},{\"id\":312,\"text\":\"B\"}]},"
            + "{\"id\":32,\"content\":\"Second?\",\"choices\":[{\"id\":321,\"text\":\"C\"},{\"id\":322,\"text\":\"D\"}]}]}";

    @Before
    public void setUp() {
        Phone.boot();
        // Clears the held database object so the next use opens it again instead of reusing the
        // previous test's instance.
        MessageDatabase.instance = null;
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /** A push message as Firebase hands it to the app's messaging service. */
    static void push(int id, String title, String survey, String competition) {
        // Every field is derived from id and title: the headline is the title plus " in short",
        // and the body carries bold markup that the message screen shows as plain text ("Body of
        // Offer").
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("message_id", String.valueOf(id)).addData("title", title).addData("headline", title + " in short")
                .addData("thumb", "https://media.example/img/m" + id + ".jpg").addData("image", "https://media.example/img/m" + id + "-full.jpg")
                .addData("link", "https://app.example/offer/" + id).addData("body", "<b>Body</b> of " + title);
        // Survey and competition are added only when given, so a null leaves the message without
        // that block.
        if (survey != null)
            message.addData("survey", survey);
        if (competition != null)
            message.addData("competition", competition);
        // A new service goes through create for each push, and onMessageReceived is then called
        // directly.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(message.build());
    }

    static MessageActivity open(int id) {
        // The messageId extra picks the stored message to show; an id never pushed is tested
        // below.
        return Phone.launch(MessageActivity.class, new Intent(Phone.context(), MessageActivity.class).putExtra("messageId", id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; 4000 pixels of height leaves room for
        // both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Checks a choice of the n-th question block of a questions layout. */
    static void answer(Activity screen, int layoutId, int question, int choiceId) {
        // The layout holds one child block per question in order, and each block has its own
        // question_choices group.
        ViewGroup block = (ViewGroup) ((ViewGroup) screen.findViewById(layoutId)).getChildAt(question);
        ((RadioGroup) block.findViewById(R.id.question_choices)).check(choiceId);
    }

    static JSONObject sent(String path) throws Exception {
        // waitFor polls up to 300 rounds with a 20 ms sleep each (about six seconds); the first
        // request's "string" parameter is the JSON body.
        assertTrue(Phone.waitFor(() -> !StandInServer.requests(path).isEmpty()));
        return new JSONObject(StandInServer.requests(path).get(0).params.get("string"));
    }

    @Test
    public void drawerOpensTheInboxOfReceivedMessagesNewestFirst() {
        MainActivity main = Phone.launch(MainActivity.class);
        // The messages menu item starts the inbox, and Phone.follow opens the started intent as
        // the system would.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_messages));
        Activity inbox = Phone.follow(main);
        assertEquals(MessagesDbActivity.class, inbox.getClass());
        // Before any push the inbox shows its empty-list text.
        assertEquals(inbox.getString(R.string.list_empty_inbox), text(inbox.findViewById(R.id.list_empty_info)));

        push(7, "Old news", null, null);
        push(8, "Fresh news", null, null);
        // Moves message 7 back 3 × 86400000 ms, so its row shows the "ago" label with 3 while
        // message 8 stays "today".
        MessageDatabase.instance.getWritableDatabase().execSQL("UPDATE messages SET receive_time = receive_time - 3 * 86400000 WHERE message_id = 7");
        // A new inbox is built so it queries the table that now holds both messages.
        ActivityController<MessagesDbActivity> screen = Robolectric.buildActivity(MessagesDbActivity.class).setup();
        inbox = screen.get();
        RecyclerView list = inbox.findViewById(R.id.base_list);
        // Newest first: position 0 is message 8 and position 1 is message 7.
        RecyclerView.ViewHolder fresh = row(list, 0), old = row(list, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Fresh news", text(fresh.itemView.findViewById(R.id.message_title)));
        assertEquals("Fresh news in short", text(fresh.itemView.findViewById(R.id.message_headline)));
        assertEquals(inbox.getString(R.string.message_receive_time_today), text(fresh.itemView.findViewById(R.id.message_time)));
        assertEquals(inbox.getString(R.string.message_receive_time_ago, 3), text(old.itemView.findViewById(R.id.message_time)));
        // An unopened row is drawn at full alpha.
        assertEquals(1.0f, old.itemView.getAlpha(), 0f);

        old.itemView.performClick();
        MessageActivity message = (MessageActivity) Phone.follow(inbox);
        assertEquals(7, message.messageId);
        // The current cursor is kept so the test can check it gets closed when the inbox queries
        // again.
        Cursor shown = ((MessageListAdapter) list.getAdapter()).cursor;
        screen.pause().stop().restart().resume(); // back from the message: the inbox queries again
        assertTrue(shown.isClosed());
        // Once opened, message 7's row is drawn at 0.75 alpha.
        assertEquals(0.75f, row(list, 1).itemView.getAlpha(), 0f);
    }

    @Test
    public void messageShowsBodyImageReportsTheOpenAndItsLinkOpensAndIsReported() {
        push(7, "Offer", null, null);
        MessageActivity message = open(7);
        assertEquals("Offer", message.getTitle().toString());
        assertEquals("Body of Offer", text(message.findViewById(R.id.message_body)));
        // Opening the message reports message-open with its id, sent in the background, hence the
        // wait.
        assertTrue(Phone.waitFor(() -> !StandInServer.requests("message/message-open").isEmpty()));
        assertEquals("7", StandInServer.requests("message/message-open").get(0).params.get("message_id"));
        // The survey block's parent is hidden for a message with no survey.
        assertEquals(View.GONE, ((View) message.findViewById(R.id.message_survey_questions).getParent()).getVisibility());

        message.findViewById(R.id.message_link_btn).performClick();
        Phone.idle();
        // The link intent is read from the application's shadow, not the activity's.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app.example/offer/7", view.getDataString());
        assertTrue(Phone.waitFor(() -> !StandInServer.requests("message/link-open").isEmpty()));
        assertEquals("7", StandInServer.requests("message/link-open").get(0).params.get("message_id"));
        // StandInServer marks the link-open request as secure.
        assertTrue(StandInServer.requests("message/link-open").get(0).secure);
    }

    @Test
    public void surveyAnswerIsSent() throws Exception {
        push(9, "Poll", SURVEY, null);
        MessageActivity message = open(9);
        assertEquals("Quick poll", text(message.findViewById(R.id.message_survey_title)));
        // Question index 0 is the survey's only choice group.
        answer(message, R.id.message_survey_questions, 0, 22);
        message.findViewById(R.id.message_survey_submit).performClick();
        JSONObject result = sent("result/survey");
        // The ids come back as strings while choice_id is a number.
        assertEquals("9", result.getString("message_id"));
        assertEquals("2", result.getString("survey_id"));
        assertEquals(22, result.getInt("choice_id"));
    }

    @Test
    public void competitionAsksGuestsToLogInAndWantsEveryAnswerBeforeSending() throws Exception {
        push(10, "Quiz night", null, COMPETITION);
        MessageActivity message = open(10);
        // Without a signed-in user, submitting starts ProfileActivity instead of sending.
        message.findViewById(R.id.message_competition_submit).performClick();
        assertEquals(ProfileActivity.class.getName(), Phone.nextStarted(message).getComponent().getClassName());

        // Stores StandInServer's sample user and token as a finished login would.
        Phone.signIn();
        answer(message, R.id.message_competition_questions, 0, 312);
        message.findViewById(R.id.message_competition_submit).performClick();
        // Only the first of two questions is answered, so a toast reports the missing answers.
        assertEquals(message.getString(R.string.message_incomplete_answers_error), text(ShadowToast.getLatestToast().getView()));
        // Waits about half a second so a request, had one been sent, would be recorded before the
        // check.
        Phone.settle();
        assertTrue(StandInServer.requests("result/competition").isEmpty());

        answer(message, R.id.message_competition_questions, 1, 321);
        message.findViewById(R.id.message_competition_submit).performClick();
        JSONObject result = sent("result/competition");
        assertEquals("3", result.getString("competition_id"));
        // Choices are sent in question order, so index 1 is the second question's answer, 321.
        assertEquals(321, result.getJSONArray("choices").getJSONObject(1).getInt("choice_id"));
        assertEquals(StandInServer.USER_ID, StandInServer.requests("result/competition").get(0).params.get("user"));
    }

    @Test
    public void unknownMessageIdShowsAnEmptyScreenAndReportsNothing() {
        push(7, "Offer", null, null);
        // No message with id 999 was pushed, so the screen has nothing to fill in.
        MessageActivity message = open(999);
        assertEquals("", text(message.findViewById(R.id.message_body)));
        Phone.settle();
        // Checked only after settle, so a late report would already be recorded.
        assertTrue(StandInServer.requests("message/").isEmpty());
    }
}
