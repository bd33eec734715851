/*
 * Shows one quiz task on top of the image pager base class and lets the user answer it through a
 * text field, a choice list, a voting list, or a photo or video handed to the host, then shows the
 * result and navigation. newInstance supplies the quiz id, a time-is-up flag and earlier input,
 * and every method reloads the quiz through getDorvarioQuizzie(quizId) instead of keeping it.
 * onResume wires the click listeners, builds the callbacks, then lays out views by quiz type and
 * status; onPause unwires them and pushes the current input to the registered
 * MyStringArrayCallback. solveQuiz routes by type to a solve controller whose success, error and
 * offline callbacks refresh the view, leave the fragment or lock the input. The flags
 * rightAndLeftButtonSet and showAnswerText are set while the status is drawn and decide what the
 * left, right and solve buttons do in onClick.
 */
package com.dorvario.espotoquiz.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.callbacks.CallbackInt;
import com.dorvario.core.utils.StringHelper;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.Constants;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.controller.solvecontroller.SolveMultipleChoiceController;
import com.dorvario.espotoquiz.controller.solvecontroller.SolveTextController;
import com.dorvario.espotoquiz.controller.solvecontroller.SolveVotingController;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.enums.QuizType;
import com.dorvario.espotoquiz.enums.QuizzieStatus;
import com.dorvario.espotoquiz.enums.VotingType;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.listadapter.QuizMultipleChoiceAdapter;
import com.dorvario.espotoquiz.listadapter.QuizVotingAdapter;
import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.system.DrawableUtil;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.MyStringArrayCallback;
import com.dorvario.espotoquiz.system.StorageUtil;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.views.GridLayoutManager;
import com.dorvario.webview.DorvarioWebView;

import java.util.ArrayList;

/**
 * shows a quiz task.
 */
public class QuizTaskFragment extends AbstractImagePagerFragment implements View.OnClickListener {

    private static final String LOG_TAG = "QuizTaskFragment";

    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static final String KEY_QUIZ_ID = "KEY_QUIZ_ID";
    private static final String PARAM_TIME_IS_UP = "PARAM_TIME_IS_UP";
    private static final String PARAM_USER_INPUT = "PARAM_USER_INPUT";
    /**
     * Saved-state keys written in onSaveInstanceState and read back in onActivityCreated, so both
     * flags survive a recreation of the fragment.
     */
    private static final String PARAM_AFTER_ANSWER_SHOWN = "PARAM_AFTER_ANSWER_SHOWN";
    private static final String PARAM_DISABLED = "PARAM_DISABLED";

    private MyStringArrayCallback callback; // receives the user input when the fragment is paused
    /**
     * rightAndLeftButtonSet switches the left and right buttons between quiz navigation and the
     * joker or description actions; showAnswerText says whether an after-answer text exists to
     * slide in; afterAnswerTextShown keeps showAfterAnswerTextOnce from repeating; viewDisabled is
     * passed to new list adapters so they start locked; timeIsUp makes onResume submit at once.
     */
    private boolean rightAndLeftButtonSet = false, showAnswerText = false, afterAnswerTextShown = false, viewDisabled = false, timeIsUp = false;
    /**
     * Built again in setUpCallbacks on every resume and handed to each solve controller, so a
     * controller sees the instances current when it was created.
     */
    private Callback successCallback, errorCallback, offlineCallback;
    /**
     * Recomputes whether the solve button looks active; it is called from the text watcher, by the
     * list adapters and once at the end of onResume.
     */
    private Callback inputChangedCallback;

    private View jokerView, answerView, taskLeftButtonView, taskRightButtonView, taskSolveButtonView;
    private Button taskSolveButton, taskLeftButton, taskRightButton;
    private TextView taskSolveButtonText, taskLeftButtonText, taskRightButtonText;
    private VideoView videoView;
    private QuizMultipleChoiceAdapter quizMultipleChoiceAdapter;
    private QuizVotingAdapter quizVotingAdapter;
    private EditText editText;
    private RecyclerView multipleChoice;
    private DorvarioWebView answerText;

    /**
     * Key into getDorvarioQuizzie for every lookup in this fragment.
     */
    private int quizId;
    /**
     * Input to restore into the views: the first entry for text types, the whole list for the list
     * adapters. onPause overwrites it with the current input.
     */
    private ArrayList<String> userInput;

