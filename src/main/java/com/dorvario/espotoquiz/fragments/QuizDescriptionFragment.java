/*
 * Shows one quizzie's description text and pictures through the image-pager base, together with a
 * button that leads to its task. The quiz id arrives in the fragment arguments set by newInstance
 * and is read in onCreate. Each resume calls init, which styles and wires the button from the
 * event's timing and the quizzie's status. On click the event timing is checked again: an active
 * event tells the host to open the task, and otherwise a dialog says the event has not started or
 * has ended.
 */
package com.dorvario.espotoquiz.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.enums.QuizzieStatus;
import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.system.DrawableUtil;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.Util;

import java.util.ArrayList;

public class QuizDescriptionFragment extends AbstractImagePagerFragment implements View.OnClickListener {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String QUIZ_ID = "QUIZ_ID";
    private static final String LOG_TAG = QuizDescriptionFragment.class.getSimpleName();

    private int quizId;
    private Button btnGoToTask;
    private TextView btnText;

    public QuizDescriptionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param quizId The quiz ID of a quizzie from which the description should be shown.
     * @return A new instance of fragment QuizDescriptionFragment.
     */
    public static QuizDescriptionFragment newInstance(int quizId) {
        // Passing the id as arguments, not as a field, lets it survive when the system recreates
        // the fragment.
        QuizDescriptionFragment fragment = new QuizDescriptionFragment();
        Bundle args = new Bundle();
        args.putInt(QUIZ_ID, quizId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_quiz_description;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing argument leaves quizId at 0 and is only logged; getDorvarioQuizzie then
            // decides whether anything is shown.
            quizId = getArguments().getInt(QUIZ_ID);
        } else {
            Log.e(LOG_TAG, "Quiz Id was not set!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        btnGoToTask = layout.findViewById(R.id.intro_btn);
        btnText = layout.findViewById(R.id.intro_btn_text);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the secondary go-to-task view has its listener cleared here.
        layout.findViewById(R.id.quiz_button_button_go_to_task).setOnClickListener(null);
    }

    public void onClick(View v) {
        Util.singleButtonVibration(getActivity());

        if (v.getId() == R.id.quiz_button_button_go_to_task || v.getId() == R.id.intro_btn) {
            // This call is checked first, and true opens the task. If it returns false while the
            // event has started and not ended, neither dialog branch matches and the click only
            // vibrates.
            if (EventPreference.INSTANCE.setEventActiveOrInactiveIfTimeHasCome(getActivity())) {
                mListener.onFragmentInteraction(FragmentInteractionEnum.QUIZ_GO_TO_TASK);
            } else if (!EventPreference.INSTANCE.eventStarted(getContext())) {
                DorvarioDialog.showAlertOkay(getContext(), getString(R.string.quiz_event_not_started), "");
            } else if (EventPreference.INSTANCE.eventEnded(getContext())) {
                DorvarioDialog.showAlertOkay(getContext(), getString(R.string.quiz_event_ended), "");
            }
        }
    }

    /**
     * With no quizzie for quizId, the description text is empty.
     */
    protected String getWebviewText() {
        DorvarioQuizzie quizzie = getDorvarioQuizzie(quizId);
        if (quizzie != null) {
            return quizzie.getDescription();
        } else {
            return "";
        }
    }

    /**
     * With no quizzie, this returns null rather than an empty list, and the base class handles
     * null.
     */
    protected ArrayList<String> getImageList() {
        if (getDorvarioQuizzie(quizId) != null) {
            return getDorvarioQuizzie(quizId).getDescriptionPictures();
        } else {
            return null;
        }
    }


    public void init() {
        // getActivity and getString need the fragment to be attached, so nothing is done while it
        // is detached.
        if (isAdded()) {
            if (getDorvarioQuizzie(quizId) != null) {
                // Event timing takes precedence over quizzie status. Outside the event window, the
                // button stays clickable with inactive styling, so onClick can explain the reason
                // in a dialog.
                if (!EventPreference.INSTANCE.setEventActiveOrInactiveIfTimeHasCome(getActivity())) {
                    // Event is over or not started -> show inactive button that still reacts to clicks
                    btnGoToTask.setEnabled(true);
                    DrawableUtil.setBackgroundDrawable(getActivity(), btnGoToTask, R.drawable.button_quiz_inactive);
                    btnGoToTask.setOnClickListener(this);
                    layout.findViewById(R.id.quiz_button_button_go_to_task).setOnClickListener(this);
                    btnText.setText(getString(R.string.quiz_inactive));
                } else {
                    // The event is active here, so the quizzie's own status decides. An inactive
                    // quizzie gets a disabled button with inactive text, and its background is
                    // left as it is.
                    if (getDorvarioQuizzie(quizId).getStatus().equals(QuizzieStatus.inactive)) {
                        // Quizzie is inactive and event is active -> disable button
                        btnGoToTask.setEnabled(false);
                        btnText.setText(getString(R.string.quiz_inactive));
                    } else {
                        // Both the main button and the secondary view send clicks to onClick,
                        // which accepts either id.
                        btnGoToTask.setEnabled(true);
                        DrawableUtil.setBackgroundDrawable(getActivity(), btnGoToTask, R.drawable.dorvario_btn_quiz);
                        btnGoToTask.setOnClickListener(this);
                        layout.findViewById(R.id.quiz_button_button_go_to_task).setOnClickListener(this);
                        btnText.setText(getString(R.string.quiz_question));
                    }
                }
            }
        }
    }
}
