/*
 * Lets the user write one of four post kinds, chosen by the "TYPE" intent extra, and submit it
 * through a confirmation dialog. onCreate wires views and listeners and registers on EventBus.
 * setType then sets the length limits, texts and the postType key used to pick the draft slot. The
 * saved draft is restored at start and rewritten on every onPause. sendQuestion checks the minimum
 * length and shows VerifySendDialog, whose confirm button builds a SetNewPost. A SetNewPostEvent
 * reply either closes the screen and clears the draft, or restores the dialog and shows an error.
 */
package com.evvivio.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.SetNewPost;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.adapter.PostRecyclerAdapter;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.PrefsKey;
import com.evvivio.android.ui.dialogbox.GoToPurchaseDialogBox;
import com.evvivio.android.ui.dialogbox.IncreaseCreditDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SendPostActivity extends AppCompatActivity implements SetNewPost.Listener
{
    /**
     * Created in onCreate, then replaced by a fresh instance on each sendQuestion, so the instance
     * dismissed on success is the one last shown.
     */
    ViewHolder vh;
    VerifySendDialog verifySendDialog;
    TextView titleTextView;
    Toolbar toolbar;

    //TYPE OF POST
    public static final int MEDICAL_QUESTION = 0;
    public static final int QUESTION = 1;
    public static final int CONTENT = 2;
    public static final int CONVERSATION = 3;
    /**
     * Holds one of the constants above, read from the "TYPE" extra.
     */
    int typeOfPost;
    /**
     * Type key passed to SetNewPost and used to choose the draft slot. It stays null until setType
     * runs, and setDraft and getDraft compare against it directly.
     */
    String postType;
    String title;
    String postBody;
    /**
     * Only ever "public" or "unknown". determinePrivacy recomputes it right before each send.
     */
    String privacy = "public";
    /**
     * setType sets both limits. minLength is compared with the trimmed text, while maxLength caps
     * the raw text through an input filter.
     */
    int maxLength;
    int minLength;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_enter);
        setContentView(R.layout.activity_send_post);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        verifySendDialog = new VerifySendDialog(this);
        titleTextView = (TextView) toolbar.findViewById(R.id.title_tv);

        ImageView iconImageView = (ImageView) toolbar.findViewById(R.id.icon_iv);
        // This screen extends AppCompatActivity directly and wires its own toolbar, and its icon
        // view is always hidden.
        iconImageView.setVisibility(View.GONE);

        // Must run before setType, which writes into the views held by vh.
        initViewHolder();

        // Registered here and unregistered in onDestroy, so SetNewPostEvent is received only while
        // the activity exists.
        EventBus.getDefault().register(this);

        // Without extras setType is skipped, so postType stays null and no draft is loaded.
        if (getIntent().getExtras() != null)
        {
            typeOfPost = getIntent().getExtras().getInt("TYPE");
            // setType must come before getDraft, which picks the Prefs key from postType. The
            // watcher is already attached and minLength is set, so a restored draft long enough to
            // send immediately shows the send row at full opacity.
            setType(typeOfPost);
            vh.postEditText.setText(getDraft());
            // Puts the cursor after the restored text.
            vh.postEditText.setSelection(vh.postEditText.getText().length());

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSetNewPost(AppSocket.Status status, Post post)
    {

    }

    /**
     * Runs for every SetNewPostEvent posted while registered. Because the work touches views and
     * dialogs, it is passed as a Runnable to MyApplication.runOnUIThread.
     */
    @Subscribe
    public void onSetNewQuestionEvent(final SetNewPost.SetNewPostEvent event)
    {
        MyApplication.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (event.status.success)
                {
                    // Both the stored draft and the field are cleared because finish leads to
                    // onPause, which saves the field's current text as the draft. Leaving the text
                    // in place would store the sent post again.
                    setDraft("");
                    vh.postEditText.setText("");
                    verifySendDialog.dismiss();
                    finish();
                    // Also closes the post-type chooser held in the static
                    // ChoosePostTypeActivity.activity, when it is set.
                    if (ChoosePostTypeActivity.activity != null)
                    {
                        ChoosePostTypeActivity.activity.finish();
                    }
                    // Posts a PostRecyclerAdapter.Friend event, built with false, to the other
                    // EventBus subscribers.
                    EventBus.getDefault().post(new PostRecyclerAdapter.Friend(false));
                }
                else
                {
                    // A non-null message that passes Utilities.textIsPersian is shown in a dialog.
                    // Anything else, including a null message, falls to the generic error toast.
                    if (event.message != null && Utilities.textIsPersian(event.message))
                    {
                        // The confirm button was hidden and the progress bar shown at submission.
                        // This reverts that so the user can retry.
                        if (verifySendDialog.isShowing())
                        {
                            verifySendDialog.verifySendProgressBar.setVisibility(View.GONE);
                            verifySendDialog.verifySendButton.setVisibility(View.VISIBLE);
                        }
                        IncreaseCreditDialogBox cdd = null;
                        // IncreaseCreditDialogBox gets true as its last argument only when the
                        // message contains this keyword string.
                        if (event.message.contains("اعتبار"))
                        {
                            cdd = new IncreaseCreditDialogBox(SendPostActivity.this, event.message, "", true);
                        }
                        else
                        {
                            cdd = new IncreaseCreditDialogBox(SendPostActivity.this, event.message, "", false);
                        }
                        // Transparent window background so only the dialog's own layout is
                        // visible.
                        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        cdd.show();
                    }
                    else
                    {
                        if (verifySendDialog.isShowing())
                        {
                            verifySendDialog.verifySendProgressBar.setVisibility(View.GONE);
                            verifySendDialog.verifySendButton.setVisibility(View.VISIBLE);
                        }
                        Toast toast = Toast.makeText(SendPostActivity.this, getString(R.string.error), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * Fills every vh field before calling setListeners, which dereferences them.
     */
    public void initViewHolder()
    {
        vh = new ViewHolder();
        vh.backFrameLayout = (FrameLayout) findViewById(R.id.back_fl);
        vh.backImageButton = (ImageButton) findViewById(R.id.back_ib);
        vh.unknownCheckBox = (CheckBox) findViewById(R.id.unknown_cb);
        vh.unknownTextView = (TextView) findViewById(R.id.unknown_tv);
        vh.attentionTextView = (TextView) findViewById(R.id.attention_for_question_tv);
        vh.sendLinearLayout = (LinearLayout) findViewById(R.id.send_ll);
        vh.postEditText = (EditText) findViewById(R.id.question_et);
        vh.sendImageButton = (ImageButton) findViewById(R.id.send_ib);
        vh.unknownLinearLayout = (LinearLayout) findViewById(R.id.unknown_ll);
        vh.scrollView = (ScrollView) findViewById(R.id.send_box_sv);
        setListeners();
    }

    /**
     * Each recognised type sets its own range. For example, QUESTION allows 36 to 768 characters,
     * CONTENT 200 to 4096, CONVERSATION 15 to 2048, and MEDICAL_QUESTION 36 to 500. The final
     * setFilters replaces any earlier filter with a LengthFilter of maxLength. Every type except
     * CONVERSATION logs an Answers event tagged with the stored phone number.
     */
    private void setType(int type)
    {
        // configure limits, texts and tracking for each type
        if (type == MEDICAL_QUESTION)
        {
            vh.attentionTextView.setVisibility(View.VISIBLE);
            maxLength = 500;
            minLength = 36;
            title = getString(R.string.ask_from_medic);
            titleTextView.setText(title);
            vh.attentionTextView.setText(getString(R.string.attention_for_two_question));
            vh.postEditText.setHint(getString(R.string.can_ask_medical_question));
            postType = "medical-question";
            Answers.getInstance().logCustom(new CustomEvent("Medical Question Page").putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
        }
        else if (type == QUESTION)
        {
            vh.attentionTextView.setVisibility(View.VISIBLE);
            maxLength = 768;
            minLength = 36;
            title = getString(R.string.ask_from_mothers);
            titleTextView.setText(title);
            vh.attentionTextView.setText(getString(R.string.not_conversation));
            vh.postEditText.setHint(getString(R.string.can_ask_question));
            postType = "question";
            Answers.getInstance().logCustom(new CustomEvent("Question From Mothers Page").putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
        }
        else if (type == CONVERSATION)
        {
            vh.attentionTextView.setVisibility(View.VISIBLE);
            maxLength = 2048;
            minLength = 15;
            title = getString(R.string.conversation_with_mothers);
            titleTextView.setText(title);
            vh.attentionTextView.setText(getString(R.string.is_conversation));
            vh.postEditText.setHint(getString(R.string.can_conversation));
            postType = "conversation";
        }
        else if (type == CONTENT)
        {
            vh.attentionTextView.setVisibility(View.VISIBLE);
            maxLength = 4096;
            minLength = 200;
            title = getString(R.string.send_content);
            titleTextView.setText(title);
            vh.attentionTextView.setText(getString(R.string.not_conversation));
            vh.postEditText.setHint(getString(R.string.can_send_content));
            // Content posts have no anonymity choice, so the row that toggles it is removed.
            vh.unknownLinearLayout.setVisibility(View.GONE);
            postType = "content";
            Answers.getInstance().logCustom(new CustomEvent("Content Page").putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
        }

        // set max text length for each type
        vh.postEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Back controls finish with the leave animation. Both the send row and the send button go
     * through sendQuestion.
     */
    public void setListeners()
    {

        vh.backFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
            }
        });

        vh.backImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
            }
        });

        // The checked state never sticks. Checking opens the purchase dialog and then unchecks the
        // box, which re-enters this listener with false and turns the label gray.
        vh.unknownCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // anonymous posting is offered through a package purchase instead
                    vh.unknownTextView.setTextColor(ContextCompat.getColor(MyApplication.context, R.color.ask_question_blue));
                    GoToPurchaseDialogBox purchaseDialogBox = new GoToPurchaseDialogBox(SendPostActivity.this, getString(R.string.send_your_question_anonymous_1), getString(R.string.show_packages));
                    purchaseDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    purchaseDialogBox.show();

                    // This setChecked call runs the listener again, synchronously, with isChecked
                    // false.
                    vh.unknownCheckBox.setChecked(false);
                    vh.unknownTextView.setTextColor(ContextCompat.getColor(MyApplication.context, R.color.gray));
                }
                else
                {
                    vh.unknownTextView.setTextColor(ContextCompat.getColor(MyApplication.context, R.color.gray));
                }
            }
        });

        // Tapping the row toggles the box via check, which lands in the listener above.
        vh.unknownLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                check(vh.unknownCheckBox);
            }
        });

        vh.sendLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendQuestion();
            }
        });

        vh.sendImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendQuestion();
            }
        });

        // Dims the send row to 0.2 alpha while the trimmed text is shorter than minLength. For
        // example, 10 characters padded with spaces stay dimmed under QUESTION's 36. The row
        // remains clickable, and sendQuestion repeats the length check.
        final TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (vh.postEditText.getText().toString().trim().length() < minLength)
                {
                    vh.sendLinearLayout.setAlpha(0.2f);
                }
                else
                {
                    vh.sendLinearLayout.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        };
        vh.postEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Stores the trimmed text in postBody, which the new dialog reads when first shown. Creating a
     * dialog on each call keeps its text current. Text below minLength gets a centred long toast
     * instead.
     */
    public void sendQuestion()
    {
        postBody = vh.postEditText.getText().toString().trim();
        if (postBody.length() >= minLength)
        {
            verifySendDialog = new VerifySendDialog(this);
            verifySendDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            verifySendDialog.show();
        }
        else
        {
            Toast toast = Toast.makeText(this, "متن کوتاه است.\nلطفاً بیشتر بنویسید.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Flips the box and sets the label colour. When it sets true, the checkbox listener takes over
     * and resets the box as described there.
     */
    private void check(CheckBox checkBox)
    {
        if (checkBox.isChecked())
        {
            checkBox.setChecked(false);
            vh.unknownTextView.setTextColor(ContextCompat.getColor(MyApplication.context, R.color.gray));
        }
        else
        {
            vh.unknownTextView.setTextColor(ContextCompat.getColor(MyApplication.context, R.color.ask_question_blue));
            checkBox.setChecked(true);
        }

    }

    /**
     * Reads the checkbox just before SetNewPost is built, so privacy reflects the box at that
     * moment.
     */
    private void determinePrivacy()
    {

        if (vh.unknownCheckBox.isChecked())
        {
            privacy = "unknown";
        }
        else
        {
            privacy = "public";
        }
    }

    /**
     * Requests the always-visible soft input state for this window. It is called after the
     * confirmation dialog is dismissed for editing.
     */
    private void openKeyBoard()
    {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
    }

    /**
     * Each postType has its own Prefs key, so drafts of different kinds do not overwrite each
     * other. An unrecognised postType stores nothing.
     */
    private void setDraft(String draft)
    {
        if (postType.equals("medical-question"))
        {
            Prefs.putString(PrefsKey.MEDIC_QUESTION_DRAFT, draft);
        }
        else if (postType.equals("question"))
        {
            Prefs.putString(PrefsKey.QUESTION_DRAFT, draft);
        }
        else if (postType.equals("content"))
        {
            Prefs.putString(PrefsKey.CONTENT_DRAFT, draft);
        }
        else if (postType.equals("conversation"))
        {
            Prefs.putString(PrefsKey.CONVERSATION_DRAFT, draft);
        }
    }

    /**
     * Mirrors setDraft, with the same key per type. An unrecognised postType yields "".
     */
    private String getDraft()
    {
        return postType.equals("medical-question") ? Prefs.getString(PrefsKey.MEDIC_QUESTION_DRAFT, "") :
                postType.equals("question") ? Prefs.getString(PrefsKey.QUESTION_DRAFT, "") :
                        postType.equals("content") ? Prefs.getString(PrefsKey.CONTENT_DRAFT, "") :
                                postType.equals("conversation") ? Prefs.getString(PrefsKey.CONVERSATION_DRAFT, "") : "";
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saves whatever the field holds, including an empty string, every time the activity
        // pauses, so drafts survive leaving the screen.
        setDraft(vh.postEditText.getText().toString());
    }

    /**
     * Confirmation dialog that shows the post text. Its confirm button submits and swaps itself
     * for a progress bar until onSetNewQuestionEvent restores the button or dismisses the dialog.
     */
    public class VerifySendDialog extends Dialog
    {

        public Activity activity;
        public TextView postTextView;
        public Button verifySendButton, editSendButton;
        public ProgressBar verifySendProgressBar;
        Context context;

        /**
         * Chosen when called with SendPostActivity.this, since Activity is the more specific
         * parameter type. Only this constructor sets activity, and only the other one sets
         * context.
         */
        public VerifySendDialog(Activity activity)
        {
            super(activity);
            this.activity = activity;
        }

        public VerifySendDialog(Context context)
        {
            super(context);
            this.context = context;
        }

        /**
         * Runs on first show, so postBody is read at that moment. The views are public so the
         * outer activity can toggle them on failure.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialogbox_send);

            postTextView = (TextView) findViewById(R.id.question_text_tv);
            verifySendButton = (Button) findViewById(R.id.verify_send_btn);
            editSendButton = (Button) findViewById(R.id.edit_btn);
            verifySendProgressBar = (ProgressBar) findViewById(R.id.verify_send_pb);

            postTextView.setText(postBody);

            verifySendButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    determinePrivacy();
                    // Built with the current body, privacy and type. The reply is handled by
                    // onSetNewQuestionEvent.
                    new SetNewPost(postBody, privacy, postType);
                    // A hidden button cannot be tapped, so no second submission happens while the
                    // reply is pending.
                    verifySendButton.setVisibility(View.GONE);
                    verifySendProgressBar.setVisibility(View.VISIBLE);
                }
            });

            editSendButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Closes the dialog without sending, leaving the text in the field for
                    // editing.
                    VerifySendDialog.this.dismiss();
                    openKeyBoard();
                }
            });
        }
    }

    public class ViewHolder
    {

        FrameLayout backFrameLayout;
        ImageButton backImageButton;
        CheckBox unknownCheckBox;
        TextView unknownTextView;
        TextView attentionTextView;
        LinearLayout sendLinearLayout;
        EditText postEditText;
        ImageButton sendImageButton;
        LinearLayout unknownLinearLayout;
        ScrollView scrollView;

    }
}
