/*
 * Shows one quiz waypoint as a header above a ViewPager whose adapter holds the quiz pages, with
 * page 1 as the task page. The header holds the name, points, answer time limit, categories and a
 * tilted status stamp. onResume fills the header, sets the stamp, builds the adapter, attaches a
 * page listener and then picks the starting page, which depends on the check-in time stamp, the
 * description and whether the event is running. Selecting page 1 starts the countdown, a timer
 * start triggers a check-in, and a timer end solves the quiz through the adapter. User input is
 * pulled from the adapter on pause and kept in the saved state so it survives recreation.
 */
package com.dorvario.espotoquiz.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.controller.checkincontroller.CheckInController;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.enums.QuizType;
import com.dorvario.espotoquiz.enums.QuizzieStatus;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.system.DrawableUtil;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.viewadapter.QuizFragmentPagerAdapter;
import com.dorvario.webview.DorvarioWebView;

import java.util.ArrayList;

public class QuizFragment extends AbstractTimerFragment {
	private static final String LOG_TAG = QuizFragment.class
			.getSimpleName();
	private TextView quizName;
	private TextView quizPoints;
	private TextView quizTime;
	private TextView quizCategory;
	private TextView quizStatus;
	private ViewPager viewPager;
	private QuizFragmentPagerAdapter quizFragmentPagerAdapter;
	/**
	 * Id read from the arguments in onCreate; every getDorvarioQuizzie lookup in this class uses
	 * it.
	 */
	private int quizId;
	private static final String QUIZ_ID = "QUIZ_ID";
	private static final String PARAM_LAST_PAGER_POSITION = "PARAM_LAST_PAGER_POSITION";
	private static final String PARAM_USER_INPUT = "PARAM_USER_INPUT";
	/**
	 * Updated by the page listener on each selection and written to the saved state.
	 */
	private int lastPagerPosition = 0;
	/**
	 * Input taken from the adapter in onPause and handed to the next adapter, so answers typed
	 * before a pause or recreation are shown again.
	 */
	private ArrayList<String> userInput = new ArrayList<>();
	/**
	 * Built anew on each resume and removed on each pause, so only one listener is attached at a
	 * time.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener;


	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment QuizFragment.
	 */
	public static QuizFragment newInstance(int quizId) {
		// The id travels in the arguments bundle so the framework can recreate the fragment
		// through the empty constructor and still find it.
		QuizFragment fragment = new QuizFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(QUIZ_ID, quizId);
		fragment.setArguments(bundle);
		return fragment;
	}

