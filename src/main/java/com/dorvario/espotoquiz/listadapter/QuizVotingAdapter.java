/*
 * Shows one row per solution of a quizzie and lets the user vote on each row with a checkbox, a
 * thumb, three smileys or a star rating, depending on the quizzie's voting type. The constructor
 * builds one QuizVoting per solution, caps the vote limit and restores earlier answers into those
 * objects. Rows then read and write the same objects, so the solutions list holds all current
 * votes. A click or rating change updates an item, undoes it when the total would pass maxVotes,
 * redraws the row and calls the callback. getUserAnswer, isEmpty and showMissingVotesToast read
 * the totals back to export or check the answer.
 */
package com.dorvario.espotoquiz.listadapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.QuizzieStatus;
import com.dorvario.espotoquiz.enums.VotingType;
import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.dorvario.espotoquiz.model.QuizVoting;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.system.Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This adapter displays the possible solutions of a quizzie, so that the user can vote for them.
 */

public class QuizVotingAdapter extends RecyclerView.Adapter<QuizVotingAdapter.ViewHolder> {

    private static final String LOG_TAG = QuizVotingAdapter.class.getSimpleName(); // for logging only

    private Context context;

    private DorvarioQuizzie dorvarioQuizzie;

    /**
     * One QuizVoting per quizzie solution, in the quizzie's order. Row positions index straight
     * into this list, and every vote change is stored on these objects.
     */
    private ArrayList<QuizVoting> solutions;
    /**
     * Answer tokens stored with the quizzie. They are used to restore votes once the quizzie is
     * solved or failed.
     */
    private ArrayList<String> userSolutions;
    /**
     * Answer tokens handed in by the caller. They are used to restore votes while the quizzie is
     * active.
     */
    private final ArrayList<String> userInput;


    private VotingType votingType;
    /**
     * Vote limit taken from the quizzie. Zero or less means clicks and rating changes are not
     * limited, see getDifferenceCurrentAndMaxVotes.
     */
    private int maxVotes = 0;
    /**
     * When true and maxVotes is positive, MC and Stars answers count as complete only with exactly
     * maxVotes votes.
     */
    private boolean exactVotes = false;
    private boolean disabled; // disables editing the votes
    /**
     * The last toast shown, kept so the next message can cancel it instead of queueing behind it.
     */
    private Toast toast;
    private Callback callback; // notified whenever something changes, e.g. when votes change

    /**
     * The constructor, which just links the data and context to the variables we will use within this adapter.
     */
    public QuizVotingAdapter(final Context context,
                             final DorvarioQuizzie dorvarioQuizzie,
                             final ArrayList<String> userInput,
                             final boolean disabled,
                             final Callback callback) {
        this.context = context;
        this.dorvarioQuizzie = dorvarioQuizzie;
        this.userInput = userInput;
        this.disabled = disabled;
        this.callback = callback;

        // The steps run in this order because getMaxVotes needs solutions and votingType, and the
        // restore step needs all of them. With a null quizzie every field keeps its default and
        // solutions stays null.
        if (dorvarioQuizzie != null) { // sanity check
            votingType = dorvarioQuizzie.getVotingType();
            solutions = getSolutions();
            userSolutions = getUserSolutions();
            maxVotes = getMaxVotes();
            exactVotes = dorvarioQuizzie.getExactVotes();
            compareSolutionsWithUserInput();
        }
    }

