/*
 * Shows one message, read from the local messages table by the id given in the launching intent,
 * and lets the user open its link and answer a competition or a survey. onCreate turns the stored
 * row into a Message, fills the views through populateViews, which builds one radio group per
 * question with addQuestion, then sends a type 1 request with the installation and message ids and
 * marks the message read. Submit clicks read the checked choice ids back from those radio groups
 * into JSON and send it as request type 5 for a competition or 4 for a survey. Those two types
 * also decide the warning toast in shouldRetry, and onStop cancels requests under the shared
 * request tag.
 */
package com.welmenex.service.pull.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welmenex.account.AccountUtils;
import com.welmenex.tdh.visor.R;

import com.bumptech.glide.Glide;

import app.ui.helpers.AppUtils;
import app.ui.listener.VisorUtils;
import app.login.PendingAction;
import app.account2.BaseApiRequest;
import app.message.request.MessageRequest;
import app.message.receiver.LinkBroadcastReceiver;
import app.message.model.Choice;
import com.app.service.message.model.Message;
import app.message.model.Question;
import app.message.model.Survey;
import app.message.model.TitledQuestion;
import app.message.storage.MessageDatabase;
import app.message.storage.StoredMessage;
import app.support.InstallationId;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity displays detailed view of a single message.
 */