	public QuizFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps fields such as the adapter, timer flag and user input across
		// configuration changes, while the views are rebuilt in onCreateView.
		setRetainInstance(true);
		if (getArguments() != null) {
			quizId = getArguments().getInt(QUIZ_ID);
            Log.i(LOG_TAG, "Quizzie Id: " + quizId);
            if (getDorvarioQuizzie(quizId) != null) {
				Log.i(LOG_TAG, "Quizzie Name: " + getDorvarioQuizzie(quizId).getName());
			}
            checkTimerValues(quizId);
        } else {
            Log.e(LOG_TAG, "Quiz Id was not set!");
        }
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_quiz;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The views come from the layout inflated by the base class, so super.onCreateView must
		// run first.
		quizName = layout.findViewById(R.id.quiz_name);
		quizPoints = layout.findViewById(R.id.quiz_points);
		quizTime = layout.findViewById(R.id.quiz_time);
		quizCategory = layout.findViewById(R.id.quiz_category);
		quizStatus = layout.findViewById(R.id.quiz_status);
		viewPager = layout.findViewById(R.id.quiz_viewpager);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		DorvarioQuizzie dorvarioQuizzie = getDorvarioQuizzie(quizId);
		if (isAdded() && dorvarioQuizzie != null) {
			// For example, getWegpunktNummer() 3 and name "Lake" give "3. Lake".
			String fullName = dorvarioQuizzie.getWegpunktNummer() + ". " + dorvarioQuizzie.getName();
			quizName.setText(fullName);
			quizPoints.setText(String.valueOf(dorvarioQuizzie.getPoints()));
			// A limit of zero or less counts as no limit, so the time text is hidden instead of
			// showing zero.
			if (dorvarioQuizzie.getAnswerTimeLimit() <= 0) {
				quizTime.setVisibility(View.GONE);
			} else {
				// The limit is scaled by 1000 before formatting, e.g. 90 becomes 90000.
				String timeString = Util.getReadableTimeText(getContext(), dorvarioQuizzie.getAnswerTimeLimit() * 1000);
				quizTime.setText(timeString);
			}
			// Categories made only of whitespace count as empty and hide the label.
			if (dorvarioQuizzie.getCategories().trim().length() <= 0) {
				quizCategory.setVisibility(View.GONE);
			} else {
				quizCategory.setText(dorvarioQuizzie.getCategories());
			}
            checkTimerValues(quizId);

            // The header must be filled before updateViewPagerPage, which reads the time text for
            // its dialog; the adapter and listener must exist before a page is chosen.
            setQuizStatus();
			setUpPagerAdapter();
			setUpViewPagerListener();
			updateViewPagerPage();
			// Resume the countdown if it was already started
			if (shouldTimerStart) {
				startCountdown(quizId);
			}
		}

	}

	@Override
	public void onPause() {
		// The countdown stops while paused and is restarted in onResume when shouldTimerStart is
		// set.
		cancelTimer();
		if (quizFragmentPagerAdapter != null) {
			// Input is captured before the views go away, so onSaveInstanceState and the next
			// adapter see it.
			userInput = quizFragmentPagerAdapter.getUserInput();
		}
		super.onPause();
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(onPageChangeListener);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// userInput here is what onPause last took from the adapter.
		outState.putInt(PARAM_LAST_PAGER_POSITION, lastPagerPosition);
		outState.putStringArrayList(PARAM_USER_INPUT, userInput);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the values written in onSaveInstanceState; a missing position falls back to
			// page 0.
			lastPagerPosition = savedInstanceState.getInt(PARAM_LAST_PAGER_POSITION, 0);
			userInput = savedInstanceState.getStringArrayList(PARAM_USER_INPUT);
		}
	}

	@Override
	protected void onTimerStarted() {
		// The flag makes later resumes and setQuizStatus restart the countdown; the check-in runs
		// without callbacks.
		shouldTimerStart = true;
		doCheckIn(null, null);
	}

	@Override
	protected void onTimerFinished() {
		if (quizFragmentPagerAdapter != null) {
			// When time is up the adapter solves the quiz and the timer is cancelled; without an
			// adapter nothing happens.
			quizFragmentPagerAdapter.solveQuiz(true);
			cancelTimer();
		}
	}

	/**
	 * An active quiz hides the stamp and resumes a started countdown. Failed gives a red stamp,
	 * solved a green one with a separate text for voting quizzes, and inactive a grey one; each of
	 * these also cancels the timer. In every case an existing adapter is told to refresh its quiz.
	 */
	public void setQuizStatus() {
		DorvarioQuizzie dorvarioQuizzie = getDorvarioQuizzie(quizId);
		if (isAdded() && dorvarioQuizzie != null) {
			// Tilts the stamp by -15 degrees.
			quizStatus.setRotation(-15);
			if (dorvarioQuizzie.getStatus() == QuizzieStatus.active) {
				quizStatus.setVisibility(View.INVISIBLE);
				// Resume the countdown if it was already started
				if (shouldTimerStart) {
					startCountdown(quizId);
				}
			} else {
				if (dorvarioQuizzie.getStatus() == QuizzieStatus.failed) {
					setTextViewBackground(quizStatus, R.drawable.border_red);
					quizStatus.setText(getString(R.string.quiz_failed));
					quizStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.dorvario_red));
				} else if (dorvarioQuizzie.getStatus() == QuizzieStatus.solved) {
					setTextViewBackground(quizStatus, R.drawable.border_green);
					if(dorvarioQuizzie.getLsgType().equals(QuizType.voting)) {
						quizStatus.setText(getString(R.string.quiz_voting_solved));
					} else {
						quizStatus.setText(getString(R.string.quiz_solved));
					}
					quizStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.dorvario_green));
				} else if (dorvarioQuizzie.getStatus() == QuizzieStatus.inactive) {
					setTextViewBackground(quizStatus, R.drawable.border_grey);
					quizStatus.setText(getString(R.string.quiz_inactive));
					quizStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.dorvario_grey));
				}
				// Animate the stamp in only if it was hidden before
				if (quizStatus.getVisibility() == View.INVISIBLE) {
					fadeAnimation(quizStatus);
				} else {
					quizStatus.setVisibility(View.VISIBLE);
				}
				cancelTimer();
			}
			updatePagerAdapter();
		}
	}

	/**
	 * Page 1 opens directly only when the check-in time stamp is 1 or more; otherwise goToTask
	 * handles it and may check in first. Nothing happens when the quizzie is unknown or there is
	 * no pager.
	 */
	public void setViewPagerPage(int page) {
		DorvarioQuizzie dorvarioQuizzie = getDorvarioQuizzie(quizId);
		if (dorvarioQuizzie != null) {
			if (viewPager != null) {
				if (page == 1) {
					// Only show the task page directly if this waypoint is already checked in
					if (dorvarioQuizzie.getCheckInTimeStamp() < 1) {
						goToTask();
					} else {
						viewPager.setCurrentItem(1);
					}
				} else {
					viewPager.setCurrentItem(page);
				}
			}
		}
	}

	/**
	 * An unknown quizzie sends the user back, and a checked-in one opens the task page. Without a
	 * check-in, a description with text left after stripping HTML, or with a YouTube iframe,
	 * leaves the pager where it is. Only an empty description reaches the branches below, which
	 * lead to the task or back.
	 */
	private void updateViewPagerPage() {
		DorvarioQuizzie dorvarioQuizzie = getDorvarioQuizzie(quizId);
		if (dorvarioQuizzie == null) {
			Log.e(LOG_TAG, "This Quizzie is null, Id: " + quizId);

			mListener.onFragmentInteraction(FragmentInteractionEnum.PREVIOUS_FRAGMENT);
			return;
		}

		//in the first start, if this quiz was not checked in, it is not allowed to seen it.
		if (dorvarioQuizzie.getCheckInTimeStamp() >= 1) {
			viewPager.setCurrentItem(1);

		} else if (StringHelper.removeHtmlTags(dorvarioQuizzie.getDescription()).trim().length() <= 0 && !DorvarioWebView.hasYoutubeIframe(dorvarioQuizzie.getDescription())) {
			// If the time is not up (Coming Soon or Event Over), dont let the user go any further
			if (!EventPreference.INSTANCE.setEventActiveOrInactiveIfTimeHasCome(getActivity())) {
				String event_info_phrase = EventPreference.INSTANCE.eventEnded(getContext()) ? getActivity().getString(R.string.quiz_event_ended) : getActivity().getString(R.string.quiz_event_not_started);
				DorvarioDialog.showAlertOkay(getActivity(),
						event_info_phrase,
						new com.dorvario.core.callbacks.Callback() {
							@Override
							public void call() {
								if (QuizFragment.this.mListener != null) {
									mListener.onFragmentInteraction(FragmentInteractionEnum.PREVIOUS_FRAGMENT);
								}
							}
						}, false);
				return;
			}
			//If there is no description for this quiz get the user directly to the quiz
			String timeText = quizTime.getText().toString();
			// No time limit and not inactive: go straight to the task with no warning.
			if (!dorvarioQuizzie.getStatus().equals(QuizzieStatus.inactive) && dorvarioQuizzie.getAnswerTimeLimit() <= 0) {
				goToTask();
			} else if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active)) {
				DorvarioDialog.showAlertOkay(getActivity(),
						String.format(getActivity().getString(R.string.quiz_without_description), timeText),
						"",
						new com.dorvario.core.callbacks.Callback() {
							@Override
							public void call() {
								goToTask();
							}
						},
						new com.dorvario.core.callbacks.Callback() {
							@Override
							public void call() {
								if (mListener != null) {
									mListener.onFragmentInteraction(FragmentInteractionEnum.PREVIOUS_FRAGMENT);
								}
							}
						});
			} else {
				// Somehow the current waypoint is NOT AVAILABLE but the user has reached it!
				// get previous id to show (Should not happen)
				int prevId = QuizListPreference.INSTANCE.getPreviousWaypointId(quizId);
				if (prevId == quizId) {
					Log.wtf(LOG_TAG, "This Should not happen in a route!: " + dorvarioQuizzie + " \tgetWaallow: " + dorvarioQuizzie.getNextAvailable());
				}
				DorvarioQuizzie prevWp = QuizListPreference.INSTANCE.getQuizzie(prevId);
				String prevQuizName = prevWp.getWegpunktNummer() + " " + prevWp.getName();
				DorvarioDialog.showAlertOkay(getActivity(),
						String.format(getActivity().getString(R.string.quiz_without_description_inactive), prevQuizName),
						new com.dorvario.core.callbacks.Callback() {
							@Override
							public void call() {
								if (mListener != null) {
									mListener.onFragmentInteraction(FragmentInteractionEnum.PREVIOUS_FRAGMENT);
								}
							}
						}, false);
			}
		}
	}

	/**
	 * A new adapter carrying the saved user input is built when the pager has none, as on a
	 * freshly inflated view, or when the fragment is visible and holds none; otherwise the
	 * existing adapter stays.
	 */
	private void setUpPagerAdapter() {
		if ((isVisible() && quizFragmentPagerAdapter == null) || viewPager.getAdapter() == null) {
			quizFragmentPagerAdapter = new QuizFragmentPagerAdapter(getChildFragmentManager(), quizId, userInput);
			viewPager.setAdapter(quizFragmentPagerAdapter);
		}
	}

	/**
	 * Every selection of page 1 starts the countdown, and every selection is stored in
	 * lastPagerPosition.
	 */
	private void setUpViewPagerListener() {
		onPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 1) {
					startCountdown(quizId);
				}
				lastPagerPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
		viewPager.addOnPageChangeListener(onPageChangeListener);
	}

	/**
	 * Does nothing until setUpPagerAdapter has created an adapter.
	 */
	private void updatePagerAdapter() {
		if (quizFragmentPagerAdapter != null) {
			quizFragmentPagerAdapter.updateQuiz();
		}
	}

	private void setTextViewBackground(TextView textView, int drawableId) {
		DrawableUtil.setBackgroundDrawable(getActivity(), textView, drawableId);
	}

	/**
	 * The stamp animation makes the view visible as it starts, so a stamp left INVISIBLE appears
	 * only with the animation.
	 */
	private void fadeAnimation(final View view) {
		// load the animation
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.stamp);
		// set animation listener
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Set visible when the animation starts
				view.setVisibility(View.VISIBLE);
			}

			public void onAnimationEnd(Animation animation) {
				// Clear the animation after it's finished to avoid having it
				// invisible again after the animation
				view.clearAnimation();
			}

			public void onAnimationRepeat(Animation animation) {

			}

		});
		// start the animation
		view.startAnimation(animation);
	}


	/**
	 * With no stored event response nothing happens. When the event forces syncing, page 1 opens
	 * only after a successful check-in, and a failed one sends the user back; otherwise page 1
	 * opens at once.
	 */
	private void goToTask() {
		// If the event forces syncing with the server, check in before showing the task
		EventResponse eventResponse = EventPreference.INSTANCE.getEventResponse();
		if(eventResponse == null) {
			return;
		}
		if(eventResponse.getForceToSyncWithServer()) {
			doCheckIn(new com.dorvario.core.callbacks.Callback() {
				@Override
				public void call() {
					viewPager.setCurrentItem(1);
				}
			}, new com.dorvario.core.callbacks.Callback() {
				@Override
				public void call() {
					mListener.onFragmentInteraction(FragmentInteractionEnum.PREVIOUS_FRAGMENT);
				}
			});
		} else {
			viewPager.setCurrentItem(1);
		}
	}

	/**
	 * Runs a CheckInController for this quiz with the given callbacks; a
	 * UseCaseControllerException is logged and passed on to the error callback.
	 */
	private void doCheckIn(com.dorvario.core.callbacks.Callback onSuccessCallback, com.dorvario.core.callbacks.Callback onErrorCallback) {
		CheckInController checkInController = new CheckInController(getActivity(), quizId, onSuccessCallback, onErrorCallback);
		try {
			checkInController.execute();
		} catch (UseCaseControllerException ucce) {
			// A failed check-in is logged and handled as an error.
			Log.e(LOG_TAG, "", ucce);
			onErrorCallback.call();
		}
	}
}