    /**
     * A class to store the view elements. Views are not updated on each rebind/scroll, so we don't have to search for them "again".
     * This increases scrolling performance.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

        // cell layout
        TextView textView;

        // The voting type selects which views from the list below will be used (chosen inside the constructor)
        CheckBox checkBox; // multiple choice
        ImageView thumbView; // thumbs
        ImageView smileyView1; // smileys
        ImageView smileyView2; // smileys
        ImageView smileyView3; // smileys
        RatingBar ratingBar; // stars
        /**
         * Only the views for the current voting type are looked up, so the other view fields stay
         * null; every later switch on votingType touches just that set. Listeners are attached
         * only if the quizzie is active and the adapter is not disabled when the holder is
         * created, so a later setDisabled reaches existing rows only through the checks in onClick
         * and doCheck.
         */
        ViewHolder(final View view) {
            super(view);

            textView = view.findViewById(R.id.row_text_view);

            // The row gets the same listener as the voting controls; in onClick, a view with the
            // card id adds a mark just like the thumb does.
            if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active) && !disabled) {
                view.setOnClickListener(QuizVotingAdapter.ViewHolder.this);
            }

            switch (votingType) {
                case MC:
                    checkBox = view.findViewById(R.id.row_checkbox);
                    if (checkBox != null) {
                        checkBox.setVisibility(View.VISIBLE);
                        // Inactive or disabled MC rows get a greyed-out box with no listener, so
                        // it only shows the restored state.
                        if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active) && !disabled) {
                            checkBox.setOnClickListener(QuizVotingAdapter.ViewHolder.this);
                            checkBox.setEnabled(true);
                        } else {
                            checkBox.setEnabled(false);
                        }
                    }
                    break;
                case Thumbs:
                    thumbView = view.findViewById(R.id.row_thumb_view);
                    if (thumbView != null) {
                        thumbView.setVisibility(View.VISIBLE);
                        if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active) && !disabled) {
                            thumbView.setOnClickListener(QuizVotingAdapter.ViewHolder.this);
                        }
                    }
                    break;
                case Smileys:
                    View smileySuperView = view.findViewById(R.id.row_smiley_view);
                    // The three smiley images sit in one container that is shown as a whole. Each
                    // image gets its own click, so the chosen face maps to marks 1, 2 or 3.
                    smileySuperView.setVisibility(View.VISIBLE);
                    smileyView1 = view.findViewById(R.id.row_smiley_1);
                    smileyView2 = view.findViewById(R.id.row_smiley_2);
                    smileyView3 = view.findViewById(R.id.row_smiley_3);
                    if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active) && !disabled) {
                        if (smileyView1 != null) {
                            smileyView1.setOnClickListener(QuizVotingAdapter.ViewHolder.this);
                        }
                        if (smileyView2 != null) {
                            smileyView2.setOnClickListener(QuizVotingAdapter.ViewHolder.this);
                        }
                        if (smileyView3 != null) {
                            smileyView3.setOnClickListener(QuizVotingAdapter.ViewHolder.this);
                        }
                    }
                    break;
                case Stars:
                    ratingBar = view.findViewById(R.id.row_rating_bar);
                    if (ratingBar != null) {
                        ratingBar.setVisibility(View.VISIBLE);
                        // Inactive or disabled ratings get no listener and are greyed out, so the
                        // stars only display stored marks.
                        if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active) && !disabled) {
                            ratingBar.setOnRatingBarChangeListener(QuizVotingAdapter.ViewHolder.this);
                        } else {
                            ratingBar.setEnabled(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * On item click: updates the marks or check state of the voting and refreshes its views
         */
        @Override
        public void onClick(final View view) {
            // getAdapterPosition can return -1 while the row is being laid out or removed; getItem
            // then returns null and the click is ignored.
            QuizVoting quizVoting = getItem(getAdapterPosition());
            if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active) && quizVoting != null && !disabled) {
                Util.singleButtonVibration(context);
                boolean tooManyVotes = false;
                // A click on the card or the thumb adds one mark. If the total then passes
                // maxVotes, the mark is taken back and the row is only redrawn. Example: maxVotes
                // 3 with 3 votes already given makes the difference -1, so marks drop back by one.
                if (view.getId() == R.id.row_voting_card || view.getId() == R.id.row_thumb_view) {
                    quizVoting.addMark();
                    if (getDifferenceCurrentAndMaxVotes() < 0) { // too many votes
                        quizVoting.setMarks(quizVoting.getMarks()-1);
                        tooManyVotes = true;
                    }
                    switch (votingType) {
                        case MC:
                            // The box mirrors the item's checked state after the mark change, so a
                            // click that was undone leaves the box as it was.
                            checkBox.setChecked(quizVoting.isChecked());
                            if (tooManyVotes) {
                                showToast(context.getString(R.string.quiz_voting_votes_full));
                            }
                            break;
                        case Thumbs:
                            thumbView.setImageDrawable(quizVoting.getDrawableByVote(context));
                            break;
                        case Smileys:
                            smileyView1.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 1));
                            smileyView2.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 2));
                            smileyView3.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 3));
                            break;
                        case Stars:
                            ratingBar.setRating(quizVoting.getMarks());
                            if (tooManyVotes) {
                                showToast(context.getString(R.string.quiz_voting_stars_full));
                            }
                            break;
                        default:
                            break;
                    }
                } else if (view.getId() == R.id.row_checkbox) {
                    // The checkbox has already toggled itself by the time onClick runs, so its new
                    // state is copied to the item. A check that pushes the total past maxVotes is
                    // reverted in both the item and the box.
                    quizVoting.setChecked(checkBox.isChecked());
                    if (getDifferenceCurrentAndMaxVotes() < 0) { // too many votes
                        showToast(context.getString(R.string.quiz_voting_votes_full));
                        quizVoting.setChecked(false);
                        checkBox.setChecked(false);
                    }
                } else if (view.getId() == R.id.row_smiley_1) {
                    // Each smiley sets the marks outright instead of adding to them, so tapping
                    // another face replaces the previous choice. All three images are redrawn
                    // because each drawable depends on the item's marks.
                    quizVoting.setMarks(1);
                    smileyView1.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 1));
                    smileyView2.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 2));
                    smileyView3.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 3));
                } else if (view.getId() == R.id.row_smiley_2) {
                    quizVoting.setMarks(2);
                    smileyView1.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 1));
                    smileyView2.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 2));
                    smileyView3.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 3));
                } else if (view.getId() == R.id.row_smiley_3) {
                    quizVoting.setMarks(3);
                    smileyView1.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 1));
                    smileyView2.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 2));
                    smileyView3.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 3));
                }
                // The callback runs after every click that passed the checks above, even one whose
                // vote was reverted.
                doCallback();
            }
        }

        /**
         * On stars click: set the rating bar correctly
         */
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            QuizVoting quizVoting = getItem(getAdapterPosition());
            if (quizVoting != null) {
                // Vibrates only when the value really changes, so setting the stored rating from
                // code, as doCheck does, stays silent.
                if (quizVoting.getMarks() != rating) {
                    Util.singleButtonVibration(context);
                }
                // Half stars are truncated, e.g. 3.5 becomes 3. If the new total passes maxVotes,
                // only this item loses the overflow: with maxVotes 10, 8 stars on other rows and 4
                // chosen here, the difference is -2, so this item keeps 2 and the bar is reset to
                // 2.
                quizVoting.setMarks((int) rating);
                if (getDifferenceCurrentAndMaxVotes() < 0) { // too many votes
                    showToast(context.getString(R.string.quiz_voting_stars_full));
                    quizVoting.setMarks(quizVoting.getMarks() + getDifferenceCurrentAndMaxVotes());
                    ratingBar.setRating(quizVoting.getMarks());
                }
                doCallback();
            }
        }

        /**
         * Uses the data from the quiz voting object to check/tick the tick boxes
         */
        void doCheck() {
            // Called on every bind, so a recycled row shows the item now at its position rather
            // than the one it showed before.
            QuizVoting quizVoting = getItem(getAdapterPosition());
            if (quizVoting == null) { // sanity check to avoid null pointer exceptions
                return;
            }

            switch (votingType) {
                case MC:
                    checkBox.setChecked(quizVoting.isChecked());
                    // The enabled state is refreshed only while the quizzie is active; otherwise
                    // the box stays disabled as set when the holder was built.
                    if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active)) {
                        checkBox.setEnabled(!disabled);
                    }
                    break;
                case Thumbs:
                    thumbView.setImageDrawable(quizVoting.getDrawableByVote(context));
                    break;
                case Smileys:
                    smileyView1.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 1));
                    smileyView2.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 2));
                    smileyView3.setImageDrawable(quizVoting.getSmileyDrawableByVote(context, 3));
                    break;
                case Stars:
                    ratingBar.setRating(quizVoting.getMarks());
                    if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active)) {
                        ratingBar.setEnabled(!disabled);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Informs the callback about changes, e.g. the vote distribution
         */
        private void doCallback() {
            // The callback is optional; when it is null, no one is notified.
            if (callback != null) {
                callback.call();
            }
        }
    }

    /**
     * Inflates the cell layout from xml.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every voting type uses this one row layout; the holder reveals the controls for the
        // current type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_quiz_voting, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Binds the data to the TextView in each cell.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // holder: similar to a new "view" in list view, position: item number
        QuizVoting quizVoting = solutions.get(position);

        holder.textView.setText(quizVoting.getName());

        holder.doCheck();
    }

    /**
     * Gets the amount of solutions in the list.
     *
     * @return amount of solutions currently in the recyclerview
     */
    @Override
    public int getItemCount() {
        return solutions.size();
    }

    /**
     * Encodes each voted solution as a text token. MC lists only checked names. Thumbs maps marks
     * 1 to "Name(1)" and 2 to "Name(-1)". Smileys maps marks 1, 2 and 3 to -1, 0 and 1. Stars
     * always adds "Name(n/5)", even with zero stars. Items with other marks are left out.
     * doMarksCheck parses this same bracket format back.
     */
    public ArrayList<String> getUserAnswer() {
        ArrayList<String> userAnswer = new ArrayList<>();
        for (QuizVoting quizVoting : solutions) {
            switch (votingType) {
                case MC:
                    if (quizVoting.isChecked()) {
                        userAnswer.add(quizVoting.getName());
                    }
                    break;
                case Thumbs:
                    if (quizVoting.getMarks() == 1) {
                        userAnswer.add(quizVoting.getName() + "(1)");
                    } else if (quizVoting.getMarks() == 2) {
                        userAnswer.add(quizVoting.getName() + "(-1)");
                    }
                    break;
                case Smileys:
                    if (quizVoting.getMarks() == 1) {
                        userAnswer.add(quizVoting.getName() + "(-1)");
                    } else if (quizVoting.getMarks() == 2) {
                        userAnswer.add(quizVoting.getName() + "(0)");
                    } else if (quizVoting.getMarks() == 3) {
                        userAnswer.add(quizVoting.getName() + "(1)");
                    }
                    break;
                case Stars:
                    userAnswer.add(quizVoting.getName() + "(" + quizVoting.getMarks() + "/5)");
                    break;
                default:
                    break;
            }
        }
        return userAnswer;
    }

    /**
     * Read by onClick and doCheck on each event and bind, and by each new holder when it decides
     * whether to attach listeners.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Shows how many votes are still needed, and does nothing when isEmpty reports the answer
     * complete. Example: MC with exactVotes, maxVotes 3 and one box checked gives a difference of
     * 2 and the plural message. MC without an exact count always reports one missing vote as a
     * minimum. Thumbs and Smileys count the rows still lacking a vote.
     */
    public void showMissingVotesToast() {
        if (!isEmpty()) {
            return;
        }
        int difference;
        switch (votingType) {
            case MC:
                if (exactVotes && maxVotes != 0) {
                    difference = maxVotes - getCurrentVotes();
                } else {
                    difference = 1;
                }
                break;
            case Thumbs:
            case Smileys:
                difference = solutions.size() - getCurrentVotes();
                break;
            case Stars:
                // Stars without an exact count have no required total, so the case falls through
                // to the default and yields 0.
                if (exactVotes && maxVotes != 0) {
                    difference = maxVotes - getCurrentVotes();
                    break;
                }
                // no exact number of stars required: fall through
            default:
                difference = 0;
                break;
        }
        // A difference of 0 matches no message, so only a log entry is written.
        if (difference == 0) {
            Log.e(LOG_TAG, "the difference between maxVotes - current votes should not be 0!");
        } else if (difference == 1) {
            if (votingType.equals(VotingType.Stars)) {
                showToast(String.format(context.getString(R.string.quiz_voting_missing_star), difference));
            } else if (votingType.equals(VotingType.MC) && !exactVotes) {
                showToast(String.format(context.getString(R.string.quiz_voting_missing_min_vote), difference));
            } else {
                showToast(String.format(context.getString(R.string.quiz_voting_missing_vote), difference));
            }
        } else {
            if (votingType.equals(VotingType.Stars)) {
                showToast(String.format(context.getString(R.string.quiz_voting_missing_stars), difference));
            } else {
                showToast(String.format(context.getString(R.string.quiz_voting_missing_votes), difference));
            }
        }
    }

    /**
     * Return the current check-state, e.g. is everything "empty"?
     */
    public boolean isEmpty() {
        // With no rows, the answer is always reported empty.
        if (getItemCount() <= 0) {
            return true; // sanity check
        }

        switch (votingType) {
            case MC:
                return isMCEmpty();
            case Thumbs:
            case Smileys:
                // Thumbs and Smileys need a vote on every row: the summed votes must equal the row
                // count.
                return !(getItemCount() == getCurrentVotes());
            case Stars:
                return isStarsEmpty();
        }
        // Any other voting type is never considered empty.
        return false;
    }

    /**
     * Special case in stars voting: checks whether no stars have been given at all.
     */
    public boolean checkIfStarsVotingIsEmpty() {
        // Unlike isEmpty, this ignores exactVotes and reports only a stars answer with zero stars
        // in total.
        if (votingType.equals(VotingType.Stars) && getCurrentVotes() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks for multiple choice voting if the answer is "empty"
     */
    private boolean isMCEmpty() {
        // With an exact count such as maxVotes 2, both one and three checked boxes count as empty.
        // Without one, a single checked box is enough.
        if (exactVotes && maxVotes > 0) {
            // the number of votes must be equal to the maximum number of allowed votes
            return !(getCurrentVotes() == maxVotes);
        } else if (getCurrentVotes() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks for stars voting if the answer is "empty"
     */
    private boolean isStarsEmpty() {
        // Stars without an exact count are never empty here, so zero stars pass;
        // checkIfStarsVotingIsEmpty covers that case.
        return exactVotes && maxVotes > 0 && getCurrentVotes() != maxVotes;
    }

    /**
     * Return the current amount of votes
     */
    private int getCurrentVotes() {
        // Sums getVotes over all rows; how much one item contributes is decided by QuizVoting.
        int currentVotes = 0;
        for (int i = 0; i < getItemCount(); i++) {
            QuizVoting item = getItem(i);
            if (item != null) {
                currentVotes += item.getVotes();
            }
        }
        return currentVotes;
    }

    /**
     * A positive result means there is room for more votes; a negative one means the limit was
     * passed. Without a limit it returns a fixed 5, so the callers' checks for a value below 0
     * never fire.
     */
    private int getDifferenceCurrentAndMaxVotes() {
        if (maxVotes <= 0) {
            return 5; // no limit set
        }
        return maxVotes - getCurrentVotes();
    }

    /**
     * Get the item at the given position, or null if the position is out of range.
     */
    private QuizVoting getItem(int position) {
        // The bounds check also catches -1 from getAdapterPosition.
        if (position >= 0 && position < getItemCount()) {
            return solutions.get(position);
        } else {
            return null;
        }
    }

    /**
     * Get the predefined solutions.
     */
    private ArrayList<QuizVoting> getSolutions() {
        // Each solution name becomes a new item tagged with the quizzie's voting type, in list
        // order.
        ArrayList<QuizVoting> solutions = new ArrayList<>();
        for (String solutionName : dorvarioQuizzie.getSolutions()) {
            QuizVoting solution = new QuizVoting(solutionName);
            solution.setType(dorvarioQuizzie.getVotingType());
            solutions.add(solution);
        }

        return solutions;
    }

    /**
     * Will return all of the user's solutions that have been voted.
     */
    private ArrayList<String> getUserSolutions() {
        // MC answers, and any quizzie without stored JSON, use the plain input list. Other types
        // rebuild tokens from a JSON object that maps each solution name to an integer: Thumbs and
        // Smileys give "Name(v)", Stars give "Name(v/5)". On a JSON error, the tokens read before
        // it are returned.
        if (dorvarioQuizzie.getUserInputJson().equals("") || (votingType != null && votingType.equals(VotingType.MC))) {
            return dorvarioQuizzie.getUserInput();
        } else {
            ArrayList<String> solutions = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(dorvarioQuizzie.getUserInputJson());
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (votingType.equals(VotingType.Thumbs) || votingType.equals(VotingType.Smileys)) {
                        solutions.add(key + "(" + jsonObject.getInt(key) + ")");
                    } else if (votingType.equals(VotingType.Stars)) {
                        solutions.add(key + "(" + jsonObject.getInt(key) + "/5)");
                    }
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Could not read JSON. ", e);
            }

            return solutions;
        }
    }

    private int getMaxVotes() {
        // With exact votes, the limit is capped at what the rows can hold: one per row for MC,
        // five per row for Stars. Example: 4 Stars rows and a quizzie limit of 30 give 20. Without
        // exact votes, the quizzie's value is used unchanged.
        if (dorvarioQuizzie.getExactVotes()) { // exact votes needed
            int maxVotes = dorvarioQuizzie.getMaxVotes();
            if (maxVotes != 0) { // cap max votes at what can actually be given
                if (votingType.equals(VotingType.MC)) {
                    if (maxVotes > solutions.size()) {
                        maxVotes = solutions.size();
                    }
                } else if (votingType.equals(VotingType.Stars)) {
                    if (maxVotes > solutions.size() * 5) {
                        maxVotes = solutions.size() * 5;
                    }
                }
            }
            return maxVotes;
        } else {
            return dorvarioQuizzie.getMaxVotes();
        }
    }

    private void compareSolutionsWithUserInput() {
        ArrayList<String> userInput = null;

        if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.solved) || dorvarioQuizzie.getStatus().equals(QuizzieStatus.failed)) {
            // finished quizzies show the stored answers
            userInput = userSolutions;
        } else if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active)){
            userInput = this.userInput;
        }
        // Any other status leaves the items as getSolutions built them.
        if (userInput == null) {
            return;
        }

        for (QuizVoting quizVoting : solutions) {
            if (votingType.equals(VotingType.MC)) {
                doCheckBoxCheck(quizVoting, userInput);
            } else {
                doMarksCheck(quizVoting, userInput);
            }
        }
    }

    /**
     * The item ends up checked when any token equals its name, ignoring case: each non-matching
     * token clears it, and the loop stops at the first match. An empty token list leaves the state
     * as it was.
     */
    private void doCheckBoxCheck(final QuizVoting quizVoting, final ArrayList<String> userInput) {
        for (String input : userInput) {
            if (quizVoting == null) {
                return;
            }
            quizVoting.setChecked(false);
            if (input.equalsIgnoreCase(quizVoting.getName())) {
                quizVoting.setChecked(true);
                break;
            }
        }
    }

    /**
     * A token matches when the text before its last "(" equals the item name, ignoring case. When
     * several tokens match, the last one wins. Items without a matching token keep their marks.
     */
    private void doMarksCheck(final QuizVoting quizVoting, final ArrayList<String> userInput) {
        boolean contains = false;
        String points = "";
        for (String input : userInput) {

            int startPositionBrackets = input.lastIndexOf("(");
            int slash = input.lastIndexOf("/");
            // The bracket must start within the last five characters. For "Blue(3/5)", of length
            // 9, the bracket at index 4 is not before 9 - 5, so it counts and "Blue" is compared
            // with the name.
            if (startPositionBrackets != -1 && startPositionBrackets >= input.length() - 5
                    && input.substring(0, startPositionBrackets).equalsIgnoreCase(quizVoting.getName())) {
                contains = true;
                if (slash > startPositionBrackets) {
                    // Stars tokens keep only the number before the slash inside the bracket, e.g.
                    // "Blue(3/5)" gives "3"; a slash in the name, as in "Red/Blue(1)", is no stars
                    // mark.
                    points = input.substring(startPositionBrackets + 1, slash); // with / -> stars
                } else {
                    // For thumbs and smileys the closing bracket is dropped, e.g. "Blue(-1)" gives
                    // "-1".
                    points = input.substring(startPositionBrackets + 1, input.length() - 1); // with ) -> thumbs/smileys
                }
            }
        }
        if (contains) {
            int intPoints = 0;
            // Empty or unparseable points store 0 marks, e.g. for "Blue(x)"; a matching token
            // still resets the item.
            if (!points.isEmpty()) {
                try {
                    intPoints = Integer.parseInt(points);
                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                    Log.e(LOG_TAG, "Could not parse marks", e);
                }
            }
            quizVoting.setRawMarks(intPoints);
        }
    }

    private void showToast(final String text) {
        if (toast != null) {
            toast.cancel();
        }
        // The text is formatted again with maxVotes, which fills the limit into messages such as
        // the votes-full ones; an already formatted message passes through unchanged when no
        // format specifier is left. On tablets the toast is moved to the top with an offset of
        // 150.
        toast = Toast.makeText(context, String.format(text, maxVotes), Toast.LENGTH_SHORT);
        if (DorvarioCoreApplication.isTablet()) {
            toast.setGravity(Gravity.TOP, 0, 150);
        }
        toast.show();
    }
}
