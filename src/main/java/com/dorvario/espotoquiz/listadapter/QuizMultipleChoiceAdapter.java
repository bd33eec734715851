/*
 * Shows a quiz's answer options as checkbox rows in a RecyclerView. The constructor builds one
 * QuizMultipleChoice per option and pre-checks the names found in userInput. While the quiz is
 * active and the adapter is not disabled, clicks update the item's checked flag and then fire the
 * callback. For solved or failed quizzes, rows show the answers stored on the quizzie; on failure,
 * borders mark correct options green and wrong picks red.
 */
package com.dorvario.espotoquiz.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.QuizzieStatus;
import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.dorvario.espotoquiz.model.QuizMultipleChoice;
import com.dorvario.espotoquiz.system.DrawableUtil;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.system.Util;

import java.util.ArrayList;

/**
 *	MODEL:
 *			uses model DorvarioQuizzie
 */

public class QuizMultipleChoiceAdapter extends
		RecyclerView.Adapter<QuizMultipleChoiceAdapter.ViewHolder> {

	private static final String LOG_TAG			= "QuizMultipleChoiceAdapter";

	private DorvarioQuizzie dorvarioQuizzie;
	/**
	 * Row items in the order of dorvarioQuizzie.getSolutions(); their checked flags are the live
	 * state that getUserAnswer reads.
	 */
	private ArrayList<QuizMultipleChoice> solutions;
	/**
	 * Read once from the quizzie at construction and consulted only when the status is solved or
	 * failed.
	 */
	private ArrayList<String> correctSolutions;
	private ArrayList<String> userSolutions;
	/**
	 * Names to pre-check when the rows are built; setDisabled replaces it with the names currently
	 * checked.
	 */
	private ArrayList<String> userInput;

	private Context context;
	private Callback callback;
	/**
	 * Only matters while the status is active: it blocks clicks and greys out the checkboxes.
	 */
	private boolean disabled;

	////////////////////////////////////
	//	constructor
	///////////////////////////////////

	public QuizMultipleChoiceAdapter(Context context, DorvarioQuizzie dorvarioQuizzie, ArrayList<String> userInput, boolean disabled, Callback callback) {
		this.context = context;
		this.dorvarioQuizzie = dorvarioQuizzie;
		this.userInput = userInput;
		this.disabled = disabled;
		// getSolutions() reads dorvarioQuizzie and userInput, so both must be assigned before this
		// call.
		this.solutions = this.getSolutions();
		this.correctSolutions = dorvarioQuizzie.getSolutionsCorrect();
		this.userSolutions = dorvarioQuizzie.getUserInput();
		this.callback = callback;
	}


	///////////////////////////////////////
	//	ViewHolder
	//////////////////////////////////////

	public class ViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		TextView textView;
		CheckBox checkBox;

		ViewHolder(View itemView) {
			super(itemView);
			textView = itemView.findViewById(R.id.row_text_view);
			checkBox = itemView.findViewById(R.id.row_checkbox);
			itemView.setOnClickListener(this);
			checkBox.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// The vibration runs before the clicked view is identified, so any accepted click
			// vibrates even if no item changes.
			if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active)) {
				if (!disabled) {
					Util.singleButtonVibration(context);
					if (view.getId() == R.id.row_checkbox && view instanceof CheckBox) {
						//sync isChecked with the checkbox
						QuizMultipleChoice item = getItem(getAdapterPosition());
						if (item != null) {
							item.setChecked(checkBox.isChecked());
						}
					} else if (view.getId() == R.id.row_mc_card) {
						//toggle isChecked
						QuizMultipleChoice item = getItem(getAdapterPosition());
						if (item != null) {
							item.toggleChecked();
							checkBox.setChecked(item.isChecked());
						}
					}
					// Fires after every accepted click, including clicks where the item was null.
					if (callback != null) {
						callback.call();
					}
				}
			}
		}
	}

	// inflates the row layout from xml when needed
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.listitem_quiz_mc, parent, false);
		return new ViewHolder(view);
	}

	// binds the data to the TextView and CheckBox in each row
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		QuizMultipleChoice mc = solutions.get(position);
		holder.textView.setText(mc.getName());

		if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.solved)
				|| dorvarioQuizzie.getStatus().equals(QuizzieStatus.failed)) {
			// For finished quizzes the tick comes from the quizzie's stored user input, not from
			// the row item's flag.
			boolean isCheckedByUser = this.checkedByUser(mc.getName());

			if (isCheckedByUser) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// Clears any border a recycled holder carried over from another row before the
			// failed-state borders are applied.
			holder.checkBox.setBackgroundResource(R.color.transparent);

			if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.failed)) {
				// Example: correct {A}, user chose {B}: A gets green whether ticked or not, B gets
				// red, and other options keep no border.
				if (this.isCorrectSolution(mc.getName())) {
					DrawableUtil.setBackgroundDrawable(context, holder.checkBox, R.drawable.border_thin_green_rounded_corners);

				} else if (isCheckedByUser) {
					DrawableUtil.setBackgroundDrawable(context, holder.checkBox, R.drawable.border_thin_red_rounded_corners);
				}
			}
		}

		if (dorvarioQuizzie.getStatus().equals(QuizzieStatus.active)) {
			holder.checkBox.setEnabled(!disabled);
			// Reading the item's flag keeps the tick correct when a holder is rebound after
			// scrolling.
			holder.checkBox.setChecked(mc.isChecked());
		} else {
			holder.checkBox.setEnabled(false);
		}
	}

	// total number of rows
	@Override
	public int getItemCount() {
		return solutions.size();
	}

	/**
	 * Returns checked names in row order, or an empty list if nothing is checked.
	 */
	public ArrayList<String> getUserAnswer() {
		ArrayList<String> userAnswer = new ArrayList<>();
		for (QuizMultipleChoice mc : solutions) {
			if (mc.isChecked()) {
				userAnswer.add(mc.getName());
			}
		}
		return userAnswer;
	}

	public void setDisabled(boolean disabled) {
		// The snapshot is taken from the rows, so it reflects clicks made since construction.
		this.userInput = this.getUserAnswer();
		this.disabled = disabled;
	}


	////////////////////////////////////////
	//	private
	////////////////////////////////////////

	private QuizMultipleChoice getItem(int index) {
		// Guards against -1 and stale positions that would otherwise throw from ArrayList.get.
		if (index < 0 || index >= this.getItemCount()) {
			return null;
		}

		return solutions.get(index);
	}

	private ArrayList<QuizMultipleChoice> getSolutions() {
		ArrayList<QuizMultipleChoice> solutions = new ArrayList<>();
		for (String solution : this.dorvarioQuizzie.getSolutions()) {

			QuizMultipleChoice mc = new QuizMultipleChoice(solution);

			if (this.checkedByUserAndStillActive(mc.getName())) {
				mc.setChecked(true);
			}
			solutions.add(mc);
		}

		return solutions;
	}

	////////////////////////////////////////

	private boolean checkedByUser(String solution) {
		// Exact, case-sensitive string match against the quizzie's stored user input.
		for (String userSolution : userSolutions) {
			if (userSolution.equals(solution)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when the tick agrees with correctness: a correct option must be checked and a
	 * wrong one unchecked.
	 */
	private boolean isCorrect(String solution, boolean checked) {
		if (this.isCorrectSolution(solution)) {
			return checked;
		} else {
			return !checked;
		}
	}

	private boolean isCorrectSolution(String solution) {
		for (String correctSolution : this.correctSolutions) {
			if (correctSolution.equals(solution)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches against the userInput given to the constructor; a duplicate name in it still yields
	 * a single true.
	 */
	private boolean checkedByUserAndStillActive(String solution) {
		for (String input : this.userInput) {
			if (input.equals(solution)) {
				return true;
			}
		}
		return false;
	}

}
