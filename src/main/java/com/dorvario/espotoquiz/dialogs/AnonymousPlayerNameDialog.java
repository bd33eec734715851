/*
 * Asks for a player name for an anonymous test run and passes it to an OnSubmitListener. It first
 * compares the stored token with the stored test token: on a match it only shows an alert and
 * deletes the token, and the listener is not called. Otherwise a non-blank name is stored and
 * submitted, and cancel submits null. When a test token is already stored, no dialog appears and
 * null is submitted at once.
 */
package com.dorvario.espotoquiz.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.listener.OnSubmitListener;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.system.DorvarioDialog;

public class AnonymousPlayerNameDialog extends AbstractUserInputDialog<String> {

	private static final String LOG_TAG = AnonymousPlayerNameDialog.class.getSimpleName();

	private Context context;
	private boolean retry = false;

	public AnonymousPlayerNameDialog(Context context, boolean retry) {
		this.context = context;
		this.retry = retry;
	}

	public void show(final OnSubmitListener<String> onSubmitListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true);

		// Was the last entered test name of the same user used by checking
		// the token? -> inform the user, that it wasn't saved:
		String currentToken = SettingsPreference.getToken();
		if (currentToken != null && currentToken.equals(SettingsPreference.getTestToken())) {
			DorvarioDialog.showAlertOkayWithoutTitle(context, context.getString(R.string.anonymousPlayerDialogAlreadyUsed));
			SettingsPreference.deleteToken();
		} else {
			final EditText username = new EditText(context);

			// Did the user already submitted, but couldn't submit? -> use
			// previous:
			if (retry) {
				builder.setMessage(context.getString(R.string.anonymousPlayerDialogQuestionRetry));
				// A retry pre-fills the name that the last OK with a non-blank entry stored.
				username.setText(SettingsPreference.getTestName());
			} else {
				// Show default message
				builder.setMessage(context.getString(R.string.anonymousPlayerDialogQuestion));
			}

			builder.setView(username);
			builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String name = username.getText().toString().trim();
					if (!TextUtils.isEmpty(name)) {
						SettingsPreference.storeTestName(name);
						onSubmitListener.onSubmit(name);
					} else {
						// A blank entry reopens the prompt with a fresh builder and the same
						// listener.
						show(onSubmitListener);
					}
				}
			});
			// Overrides the cancelable flag set at construction, so the dialog closes only through
			// its buttons.
			builder.setCancelable(false);
			builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onSubmitListener.onSubmit(null);
				}
			});

			// If the user already submitted, there is no need to ask again:
			if (TextUtils.isEmpty(SettingsPreference.getTestToken())) {
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				onSubmitListener.onSubmit(null);
			}
		}

	}

}
