/*
 * Collects team member names through a chain of prompts and submits the list. Each Next press with
 * text adds the name and opens a new prompt, and Done adds any text and submits. Names pile up in
 * a field of this instance, so calling show again continues the same list, and the listener
 * receives that list itself.
 */
package com.dorvario.espotoquiz.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.listener.OnSubmitListener;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.views.EditTextWithMargin;

import java.util.ArrayList;

public class TeamParticipantsDialog extends AbstractUserInputDialog<ArrayList<String>> {

	private Context context;
	private ArrayList<String> participants = new ArrayList<String>();
	private int max_players = 0; // Max players allowed

	public TeamParticipantsDialog(Context context, int max_players) {
		this.context = context;
		this.max_players = max_players;
	}

	@Override
	public void show(final OnSubmitListener<ArrayList<String>> onSubmitListener) {
		showDialog(onSubmitListener);
	}

	private void showDialog(final OnSubmitListener<ArrayList<String>> onSubmitListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true);

		builder.setMessage(context.getString(R.string.team_participants_name_dialog_message));

		// Build edit text box:
		final EditTextWithMargin edit = new EditTextWithMargin(context);
		builder.setView(edit);

		// A max_players of 0 means no limit. Otherwise Next appears only while one more name still
		// leaves room for a last one entered with Done: with 3 players, Next shows at 0 and 1
		// names, and at 2 names only Done remains.
		if (this.max_players == 0 || participants.size() < (max_players - 1)) {

			builder.setPositiveButton(context.getString(R.string.next), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String text = edit.getText().trim();
					// Empty input ends the prompt with the names collected so far.
					if (text.length() > 0) {
						participants.add(text);
						showDialog(onSubmitListener);
					} else if (!participants.isEmpty()) {
						// When nothing has been entered at all, the dialog closes and the listener
						// is never called.
						onSubmitListener.onSubmit(participants);
					}
				}
			});
		}

		builder.setNeutralButton(context.getString(R.string.done), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = edit.getEditText().getText().toString().trim();
				if (text.length() > 0) {
					participants.add(text);
				}
				// Done with an empty field hands on the names collected so far, if any.
				if (!participants.isEmpty()) {
					onSubmitListener.onSubmit(participants);
				}
			}
		});
		builder.setCancelable(false);

		// Posted so that the keyboard request runs once the field sits in the shown dialog.
		edit.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit.getEditText(), InputMethodManager.SHOW_IMPLICIT);
			}
		});

		DorvarioDialog.showDialogSafe(builder.create());
	}

}