public class MessageActivity
        extends BetterActivity
        implements
                View.OnClickListener,
                MessageRequest.RequestCallback
{

    /**
     * Set from the messageId extra; stays 0 when the intent has no extras.
     */
    public int messageId;
    /**
     * Built in onCreate from the stored row, or from null when no row matches the id.
     */
    public Message message;

    /**
     * Inflates one question block into the parent: the title text and a radio group tagged with
     * the question id, holding one radio button per choice whose view id is the choice id, so
     * getCheckedRadioButtonId later returns the chosen choice id directly. A null choice list
     * leaves the group empty.
     */
    public final void addQuestion(ViewGroup mParentViewGroup,
            LayoutInflater mInflater,
            Question question) {
        View questionView = mInflater.inflate(R.layout.message_question, null);
        questionView.setLayoutParams(mParentViewGroup.getLayoutParams());

        TextView contentTextView = questionView
                .findViewById(R.id.question_title);
        contentTextView.setText(question.content);

        RadioGroup choicesView = questionView
                .findViewById(R.id.question_choices);
        // The competition submit reads this tag back as question_id.
        choicesView.setTag(question.id);

        int selectedChoiceId = choicesView.getCheckedRadioButtonId();

        List<Choice> choices = question.choices;
        if (choices != null) {
            for (int i = 0; i < choices.size(); i++) {
                Choice choice = choices.get(i);
                RadioButton choiceView = (RadioButton) mInflater.inflate(
                        R.layout.message_question_choice, null);
                choiceView.setLayoutParams(mParentViewGroup.getLayoutParams());

                choiceView.setText(choice.text);
                // Choice ids double as view ids, so they must differ within one question, and an
                // id of -1 would read as no selection.
                choiceView.setId(choice.id);

                choicesView.addView(choiceView);
            }
        }
        mParentViewGroup.addView(questionView);
    }

    /**
     * The request carries this installation's id and the message id, and this activity receives
     * its callbacks under type 1.
     */
    public final void requestMessage() {
        HashMap<String, String> params = new HashMap<String, String>();
        String installationId = InstallationId.getInstallationId(this);
        params.put("installation_id", installationId);
        params.put("message_id", String.valueOf(messageId));
        MessageRequest request = new MessageRequest(this, params,
                1, this, null, true);
        request.sendRequest(BetterActivity.requestTag, false, 0);
    }

    /**
     * Needs message to be set first. Fills the title, the html body and the full image, then
     * builds the competition section only when the competition has a question list and the survey
     * section only when a survey exists; each section's container is made visible only in that
     * case.
     */
    public final void populateViews() {
        setTitle(message.title);

        TextView textView = findViewById(R.id.message_body);
        textView.setText(Html.fromHtml(message.content));
        // Lets the links inside the html body respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView fullImage = findViewById(R.id.message_full_image);
        Glide.with(this).load(message.imageUrl).into(
                fullImage);

        View messageLinkBtn = findViewById(R.id.message_link_btn);
        messageLinkBtn.setOnClickListener(this);

        LayoutInflater inflater = getLayoutInflater();

        Survey competition = message.competition;
        // A competition without a question list is treated the same as no competition.
        List<Question> questions = competition != null ? competition.questions
                : null;

        if (questions != null) {
            TextView competitionTitle = findViewById(
                    R.id.message_competition_title);
            VisorUtils.setTextOrHide(competitionTitle, competition.title);

            TextView competitionContent = findViewById(
                    R.id.message_competition_content);
            VisorUtils.setTextOrHide(competitionContent, competition.content);

            ViewGroup questionsLayout = findViewById(
                    R.id.message_competition_questions);
            for (int i = 0; i < questions.size(); i++) {
                // The blocks are added in list order, which is the order the competition submit
                // reads them back.
                addQuestion(questionsLayout, inflater, questions.get(i));
            }

            Button submit = findViewById(
                    R.id.message_competition_submit);
            submit.setOnClickListener(this);

            ((View) questionsLayout.getParent()).setVisibility(View.VISIBLE);
        }

        TitledQuestion survey = message.survey;
        if (survey != null) {
            TextView questionTitle = findViewById(
                    R.id.message_survey_title);
            VisorUtils.setTextOrHide(questionTitle, survey.title);

            ViewGroup questionsLayout = findViewById(
                    R.id.message_survey_questions);
            // A survey is a single titled question, so this layout holds one block and the survey
            // submit reads child 0.
            addQuestion(questionsLayout, inflater, survey);

            Button submit = findViewById(R.id.message_survey_submit);
            submit.setOnClickListener(this);

            ((View) questionsLayout.getParent()).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_link_btn) {
            // Hand the message link over to the link receiver of this package
            String packageName = getPackageName();
            Intent intent = new Intent();
            // The explicit receiver class and package keep the broadcast inside this app; the link
            // travels as the data uri and the message id as an extra.
            intent.setClass(this, LinkBroadcastReceiver.class);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage(packageName);
            intent.setData(Uri.parse(message.link));
            intent.putExtra("messageId", message.id);
            sendBroadcast(intent);
        } else if (v.getId() == R.id.message_competition_submit) {
            Survey competition = message.competition;
            // Login is checked before the competition content, so a logged-out user is sent to log
            // in with a pending competition-submit action even when there is nothing to submit.
            if (!AccountUtils.isLoggedIn(this)) {
                AppUtils.startLoginActivityWithReason(this,
                        PendingAction.POR_COMPETITION_SUBMIT, null, 0);
                return;
            } else if (competition == null || competition.questions == null) {
                return;
            }

            ViewGroup questionsLayout = findViewById(
                    R.id.message_competition_questions);

            JSONObject object = new JSONObject();
            try {
                object.put("message_id", String.valueOf(message.id));
                object.put("competition_id", String.valueOf(competition.id));
                JSONArray choices = new JSONArray();
                // Walks the question blocks in the order addQuestion added them; for blocks tagged
                // 10 and 11 with choices 3 and 7 checked, choices becomes [{question_id:10,
                // choice_id:3}, {question_id:11, choice_id:7}].
                for (int i = 0; i < questionsLayout.getChildCount(); i++) {
                    View questionView = questionsLayout.getChildAt(i);
                    RadioGroup questionChoices = questionView
                            .findViewById(R.id.question_choices);

                    JSONObject choice = new JSONObject();
                    choice.put("question_id", questionChoices.getTag());
                    int choiceId = questionChoices.getCheckedRadioButtonId();
                    // One unanswered question aborts the whole submit with a toast, and nothing is
                    // sent.
                    if (choiceId < 0) {
                        showToast(this, R.string.message_incomplete_answers_error,
                                Toast.LENGTH_LONG, ToastType.TOAST_INFO);
                        return;
                    }
                    choice.put("choice_id", choiceId);

                    choices.put(choice);
                }
                object.put("choices", choices);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            object.toString();

            HashMap<String, String> params = new HashMap<String, String>();
            String installationId = InstallationId.getInstallationId(this);
            params.put("installation_id", installationId);
            // The answers travel as one JSON string parameter, and the map is passed through
            // AccountUtils.getUserAndToken before the request is built.
            params.put("string", object.toString());
            MessageRequest request = new MessageRequest(this,
                    AccountUtils.getUserAndToken(this, params), 5, this, true);
            request.sendRequest(BetterActivity.requestTag, false, 0);

        } else if (v.getId() == R.id.message_survey_submit) {
            // Unlike the competition, the survey submit makes no login check.
            Question survey = message.survey;
            if (survey == null) {
                return;
            }

            ViewGroup questionsLayout = findViewById(
                    R.id.message_survey_questions);

            JSONObject object = new JSONObject();
            try {
                object.put("message_id", String.valueOf(message.id));
                object.put("survey_id", String.valueOf(survey.id));
                // Reads the radio group of the single block that populateViews added for the
                // survey.
                RadioGroup questionChoices = questionsLayout
                        .getChildAt(0)
                        .findViewById(R.id.question_choices);

                int choiceId = questionChoices.getCheckedRadioButtonId();
                if (choiceId < 0) {
                    showToast(this, R.string.message_incomplete_answers_error,
                            Toast.LENGTH_LONG, ToastType.TOAST_INFO);
                    return;
                }
                object.put("choice_id", choiceId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            object.toString();

            HashMap<String, String> params = new HashMap<String, String>();
            String installationId = InstallationId.getInstallationId(this);
            params.put("installation_id", installationId);
            params.put("string", object.toString());
            MessageRequest request = new MessageRequest(this,
                    AccountUtils.getUserAndToken(this, params), 4, this, true);
            request.sendRequest(BetterActivity.requestTag, false, 0);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the extra is missing.
            messageId = bundle.getInt("messageId");
        }

        StoredMessage storedMessage = null;

        int id = messageId;
        // Lazily create the shared database helper
        if (MessageDatabase.instance == null) {
            // The helper is created once and kept in a static field, built on the application
            // context so it does not hold this activity.
            MessageDatabase.instance = new MessageDatabase(getApplicationContext());
        }
        MessageDatabase db = MessageDatabase.instance;

        // The writable handle is stored in db.database, and closeDatabase in the finally block
        // below releases it.
        Cursor cursor = (db.database = db.getWritableDatabase()).query("messages", null,
                "message_id=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null) {
            // On an empty result moveToFirst fails, so the count check below decides whether a row
            // is read.
            cursor.moveToFirst();
        }

        if (cursor != null && cursor.getCount() > 0) {

            // These reads follow the column order of the messages table (MessageDatabase), so
            // reordering the columns breaks them.
            int storedMessageId = cursor.getInt(1);
            String title = cursor.getString(2);
            String headline = cursor.getString(3);
            String thumb = cursor.getString(4);
            String image = cursor.getString(5);
            String link = cursor.getString(6);
            String body = cursor.getString(7);
            String survey = cursor.getString(8);
            String competition = cursor.getString(9);
            long receiveTime = cursor.getInt(10);
            // Any value other than 1 in this column counts as unread.
            boolean read = cursor.getInt(11) == 1;

            storedMessage = new StoredMessage(storedMessageId, title, headline,
                    thumb, image, link, body, survey,
                    competition, receiveTime, read);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        message = new Message(storedMessage);

        // An exception in any step skips the later ones; if populateViews throws, no request is
        // sent and the message is not marked read, but the database is closed either way.
        try {
            populateViews();
            requestMessage();
            db.markAsRead(id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.closeDatabase();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels requests still in flight under the shared tag, submits included, when the
        // activity stops.
        BaseApiRequest.cancelRequests(this, BetterActivity.requestTag);
    }

    @Override
    public void onSuccess(int type, JSONObject response) {

    }

    @Override
    public boolean onError(int type, boolean noInternet) {
        return false;
    }

    @Override
    public boolean shouldRetry(int type) {
        // The non-short-circuit | gives the same result as || here, since both sides are plain
        // comparisons. Only the submit types 5 and 4 show the no-internet toast, and every type
        // answers true.
        if (type == 5
                | type == 4) {
            showToast(this, R.string.toast_no_internet, Toast.LENGTH_LONG,
                    ToastType.TOAST_WARNING);
        }
        return true;
    }
}