    /**
     * Packs the three values into the argument bundle so they are rebuilt with the fragment; a
     * null userInput is turned into an empty list in onCreate.
     */
    public static QuizTaskFragment newInstance(int quizId, boolean timeIsUp, ArrayList<String> userInput) {
        QuizTaskFragment fragment = new QuizTaskFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_QUIZ_ID, quizId);
        args.putBoolean(PARAM_TIME_IS_UP, timeIsUp);
        args.putStringArrayList(PARAM_USER_INPUT, userInput);
        fragment.setArguments(args);
        return fragment;
    }

    public QuizTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments quizId stays 0 and userInput stays null. Every later lookup goes
        // through getDorvarioQuizzie and checks for null.
        if (getArguments() != null) {
            quizId = getArguments().getInt(KEY_QUIZ_ID);
            timeIsUp = getArguments().getBoolean(PARAM_TIME_IS_UP);
            userInput = getArguments().getStringArrayList(PARAM_USER_INPUT);
            if (userInput == null) userInput = new ArrayList<>();
        } else {
            Log.e(LOG_TAG, "Quiz Id was not set!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class call must leave layout set, since every findViewById below runs on it.
        super.onCreateView(inflater, container, savedInstanceState);
        editText = layout.findViewById(R.id.task_edit_text);
        multipleChoice = layout.findViewById(R.id.task_multiple_choice);
        videoView = layout.findViewById(R.id.task_video_solution);
        jokerView = layout.findViewById(R.id.quiz_joker_view);
        taskSolveButtonView = layout.findViewById(R.id.task_solve_button_view);
        taskSolveButton = layout.findViewById(R.id.task_solve_button);
        taskSolveButtonText = layout.findViewById(R.id.task_solve_button_text);
        taskLeftButtonView = layout.findViewById(R.id.task_left_button_view);
        taskLeftButton = layout.findViewById(R.id.task_left_button);
        taskLeftButtonText = layout.findViewById(R.id.task_left_button_text);
        taskRightButtonView = layout.findViewById(R.id.task_right_button_view);
        taskRightButton = layout.findViewById(R.id.task_right_button);
        taskRightButtonText = layout.findViewById(R.id.task_right_button_text);
        answerView = layout.findViewById(R.id.quiz_after_answer_view);
        answerText = layout.findViewById(R.id.quiz_answer);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set here and removed in onPause, so clicks are only handled while the
        // fragment is resumed.
        taskSolveButton.setOnClickListener(this);
        taskSolveButtonView.setOnClickListener(this);
        taskLeftButton.setOnClickListener(this);
        taskLeftButtonView.setOnClickListener(this);
        taskRightButton.setOnClickListener(this);
        taskRightButtonView.setOnClickListener(this);
        layout.findViewById(R.id.task_video_button).setOnClickListener(this);
        layout.findViewById(R.id.task_button_joker_close).setOnClickListener(this);
        layout.findViewById(R.id.task_button_answer_close).setOnClickListener(this);

        // The web view is resumed and paused in step with the fragment.
        answerText.onResume();

        // Must run before updateViewToQuizType, because populateListView passes
        // inputChangedCallback into the new adapters; with the order reversed the adapters would
        // get null on the first resume or the previous resume's instance later.
        setUpCallbacks();
        updateViewToQuizType();
        updateViewToQuizStatus();
        // timeIsUp comes from the arguments and stays set, so each resume tries to submit;
        // solveQuiz returns early once the quiz is no longer active.
        if (timeIsUp) {
            solveQuiz(true);
        }
        // Sets the solve button drawable for any input restored above, since restoring list
        // selections through the adapters does not go through the text watcher.
        if (inputChangedCallback != null) {
            inputChangedCallback.call();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listeners mirrors onResume, so a pending click cannot reach onClick while
        // paused.
        taskSolveButton.setOnClickListener(null);
        taskSolveButtonView.setOnClickListener(null);
        taskLeftButton.setOnClickListener(null);
        taskLeftButtonView.setOnClickListener(null);
        taskRightButton.setOnClickListener(null);
        taskRightButtonView.setOnClickListener(null);
        layout.findViewById(R.id.task_video_button).setOnClickListener(null);
        layout.findViewById(R.id.task_button_joker_close).setOnClickListener(null);
        layout.findViewById(R.id.task_button_answer_close).setOnClickListener(null);
        answerText.onPause();
        // Keeps the current input for the next resume and hands it over on every pause. The
        // fragment may be rebuilt later with this list as its userInput.
        userInput = getUserInput();
        if (callback != null) {
            callback.call(userInput);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these two flags are kept here. Quiz status is read from getDorvarioQuizzie again on
        // resume.
        outState.putBoolean(PARAM_AFTER_ANSWER_SHOWN, afterAnswerTextShown);
        outState.putBoolean(PARAM_DISABLED, viewDisabled);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            afterAnswerTextShown = savedInstanceState.getBoolean(PARAM_AFTER_ANSWER_SHOWN, false);
            viewDisabled = savedInstanceState.getBoolean(PARAM_DISABLED, false);
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_quiz_task;
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates, even one whose branch then does nothing.
        Util.singleButtonVibration(getActivity());
        if (v.getId() == R.id.task_left_button_view || v.getId() == R.id.task_left_button) {
            // In navigation mode (quiz solved or failed) left goes to the previous quiz; otherwise
            // it slides the joker panel in.
            if (rightAndLeftButtonSet) {
                mListener.onFragmentInteraction(FragmentInteractionEnum.QUIZ_GO_TO_PREVIOUS_QUIZZIE);
            } else {
                slideAnimation(false, jokerView);
            }
        } else if (v.getId() == R.id.task_right_button_view || v.getId() == R.id.task_right_button) {
            // The keyboard is hidden before either navigation, because both leave this task.
            closeKeyboard(getActivity(), editText.getWindowToken());
            if (rightAndLeftButtonSet) {
                mListener.onFragmentInteraction(FragmentInteractionEnum.QUIZ_GO_TO_NEXT_QUIZZIE);
            } else {
                // While the quiz is active the right button opens the description;
                // setRightAndLeftButtons disables it when the description is empty.
                mListener.onFragmentInteraction(FragmentInteractionEnum.QUIZ_GO_TO_DESCRIPTION);
            }
        } else if (v.getId() == R.id.task_button_joker_close) {
            slideAnimation(true, jokerView);
        } else if (v.getId() == R.id.task_button_answer_close) {
            slideAnimation(true, answerView);
        } else if (v.getId() == R.id.task_solve_button_view || v.getId() == R.id.task_solve_button) {
            DorvarioQuizzie quizzie = getDorvarioQuizzie(quizId);
            if (isAdded() && quizzie != null) {
                // An active quiz is submitted; a finished one reopens the answer panel if an
                // after-answer text exists. afterAnswerTextShown is reset so the panel counts as
                // not yet shown; an inactive quiz with no answer text does nothing.
                if (quizzie.getStatus().equals(QuizzieStatus.active)) {
                    solveQuiz(false);
                } else if (showAnswerText) {
                    afterAnswerTextShown = false;
                    slideAnimation(false, answerView);
                }
            }
        } else if (v.getId() == R.id.task_video_button) {
            playVideoSolution();
        }
    }

    @Override
    protected String getWebviewText() {
        // Supplies the task text to the base class; an empty string stands for a missing quiz.
        DorvarioQuizzie quizzie = getDorvarioQuizzie(quizId);
        if (quizzie != null) {
            return quizzie.getTask();
        } else {
            return "";
        }
    }

    @Override
    protected ArrayList<String> getImageList() {
        // Supplies the task pictures to the base class; null is returned when the quiz is missing.
        DorvarioQuizzie quizzie = getDorvarioQuizzie(quizId);
        if (quizzie != null) {
            return quizzie.getTaskPictures();
        } else {
            return null;
        }
    }

    /**
     * Reads the current input in the shape the solve controllers take: one entry holding the text
     * field content (possibly empty) for text-like types, the adapter's answers for list types,
     * and an empty list for photo and video quizzes or a missing quiz.
     */
    private ArrayList<String> getUserInput() {
        ArrayList<String> answer = new ArrayList<>();
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);

        if (quiz == null) {
            return answer;
        }

        QuizType quizType = quiz.getLsgType();
        // This test for text-like types (text, open, qr, and voting with a Text voting type)
        // appears in several methods below and must be kept the same in all of them.
        if (quizType.equals(QuizType.text) || quizType.equals(QuizType.open) || quizType.equals(QuizType.qr) ||
                (quizType.equals(QuizType.voting) && quiz.getVotingType() != null && quiz.getVotingType().equals(VotingType.Text))) {
            answer.add(editText.getText().toString());
        } else if (quizType.equals(QuizType.mc) || quizType.equals(QuizType.open_mc)) {
            return quizMultipleChoiceAdapter.getUserAnswer();
        } else if (quizType.equals(QuizType.voting)) {
            return quizVotingAdapter.getUserAnswer();
        }
        return answer;
    }

    /**
     * Set by the host to receive the input on each pause; when it is null the input is only kept
     * in userInput.
     */
    public void setCallback(MyStringArrayCallback callback) {
        this.callback = callback;
    }

    /**
     * changes the different views depending of the quiz status
     */
    public void updateViewToQuizStatus() {
        // Sets the solve button label and the enabled state of the inputs from the quiz status,
        // then the navigation buttons, which always run last.
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
        if (isAdded() && quiz != null) {
            // When the event check returns false while the quiz is still active, only the label
            // changes to inactive; the buttons keep their enabled state and the left and right
            // buttons are still set below.
            if (!EventPreference.INSTANCE.setEventActiveOrInactiveIfTimeHasCome(getContext()) && quiz.getStatus().equals(QuizzieStatus.active)) {
                taskSolveButtonText.setText(getString(R.string.quiz_inactive));
            } else if (quiz.getStatus().equals(QuizzieStatus.active)) {
                // active
                if (quiz.getLsgType().equals(QuizType.voting)) {
                    taskSolveButtonText.setText(getString(R.string.quiz_solve_voting));
                } else {
                    taskSolveButtonText.setText(getString(R.string.quiz_solve));
                }
                // Re-enables controls that a finished status may have disabled earlier.
                taskSolveButtonView.setEnabled(true);
                taskLeftButtonView.setEnabled(true);
                layout.findViewById(R.id.task_edit_text).setEnabled(true);
            } else {
                // solved || failed || inactive
                if (!quiz.getStatus().equals(QuizzieStatus.inactive)) {
                    // solved || failed
                    setAfterAnswerText();
                } else {
                    // inactive
                    taskSolveButton.setEnabled(false);
                    taskSolveButtonView.setEnabled(false);
                }
                // Every non-active status locks the text field.
                layout.findViewById(R.id.task_edit_text).setEnabled(false);
                // Redraws the type views for the finished status, for example putting the
                // submitted text into the field or showing the solution photo; onResume has
                // already called it once with the same status.
                updateViewToQuizType();
            }
            // Runs for every status, so rightAndLeftButtonSet always matches the status just
            // drawn.
            setRightAndLeftButtons();
        }
    }

    /**
     * if possible, show the text which appears after the solution of the user
     * (this can be an explanation and/or a solution video)
     */
    public void showAfterAnswerTextOnce() {
        // Slides the answer panel in at most once; afterAnswerTextShown is saved with the
        // instance, so a recreated fragment does not show it again.
        if (showAnswerText && !afterAnswerTextShown) {
            slideAnimation(false, answerView);
            afterAnswerTextShown = true;
        }
    }

    /**
     * handles the solving process of the user
     * @param timeIsUp indicates whether to let the user enter the solution/is needed because solution process runs out of time
     */
    public void solveQuiz(boolean timeIsUp) {
        // Checks run in order: missing quiz, inactive event (shown as an alert), then a quiz that
        // is no longer active, for example one already solved; only an active quiz in an active
        // event reaches the type switch.
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
        if (quiz == null) {
            return;
        } else if (!EventPreference.INSTANCE.setEventActiveOrInactiveIfTimeHasCome(getContext())) {
            DorvarioDialog.showAlertOkay(getContext(), getString(R.string.error_code_event_is_inactive), "");
            return;
        } else if (!quiz.getStatus().equals(QuizzieStatus.active)) {
            return;
        }
        QuizType quizType = quiz.getLsgType();
        if (quizType.equals(QuizType.text) || quizType.equals(QuizType.open) || quizType.equals(QuizType.qr) ||
                (quizType.equals(QuizType.voting) && quiz.getVotingType() != null && quiz.getVotingType().equals(VotingType.Text))) {
            solveText(timeIsUp);
        } else if (quizType.equals(QuizType.mc) || quizType.equals(QuizType.open_mc)) {
            solveMultipleChoice(timeIsUp);
        } else if (quizType.equals(QuizType.photo)) {
            // A photo or video answer is captured by the host, so this fragment only signals it;
            // when time runs out the quiz is marked failed locally and an empty text solution is
            // sent instead.
            if(!timeIsUp) {
                mListener.onFragmentInteraction(FragmentInteractionEnum.QUIZ_PHOTO);
            } else {
                quiz.setStatus(QuizzieStatus.failed);
                sendEmptySolution();
            }
        } else if (quizType.equals(QuizType.video)) {
            if(!timeIsUp) {
                mListener.onFragmentInteraction(FragmentInteractionEnum.QUIZ_VIDEO);
            } else {
                quiz.setStatus(QuizzieStatus.failed);
                sendEmptySolution();
            }
        } else if (quizType.equals(QuizType.voting)) {
            solveVoting(timeIsUp);
        }
    }

    // ================== Private Methods ==================

    private void setUpCallbacks() {
        // For an active quiz it shows the inactive solve drawable while the input is empty and the
        // normal drawable otherwise; for a finished quiz it changes nothing. A null view or
        // adapter counts as non-empty input.
        inputChangedCallback = new Callback() {
            @Override
            public void call() {
                DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
                if (quiz != null && quiz.getStatus().equals(QuizzieStatus.active)) {
                    // user did something -> maybe he can solve this quiz now
                    boolean inputIsEmpty = false;
                    QuizType quizType = quiz.getLsgType();
                    if (quizType.equals(QuizType.text) || quizType.equals(QuizType.open) || quizType.equals(QuizType.qr) ||
                            (quizType.equals(QuizType.voting) && quiz.getVotingType() != null && quiz.getVotingType().equals(VotingType.Text))) {
                        // input field
                        if (editText != null) {
                            inputIsEmpty = isEmpty(editText);
                        }
                    } else if (quizType.equals(QuizType.mc) || quizType.equals(QuizType.open_mc)) {
                        // multiple choice
                        if (quizMultipleChoiceAdapter != null) {
                            // Multiple choice counts as empty when no answer is selected.
                            inputIsEmpty = quizMultipleChoiceAdapter.getUserAnswer().size() <= 0;
                        }
                    } else if (quizType.equals(QuizType.voting)) {
                        if (quizVotingAdapter != null) {
                            inputIsEmpty = quizVotingAdapter.isEmpty();
                        }
                    }

                    if (inputIsEmpty) {
                        DrawableUtil.setBackgroundDrawable(getActivity(), taskSolveButton, R.drawable.button_solve_inactive);
                    } else {
                        DrawableUtil.setBackgroundDrawable(getActivity(), taskSolveButton, R.drawable.dorvario_btn_solve);
                    }
                }
            }
        };
        // After a successful submission the view is redrawn for the new status and the host is
        // asked to refresh its quiz data.
        successCallback = new Callback() {
            @Override
            public void call() {
                updateViewToQuizStatus();
                if (mListener != null) {
                    mListener.onFragmentInteraction(FragmentInteractionEnum.QUIZ_UPDATE);
                }
            }
        };

        // On a controller error the host is asked to go back to the previous fragment.
        errorCallback = new Callback() {
            @Override
            public void call() {
                if (mListener != null) {
                    mListener.onFragmentInteraction(FragmentInteractionEnum.PREVIOUS_FRAGMENT);
                }
            }
        };

        // When offline the inputs are locked through disableView instead of leaving the fragment.
        offlineCallback = new Callback() {
            @Override
            public void call() {
                disableView();
            }
        };
    }

    /**
     * Shows the input view that matches the quiz type and fills it for the current status; photo
     * and video quizzes only show something once solved.
     */
    private void updateViewToQuizType() {
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
        if (isAdded() && quiz != null) {
            QuizType quizType = quiz.getLsgType();
            if (quizType.equals(QuizType.text) || quizType.equals(QuizType.open) || quizType.equals(QuizType.qr) ||
                    (quizType.equals(QuizType.voting) && quiz.getVotingType() != null && quiz.getVotingType().equals(VotingType.Text))) {
                layout.findViewById(R.id.task_edit_text_view).setVisibility(View.VISIBLE);
                if (quiz.getStatus().equals(QuizzieStatus.active)) {
                    // An active quiz gets the watcher and any earlier input; a finished one gets
                    // the submitted answer, and an inactive one neither.
                    setUpEditText();
                } else if (quiz.getStatus().equals(QuizzieStatus.solved) || quiz.getStatus().equals(QuizzieStatus.failed)) {
                    setAnswerIntoEditText();
                }
            } else if (quizType.equals(QuizType.mc) || quizType.equals(QuizType.open_mc)) {
                multipleChoice.setVisibility(View.VISIBLE);
                // Multiple choice and voting share one RecyclerView; populateListView picks the
                // adapter by type.
                populateListView();
            } else if (quizType.equals(QuizType.voting)) {
                multipleChoice.setVisibility(View.VISIBLE);
                populateListView();
            } else if (quizType.equals(QuizType.photo)) {
                if (quiz.getStatus().equals(QuizzieStatus.solved)) {
                    showPhotoSolutionImage();
                }
            } else if (quizType.equals(QuizType.video)) {
                if (quiz.getStatus().equals(QuizzieStatus.solved)) {
                    showVideoSolutionPlayer();
                }
            }
        }
    }

    /**
     * Connects the text field to inputChangedCallback and restores the first entry of userInput
     * while the quiz is active.
     */
    private void setUpEditText() {
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
        if (quiz != null && editText != null) {
            QuizType quizType = quiz.getLsgType();
            if (quizType.equals(QuizType.text) || quizType.equals(QuizType.open) || quizType.equals(QuizType.qr) ||
                    (quizType.equals(QuizType.voting) && quiz.getVotingType() != null && quiz.getVotingType().equals(VotingType.Text))) {
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each keystroke re-evaluates the solve button drawable.
                        if (inputChangedCallback != null) {
                            inputChangedCallback.call();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                if (userInput != null && userInput.size() > 0 && quiz.getStatus().equals(QuizzieStatus.active)) {
                    // setText fires the watcher added above, so the solve button drawable follows
                    // the restored text.
                    editText.setText(userInput.get(0));
                }
            }
        }
    }

    /**
     * Shows the submitted answer read-only: failed answers get a red border and red text, solved
     * ones a transparent background.
     */
    private void setAnswerIntoEditText() {
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
        if (quiz == null) {
            return;
        }
        if (quiz.getStatus().equals(QuizzieStatus.failed)) {
            DrawableUtil.setBackgroundDrawable(getActivity(), editText, R.drawable.border_thin_red_rounded_corners);
            editText.setTextColor(ContextCompat.getColor(getActivity(), R.color.dorvario_red));
        } else {
            editText.setBackgroundResource(R.color.transparent);
        }
        if (quiz.getUserInput().size() <= 0) {
            // A single space is written when nothing was submitted.
            editText.setText(" ");
        } else {
            // The list's toString is joined with ", " and wrapped in brackets, which are then
            // removed; for example a list holding Paris and Rome gives "[Paris, Rome]" and then
            // "Paris, Rome".
            editText.setText(quiz.getUserInput().toString().replaceAll("\\[", "").replaceAll("\\]", ""));
        }
    }

    /**
     * sets the right and left button depending on the status of the quiz
     */
    private void setRightAndLeftButtons() {
        // Switches the left and right buttons between quiz navigation for finished quizzes and the
        // joker and description actions for others, and records the choice in
        // rightAndLeftButtonSet for onClick.
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
        if (quiz == null) {
            return;
        }
        if (quiz.getStatus().equals(QuizzieStatus.failed) || quiz.getStatus().equals(QuizzieStatus.solved)) {
            // button left -> navigation
            taskLeftButtonView.setVisibility(View.VISIBLE);
            DrawableUtil.setBackgroundDrawable(getActivity(), taskLeftButton, R.drawable.dorvario_btn_left);
            taskLeftButtonText.setText(getString(R.string.quiz_left));

            // button right -> navigation
            DrawableUtil.setBackgroundDrawable(getActivity(), taskRightButton, R.drawable.dorvario_btn_right);
            taskRightButtonText.setText(getString(R.string.quiz_right));

            // enable buttons
            taskLeftButtonView.setEnabled(true);
            taskLeftButton.setEnabled(true);
            taskRightButtonView.setEnabled(true);
            taskRightButton.setEnabled(true);
            rightAndLeftButtonSet = true;
        } else {
            // quiz is still active
            if (quiz.getLsgType().equals(QuizType.voting)) {
                // Voting quizzes hide the left button but keep its space (INVISIBLE, not GONE);
                // other types keep it visible and disabled.
                taskLeftButtonView.setVisibility(View.INVISIBLE);
            } else {
                taskLeftButtonView.setEnabled(false);
                taskLeftButton.setEnabled(false);
            }
            // The description button is disabled when the description has no text once HTML tags
            // are removed and holds no YouTube iframe; for example "<p> </p>" becomes " ", which
            // trims to empty.
            if (StringHelper.removeHtmlTags(quiz.getDescription()).trim().length() <= 0
                    && !DorvarioWebView.hasYoutubeIframe(quiz.getDescription())) {
                taskRightButtonView.setEnabled(false);
                taskRightButton.setEnabled(false);
            }
            rightAndLeftButtonSet = false;
        }
    }

    /**
     * Empty or whitespace-only text is refused with a toast unless time is up, in which case
     * whatever is in the field is sent, even an empty string.
     */
    private void solveText(boolean timeIsUp) {
        if (!timeIsUp && isEmpty(editText)) {
            DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
            if (quiz != null) {
                // Voting quizzes with free text get their own empty-input message.
                if (quiz.getLsgType().equals(QuizType.voting)) {
                    showToast(getString(R.string.quiz_text_voting_empty));
                } else {
                    showToast(getString(R.string.quiz_text_empty));
                }
            }
        } else {
            sendTextSolution(editText.getText().toString());
        }
    }

    private boolean isEmpty(EditText editText) {
        // Whitespace counts as empty: "  " trims to length 0.
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * Collects the selected answers, refusing an empty selection unless time is up; then a single
     * empty string is sent so the controller still gets one entry.
     */
    private void solveMultipleChoice(boolean timeIsUp) {
        ArrayList<String> userAnswer = new ArrayList<>();
        if (quizMultipleChoiceAdapter != null && quizMultipleChoiceAdapter.getItemCount() >= 1) {
            userAnswer = quizMultipleChoiceAdapter.getUserAnswer();
        }
        if (userAnswer.size() <= 0) {
            if (!timeIsUp) {
                showToast(getString(R.string.quiz_mc_empty));
                return;
            } else {
                userAnswer.add("");
            }
        }
        // Callbacks are attached before execute so that any result reaches successCallback,
        // errorCallback or offlineCallback; an exception from execute is only logged and leaves
        // the view unchanged.
        SolveMultipleChoiceController controller = new SolveMultipleChoiceController(getContext(), quizId);
        controller.setSolutions(userAnswer);
        controller.setOnSuccessCallback(successCallback);
        controller.setOnErrorCallback(errorCallback);
        controller.setOnOfflineCallback(offlineCallback);
        try {
            controller.execute();
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Submits a voting quiz in three steps: missing votes block a manual submit, an empty result
     * asks the user to confirm, and a time-out sends whatever is there.
     */
    private void solveVoting(boolean timeIsUp) {
        if (quizVotingAdapter == null) {
            return;
        }

        ArrayList<String> userAnswer = new ArrayList<>();
        if (quizVotingAdapter.getItemCount() >= 1) {
            userAnswer = quizVotingAdapter.getUserAnswer();
        }
        // When the adapter reports missing votes, a manual submit is stopped with the adapter's
        // own toast; a time-out goes on.
        if(quizVotingAdapter.isEmpty() && !timeIsUp) {
            quizVotingAdapter.showMissingVotesToast();
            return;
        }

        // An empty answer list or an empty star rating needs an extra empty entry before sending.
        if(userAnswer.isEmpty() || quizVotingAdapter.checkIfStarsVotingIsEmpty()) {
            if(!timeIsUp) {
                // userAnswer is reassigned above, so it is not effectively final and cannot be
                // captured by the anonymous callback; this final reference to the same list is
                // used instead.
                final ArrayList<String> finalAnswers = userAnswer;
                // Nothing is sent unless the user confirms the dialog; the confirm callback then
                // appends the empty entry and sends.
                DorvarioDialog.showAlertOkay(getContext(), getContext().getString(R.string.quiz_voting_empty_dialog), new Callback() {
                    @Override
                    public void call() {
                        finalAnswers.add("");
                        sendVoting(finalAnswers);
                    }
                }, true);
            } else {
                userAnswer.add("");
                sendVoting(userAnswer);
            }
        } else {
            sendVoting(userAnswer);
        }
    }

    /**
     * Same controller wiring as the other submit paths, for voting answers.
     */
    private void sendVoting(ArrayList<String> userAnswer) {
        SolveVotingController controller = new SolveVotingController(getContext(), quizId);
        controller.setSolutions(userAnswer);
        controller.setOnSuccessCallback(successCallback);
        controller.setOnErrorCallback(errorCallback);
        controller.setOnOfflineCallback(offlineCallback);
        try {
            controller.execute();
        } catch(UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Used for photo and video quizzes whose time ran out, sending an empty string through the
     * text controller.
     */
    private void sendEmptySolution(){
        sendTextSolution("");
    }

    /**
     * Sends one text solution; as in the other submit paths the callbacks are set before execute
     * and an exception is only logged.
     */
    private void sendTextSolution(String solution) {
        SolveTextController controller = new SolveTextController(getContext(), quizId);
        controller.addSolution(solution);
        controller.setOnSuccessCallback(successCallback);
        controller.setOnErrorCallback(errorCallback);
        controller.setOnOfflineCallback(offlineCallback);
        try {
            controller.execute();
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Creates a new adapter on every call, seeded with userInput and viewDisabled. The old
     * adapter's selections are carried over only through userInput, which onPause updates.
     */
    private void populateListView() {
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
        if (quiz == null) {
            return;
        }

        // Reads the quiz a second time for its type; this cannot be null right after the check
        // above only if getDorvarioQuizzie returns the same result on both calls.
        QuizType quizType = getDorvarioQuizzie(quizId).getLsgType();
        // Voting lists always use one column; multiple choice uses two on tablets.
        int spanCount = 1;
        if (quizType.equals(QuizType.mc) || quizType.equals(QuizType.open_mc)) {
            quizMultipleChoiceAdapter = new QuizMultipleChoiceAdapter(getContext(), quiz, userInput, viewDisabled, inputChangedCallback);
            multipleChoice.setAdapter(quizMultipleChoiceAdapter);
            if (DorvarioCoreApplication.isTablet()) {
                spanCount = 2;
            }
        } else if (quizType.equals(QuizType.voting)) {
            quizVotingAdapter = new QuizVotingAdapter(getContext(), quiz, userInput, viewDisabled, inputChangedCallback);
            multipleChoice.setAdapter(quizVotingAdapter);
        }
        // A new layout manager is set on every call together with the new adapter.
        multipleChoice.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
    }

    /**
     * Shows the photo the user submitted, preferring a copy already in the per-event picture
     * folder over loading from the server.
     */
    private void showPhotoSolutionImage() {
        DorvarioQuizzie quizzie = getDorvarioQuizzie(quizId);
        if (quizzie != null && quizzie.getUserInput().size() > 0) {
            ImageView imageView = null;
            // The instanceof check keeps a view of another type from being cast to ImageView;
            // without a matching view nothing is shown.
            if (layout.findViewById(R.id.task_photo_solution) instanceof ImageView) {
                imageView = layout.findViewById(R.id.task_photo_solution);
            }
            if (imageView == null) {
                return;
            }
            String eventId = String.valueOf(SettingsPreference.getSelectedEvent());
            // The stored answer is a path appended to the server URL; the file name is the part
            // after the last slash, for example "uploads/abc.jpg" gives "abc.jpg".
            String imageUrl = QuizListPreference.INSTANCE.getServerUrl(getContext()) + quizzie.getUserInput().get(0);
            String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);

            String folder = UtilStorage.getExternalPictureDirectory(getContext(), true) + String.format(Constants.PATH_FORMAT, eventId);
            if (UtilStorage.checkIfFileExists(folder, fileName)) {
                // When the local file exists, its path replaces the URL, with a triple slash from
                // the joined folder and name collapsed to two.
                imageUrl = (folder + fileName).replaceAll("///", "//");
            }
            // Glide is tied to this fragment's lifecycle, so the load is dropped when the fragment
            // goes away; DiskCacheStrategy.ALL keeps both the source and the resized image on
            // disk.
            Glide.with(QuizTaskFragment.this)
                    .load(imageUrl)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imageView);
            layout.findViewById(R.id.task_photo_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only reveals the video area and attaches playback controls; playback starts when the video
     * button calls playVideoSolution.
     */
    private void showVideoSolutionPlayer() {
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
        if (quiz != null && videoView != null && quiz.getUserInput().size() > 0) {
            layout.findViewById(R.id.task_video_view).setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }
    }

    /**
     * Plays the submitted video from the per-event picture folder, building the URL and file name
     * as in showPhotoSolutionImage.
     */
    private void playVideoSolution() {
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
        if (quiz != null && videoView != null && quiz.getUserInput().size() > 0) {
            String eventId = String.valueOf(SettingsPreference.getSelectedEvent());
            String videoUrl = QuizListPreference.INSTANCE.getServerUrl(getContext()) + quiz.getUserInput().get(0);
            final String fileName = videoUrl.substring(videoUrl.lastIndexOf('/') + 1, videoUrl.length());
            final String fileDir = UtilStorage.getExternalPictureDirectory(getContext(), true) + String.format(Constants.PATH_FORMAT, eventId);
            // A true result means the file can be played now; the callback starts the player as
            // well and ignores the status code.
            boolean success = StorageUtil.checkIfFileExistsAndDownloadIfPossible(fileDir, fileName, videoUrl, new CallbackInt() {
                @Override
                public void call(int statusCode) {
                    startVideoPlayer(fileDir, fileName);
                }
            });
            if(success) {
                startVideoPlayer(fileDir, fileName);
            }
        }
    }

    /**
     * Plays a local file and swaps the play button for the video view while it runs.
     */
    private void startVideoPlayer(String filePath, String fileName) {
        Uri videoUri = Uri.parse(filePath + fileName);
        // On completion the button returns, the video view hides and the listener removes itself,
        // so each start sets a fresh one.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                layout.findViewById(R.id.task_video_button).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.task_video_solution).setVisibility(View.GONE);
                layout.findViewById(R.id.task_video_view).invalidate();
                videoView.setOnCompletionListener(null);
            }
        });
        videoView.setVideoURI(videoUri);
        videoView.start();
        layout.findViewById(R.id.task_video_button).setVisibility(View.GONE);
        layout.findViewById(R.id.task_video_solution).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.task_video_view).invalidate();
    }

    /**
     * animates the joker and solution area of the screen
     * @param close animate in or out
     * @param view which view should be animated
     */
    private void slideAnimation(final boolean close, final View view) {
        // Moves the view vertically by its own height: closing goes from its place down to one
        // full height, opening comes up from one height below into place.
        Animation animation;
        if (close) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }

        animation.setDuration(200);
        // Fill-after keeps the view at the end position until clearAnimation runs in
        // onAnimationEnd.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        view.startAnimation(animation);
        // The animation only starts on the next draw pass, so this listener, set after
        // startAnimation, still receives onAnimationStart.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // An opening view is made visible as the slide begins, so it is drawn while it
                // moves in.
                if (!close) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                if (close) {
                    // A closing view is set to GONE only after the slide, so it stays visible
                    // while it moves out.
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Picks the right or wrong after-answer text by status and sets the solve button to either a
     * done label or a show-answer action.
     */
    private void setAfterAnswerText() {
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
        if (quiz == null) {
            return;
        }

        QuizType quizType = quiz.getLsgType();
        String afterAnswer;
        if (quiz.getStatus().equals(QuizzieStatus.failed)) {
            afterAnswer = quiz.getAfterAnswerWrong();
        } else {
            afterAnswer = quiz.getAfterAnswerRight();
        }

        // A text that is blank once HTML tags are removed and holds no YouTube iframe counts as
        // none: showAnswerText becomes false and the solve button is locked with a final label.
        if (StringHelper.removeHtmlTags(afterAnswer).trim().isEmpty()
                && !DorvarioWebView.hasYoutubeIframe(afterAnswer)) {
            showAnswerText = false;
            taskSolveButton.setEnabled(false);
            taskSolveButtonView.setEnabled(false);
            if (quiz.getStatus().equals(QuizzieStatus.failed)) {
                taskSolveButtonText.setText(getString(R.string.quiz_failed));
            } else {
                if (quizType.equals(QuizType.voting)) {
                    taskSolveButtonText.setText(getString(R.string.done));
                } else {
                    taskSolveButtonText.setText(getString(R.string.quiz_solved));
                }
            }
            DrawableUtil.setBackgroundDrawable(getActivity(), taskSolveButton, R.drawable.dorvario_btn_solve);
        } else {
            // The text is loaded into the answer web view now, so the solve button can slide the
            // panel in later without another load.
            answerText.setRawContent(afterAnswer);

            if (quizType.equals(QuizType.voting)) {
                taskSolveButtonText.setText(getString(R.string.quiz_show_answer_voting));
            } else {
                taskSolveButtonText.setText(getString(R.string.quiz_show_answer));
            }

            // With showAnswerText true, a click on the solve button for a finished quiz opens the
            // answer panel.
            showAnswerText = true;
            taskSolveButtonView.setEnabled(true);

            DrawableUtil.setBackgroundDrawable(getActivity(), taskSolveButton, R.drawable.dorvario_btn_show_answer);
        }
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        // On tablets the toast is moved to the top, 150 pixels down.
        if (DorvarioCoreApplication.isTablet()) {
            toast.setGravity(Gravity.TOP, 0, 150);
        }
        toast.show();
    }

    /**
     * Locks all input after the offline callback; viewDisabled is set first so adapters created
     * later by populateListView also start disabled.
     */
    private void disableView() {
        viewDisabled = true;
        DorvarioQuizzie quiz = getDorvarioQuizzie(quizId);
        if (isAdded() && quiz != null) {
            QuizType quizType = quiz.getLsgType();
            if (quizType.equals(QuizType.text) || quizType.equals(QuizType.open) || quizType.equals(QuizType.qr) ||
                    (quizType.equals(QuizType.voting) && quiz.getVotingType() != null && quiz.getVotingType().equals(VotingType.Text))) {
                layout.findViewById(R.id.task_edit_text_view).setVisibility(View.VISIBLE);
                if (editText != null) {
                    editText.setEnabled(false);
                }
            } else if (quizType.equals(QuizType.mc) || quizType.equals(QuizType.open_mc)) {
                if (quizMultipleChoiceAdapter != null) {
                    // notifyDataSetChanged makes the visible rows redraw in the disabled state.
                    quizMultipleChoiceAdapter.setDisabled(true);
                    quizMultipleChoiceAdapter.notifyDataSetChanged();
                }
            } else if (quizType.equals(QuizType.voting)) {
                if (quizVotingAdapter != null) {
                    quizVotingAdapter.setDisabled(true);
                    quizVotingAdapter.notifyDataSetChanged();
                }
            } else if (quizType.equals(QuizType.photo)) {
                // Photo and video quizzes have no input to lock; a solved one only shows its
                // solution again.
                if (quiz.getStatus().equals(QuizzieStatus.solved)) {
                    showPhotoSolutionImage();
                }
            } else if (quizType.equals(QuizType.video)) {
                if (quiz.getStatus().equals(QuizzieStatus.solved)) {
                    showVideoSolutionPlayer();
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for the window that owns the given token.
     */
    private static void closeKeyboard(Context c, IBinder windowToken) {
        InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }
}
