package com.dorvario.espotoquiz.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.listener.OnSubmitListener;
import com.dorvario.espotoquiz.model.TeamNameInformation;

public class TeamNameDialog extends AbstractUserInputDialog<TeamNameInformation> {

	private static final String LOG_TAG = TeamNameDialog.class.getSimpleName();

	private Context context;

	public TeamNameDialog(Context context) {
		this.context = context;
	}

	@Override
	public void show(final OnSubmitListener<TeamNameInformation> onSubmitListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true);
		// Show default message
		builder.setMessage(context.getString(R.string.team_name_dialog_message));

		// One info object is shared by all buttons of this dialog, and a re-shown dialog creates a
		// new one.
		final TeamNameInformation info = new TeamNameInformation();

		// Build Edittext box if wanted:
		final EditText teamname = new EditText(context);
		builder.setView(teamname);

		// Add Positive ("Yes, change teamname")-Button:
		builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Yes, i changed the teamname:
				info.want_to_change = TeamNameInformation.ANSWER_YES;

				// Wanted teamname is:
				info.teamname = teamname.getText().toString().trim();

				// Do we have a teamname?
				if (info.teamname == null || info.teamname.length() <= 0) {
					// A blank name re-shows the dialog and submits nothing. A null check is not
					// needed because trim() never returns null.
					show(onSubmitListener);
				} else {
					// Submit entered teamname
					onSubmitListener.onSubmit(info);
				}
			}
		});

		// Add negative ("No, i don't want to change the teamname")-Button:
		builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// No, i want to keep my teamname:
				info.want_to_change = TeamNameInformation.ANSWER_NO;
				onSubmitListener.onSubmit(info);
			}
		});

		// Add neutral ("Later")-Button:
		builder.setNeutralButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Submit null, if nothing changed
				onSubmitListener.onSubmit(null);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
