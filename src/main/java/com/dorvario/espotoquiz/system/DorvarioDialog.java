/*
 * Shows Android alert dialogs for the quiz app. An instance acts as a fluent builder: its setters
 * store values in fields, and the private buildAndShowDialog reads them once. Only the static
 * askForTeamName and askTeamPhoto reach it. Static helpers cover error alerts, OK/cancel prompts,
 * a text-input prompt, offline notices and operator messages. Most helpers first check
 * DorvarioQuizApplication.isActivityVisible and silently do nothing when it is false;
 * showInputDialog does not check. Every helper shows its dialog through showDialogSafe, which
 * catches and logs any exception thrown by show().
 */
package com.dorvario.espotoquiz.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.callbacks.CallbackMsg;
import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.AbstractWebSocketActivity;
import com.dorvario.espotoquiz.DorvarioQuizApplication;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.controller.teamcontroller.SetTeamParticipantsController;
import com.dorvario.espotoquiz.dialogs.OpcallDialog;
import com.dorvario.espotoquiz.exceptions.NoSDCardException;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.views.EditTextWithMargin;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;

public class DorvarioDialog {
	private static final String LOG_TAG = "DorvarioDialog";

	private Context context;
	private String title;
	private String message;
	/**
	 * Holds a string resource id; by default the positive button reads with the platform's
	 * standard OK text.
	 */
	private int okButton = android.R.string.ok;
	/**
	 * A value of 0 means no negative button is added at all, because buildAndShowDialog tests for
	 * 0 before calling setNegativeButton.
	 */
	private int cancelButton = 0;
	/**
	 * Setting this to 0 suppresses the icon, since it is only applied when nonzero.
	 */
	private int icon = R.mipmap.icon;
	private Runnable okCallback;
	private Runnable cancelCallback;
	/**
	 * With the default false, the back key does not close the dialog, so only a button click does.
	 */
	private boolean cancelable = false;
	/**
	 * Applied to the created AlertDialog rather than to the builder, so it is set just before
	 * showing.
	 */
	private boolean cancelOnTouchOutside = true;
	private View additionalView;

	public DorvarioDialog(Context context) {
		this.context = context;
	}

	public DorvarioDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public DorvarioDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public DorvarioDialog setOkButton(int text) {
		this.okButton = text;
		return this;
	}

	public DorvarioDialog setCancelButton(int text) {
		this.cancelButton = text;
		return this;
	}

	public DorvarioDialog setIcon(int icon) {
		this.icon = icon;
		return this;
	}

	public DorvarioDialog setOkCallback(Runnable okCallback) {
		this.okCallback = okCallback;
		return this;
	}

	public DorvarioDialog setCancelCallback(Runnable cancelCallback) {
		this.cancelCallback = cancelCallback;
		return this;
	}

	public DorvarioDialog setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public DorvarioDialog setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
		this.cancelOnTouchOutside = cancelOnTouchOutside;
		return this;
	}

	public DorvarioDialog setAdditionalView(View additionalView) {
		this.additionalView = additionalView;
		return this;
	}

	/**
	 * With no cancel button, cancelable false and outside touches disabled, the user can only
	 * leave this dialog through OK, which then runs okCallback.
	 */
	public static void askForTeamName(Context context, Runnable okCallback) {
		new DorvarioDialog(context)
				.setMessage(context.getString(R.string.team_name_dialog_message))
				.setOkCallback(okCallback)
				.setCancelOnTouchOutside(false)
				.buildAndShowDialog();
	}


	/**
	 * Same shape as askForTeamName, but the single button is labelled with the "next" string
	 * resource instead of OK.
	 */
	public static void askTeamPhoto(Context context, Runnable okCallback) {
		new DorvarioDialog(context)
			.setOkCallback(okCallback)
			.setMessage(context.getString(R.string.team_photo_dialog_message))
			.setOkButton(R.string.next)
			.setCancelOnTouchOutside(false)
			.buildAndShowDialog();
	}

    /**
     * If the activity is not visible, nothing is built and neither callback ever runs. The click
     * listeners read okCallback and cancelCallback when the button is pressed, so they see the
     * field values of this instance at that moment.
     */
    private void buildAndShowDialog() {		
		if (DorvarioQuizApplication.isActivityVisible(context)) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			// Both null and empty titles skip setTitle, so the dialog shows no title area.
			if (title != null && !title.equals("")) {
				alertDialog.setTitle(title);
			}
			if (icon != 0) {
				alertDialog.setIcon(icon);
			}
			// HTML tags are stripped from the message before display.
			alertDialog.setMessage(StringHelper.removeHtmlTags(this.message))
					.setPositiveButton(context.getString(this.okButton), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (okCallback != null) {
                                okCallback.run();
                            }
						}
					});
			alertDialog.setCancelable(this.cancelable);
			if (this.cancelButton != 0) {
				alertDialog.setNegativeButton(context.getString(this.cancelButton), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cancelCallback != null) {
                            cancelCallback.run();
                        }
					}
				});
			}
			if (this.additionalView != null) {
				alertDialog.setView(this.additionalView);
			}
			AlertDialog dialog = alertDialog.create();
			dialog.setCanceledOnTouchOutside(this.cancelOnTouchOutside);
			showDialogSafe(dialog);
		}
	}

	/**
	 * Uses cancel() on the interface, so a cancel listener on the dialog would also fire. A null
	 * argument is logged rather than treated as an error, and any exception from cancel() is
	 * logged and swallowed.
	 */
	public static void hideDialog(DialogInterface dialogInterface) {
		try {
			if (dialogInterface != null) {
				Log.v(LOG_TAG, "hide dialog");
				dialogInterface.cancel();
			} else {
				Log.v(LOG_TAG, "dialog is already hidden: " + dialogInterface);
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "could not hide dialog (thread: " + Thread.currentThread() + "): " + e.getMessage(), e);
		}
	}

	/**
	 * Uses whatever activity the application currently reports as the parent.
	 */
	public static void showErrorAlert(Throwable e) {
		showErrorAlert(e, DorvarioQuizApplication.getCurrentActivity());
	}

	public static void showErrorAlert(Throwable e, Context parent) {
		// The connection-problem text is the base message with checkError's result appended. For a
		// NoSDCardException the whole message is replaced by the no-writable-SD-card text, and
		// nothing is appended.
		String msg = parent.getString(R.string.error_alert_connection_problems) + checkError(e);
		if (e instanceof NoSDCardException) {
			msg = parent.getString(R.string.error_alert_no_writable_sdcard);
		}
		showErrorAlert(msg, e, parent);
	}

	public static void showErrorAlert(String message, Throwable e, Context context) {
		// Logs the throwable even when the activity is hidden and no dialog appears.
		Log.e(LOG_TAG, "technical error", e);

		if (DorvarioQuizApplication.isActivityVisible(context)) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setMessage(StringHelper.removeHtmlTags(message))
					.setCancelable(false)
					.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hideDialog(dialog);
						}
					});
			showDialogSafe(alertDialog.create());
		}
	}

	/**
	 * Returns the dialog so a caller can close it later. Returns null only when the activity is
	 * not visible. If showDialogSafe fails, the unshown dialog is still returned.
	 */
	public static Dialog getAlertOkay(Context parent, String message, String title) {
		if (DorvarioQuizApplication.isActivityVisible(parent)) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(parent);
			alertDialog.setMessage(StringHelper.removeHtmlTags(message))
					.setCancelable(false)
					.setPositiveButton(parent.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hideDialog(dialog);
						}
					});
			if (title != null && !title.equals("")) {
				alertDialog.setTitle(title);
			}
			alertDialog.setIcon(R.mipmap.icon);
			AlertDialog dialog = alertDialog.create();
			showDialogSafe(dialog);
			return dialog;
		} else {
			return null;
		}

	}

	/**
	 * The null resolves to the Callback parameter of the four-argument overload, so this shows no
	 * title and no cancel button.
	 */
	public static void showAlertOkayWithoutTitle(Context parent, String message) {
		showAlertOkay(parent, message, null, false);
	}

	/**
	 * The trailing false selects the boolean overload rather than the one taking a cancel
	 * Callback.
	 */
	public static void showAlertOkay(Context parent, String message, String title) {
		showAlertOkay(parent, message, title, null, false);
	}

	public static void showAlertOkay(Context parent, String message, final Callback okayEvent) {
		showAlertOkay(parent, message, okayEvent, false);
	}

	public static void showAlertOkay(Context parent, String message, final Callback okayEvent, boolean showCancel) {
		showAlertOkay(parent, message, null, okayEvent, showCancel);
	}

	/**
	 * showCancel drives two things: whether a Cancel button appears and whether the back key may
	 * close the dialog. The Cancel button only hides the dialog and runs no callback.
	 */
	public static void showAlertOkay(Context parent, String message, String title, final Callback okayEvent, boolean showCancel) {
		if (DorvarioQuizApplication.isActivityVisible(parent)) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(parent);
			alertDialog.setIcon(R.mipmap.icon)
					.setMessage(StringHelper.removeHtmlTags(message))
					.setCancelable(showCancel)
					.setPositiveButton(parent.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (okayEvent != null) {
								okayEvent.call();
							}
						}
					});
			if (showCancel) {
				alertDialog.setNegativeButton(parent.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						hideDialog(dialog);
					}
				});
			}
			if (title != null && !title.equals("")) {
				alertDialog.setTitle(title);
			}
			showDialogSafe(alertDialog.create());
		}
	}

	/**
	 * Neither the back key nor an outside touch closes this dialog. On Cancel, cancelEvent runs
	 * first and the dialog is hidden afterwards.
	 */
	public static void showAlertOkay(Context parent, String message, String title, final Callback okayEvent, final Callback cancelEvent) {
		if (DorvarioQuizApplication.isActivityVisible(parent)) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(parent);
			alertDialog.setIcon(R.mipmap.icon)
					.setMessage(StringHelper.removeHtmlTags(message))
					.setCancelable(false)
					.setPositiveButton(parent.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (okayEvent != null) {
								okayEvent.call();
							}
						}
					})
					.setNegativeButton(parent.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (cancelEvent != null) {
								cancelEvent.call();
							}
							hideDialog(dialog);
						}
					});

			if (title != null && !title.equals("")) {
				alertDialog.setTitle(title);
			}
			showDialogSafe(alertDialog.create());
		}
	}

	/**
	 * No visibility check is made here, unlike the other helpers. The positive button hands the
	 * field's current text to event. Negative, back or outside touch close the dialog without
	 * calling it.
	 */
	public static void showInputDialog(Context parent, String title, String message, String positiveText, String negativeText, final CallbackMsg event) {
		AlertDialog.Builder alert = new AlertDialog.Builder(parent);

		alert.setTitle(title);
		alert.setMessage(message);

		final EditTextWithMargin input = new EditTextWithMargin(parent);
		alert.setView(input);

		alert.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				event.call(input.getText());
			}
		});

		alert.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				hideDialog(dialog);
			}
		});
		alert.setCancelable(true);
		showDialogSafe(alert.create());
	}

	/**
	 * The result is appended in showErrorAlert. For every input, including the "session has
	 * already been started" case, it returns an empty string, so the connection-problem text
	 * appears alone.
	 */
	private static String checkError(Throwable e) {

		if (e.toString().toLowerCase().contains("session has already been started")
				|| (e.getMessage() != null && e.getMessage().toLowerCase().contains("session has already been started"))) {
			// no specific message for this case yet
		}
		return "";
	}

	/**
	 * show() can throw when the owning window is gone, for example after the activity has
	 * finished. The exception is caught, logged with the current thread and reported as false;
	 * callers in this class ignore the result.
	 */
	public static boolean showDialogSafe(Dialog dialog) {
		try {
			Log.v(LOG_TAG, "show dialog: " + dialog);
			dialog.show();
			return true;
		} catch (Exception ex) {
			Log.w(LOG_TAG, "could not show dialog, maybe activity has already been closed? (thread: " + Thread.currentThread() + ")", ex);
			return false;
		}
	}

	/**
	 * Builder variant: AlertDialog.Builder.show() creates the dialog and shows it in one call,
	 * with the same catch-and-log handling.
	 */
	public static boolean showDialogSafe(AlertDialog.Builder dialogBuilder) {
		try {
			dialogBuilder.show();
			return true;
		} catch (Exception ex) {
			Log.w(LOG_TAG, "could not show dialog, maybe activity has already been closed? (thread: " + Thread.currentThread() + ")", ex);
			return false;
		}
	}


	public static void showNoHighscoreDialog(Context parent, Callback event) {
		showAlertOkay(parent, parent.getString(R.string.statistic_no_highscore), parent.getString(R.string.activity_title_highscore), event, false);
	}

	/**
	 * Reuses the no-internet text under the highscore title, so it reads as a highscore screen
	 * message.
	 */
	public static void showNoStatisticsDialog(Context parent, Callback event) {
		showAlertOkay(parent, parent.getString(R.string.no_internet_connection_ok), parent.getString(R.string.activity_title_highscore), event, false);
	}

	/**
	 * The title is the "no statistic" string and there is no OK callback.
	 */
	public static void showNotInStatisticsDialog(Activity parent) {
		showAlertOkay(parent, parent.getString(R.string.statistic_not_in_highscore), parent.getString(R.string.statistic_no_statistic), null, false);
	}

	public static void showTeamNotInStatisticsDialog(Activity parent) {
		showAlertOkay(parent, parent.getString(R.string.statistic_team_not_in_highscore), parent.getString(R.string.statistic_no_statistic), null, false);
	}

	/**
	 * Not cancelable, so the single button is the only way out. The dialog is cancelled before
	 * onOKPressed runs.
	 */
	public static void showNotOnlineDialog(Context parent, final Callback onOKPressed) {
		if (DorvarioQuizApplication.isActivityVisible(parent)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(parent).setCancelable(false);
			alert.setIcon(R.mipmap.icon);
			alert.setTitle(R.string.no_internet_connection);
			alert.setMessage(R.string.no_internet_connection_ok);
			alert.setPositiveButton(parent.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					hideDialog(dialog);
					if (onOKPressed != null) {
						onOKPressed.call();
					}
				}
			});

			showDialogSafe(alert);
		}
	}

	/**
	 * Maps retry to the positive button and onCloseApp to the platform Cancel button, using the
	 * default no-internet title and try-again message.
	 */
	public static void showNotOnlineDialog(Context parent, final Callback onTryAgain, final Callback onCloseApp) {
		showNotOnlineDialog(parent, onTryAgain, onCloseApp, R.string.no_internet_connection, R.string.no_internet_connection_try_again);
	}

	/**
	 * title and message are string resource ids, not literal text. Both buttons hide the dialog
	 * before running their callback, and a null callback just closes it.
	 */
	private static void showNotOnlineDialog(Context parent, final Callback onTryAgain, final Callback onCloseApp, int title, int message) {
		if (DorvarioQuizApplication.isActivityVisible(parent)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(parent).setCancelable(false);
			alert.setIcon(R.mipmap.icon);
			alert.setTitle(title);
			alert.setMessage(message);
			alert.setPositiveButton(parent.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					hideDialog(dialog);
					if (onTryAgain != null) {
						onTryAgain.call();
					}
				}
			});
			alert.setNegativeButton(parent.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					hideDialog(dialog);
					if (onCloseApp != null) {
						onCloseApp.call();
					}
				}
			});
			showDialogSafe(alert);
		}
	}

	/**
	 * Any null argument aborts quietly, so no dialog, sound or acknowledgement happens.
	 */
	public static void showAlertOperator(final AbstractWebSocketActivity context, String message, final String checksum) {
		if (context == null || message == null || checksum == null) {
			return;
		}
		// When OpcallDialog reports more than 20 instances, for example 21, the message is dropped
		// and no receipt is sent for its checksum.
		if (OpcallDialog.getInstanceCount() > 20) {
			return;
		}

		if (DorvarioQuizApplication.isActivityVisible(context)) {
			final OpcallDialog alert = new OpcallDialog(context);
			alert.setText(StringHelper.removeHtmlTags(message));
			// Clicking hides the dialog and sends a received-acknowledgement carrying the checksum
			// over WebSocketMaster. It then clears the activity's notification flag for that
			// checksum. The extra dismiss is wrapped so a failure there is only logged.
			alert.getButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideDialog(alert);
					WebSocketMaster.getInstance().sendOPMessageReceived(checksum);
					// Reset flag in Activity context
					context.resetOpcallNotification(checksum);
					try {
						alert.dismiss();
					} catch (Exception e) {
						Log.e(LOG_TAG, "", e);
					}
				}
			});
			showDialogSafe(alert);
			// The message sound plays after showDialogSafe regardless of whether the dialog
			// actually appeared.
			SoundUtil.createAndStartMessageSound(context);
		}
	}


	/**
	 * Takes the event data stored in EventPreference.INSTANCE.
	 */
	public static void askForParticipantsName(Activity activity) {
		askForParticipantsName(
				activity,
				EventPreference.INSTANCE.getEventResponse());
	}

	/**
	 * Returns without action unless the user is logged in, an event response exists and that event
	 * allows adding participants.
	 */
	private static void askForParticipantsName(Context context, EventResponse eventResponse)
	{
		if (!SettingsPreference.isLoggedIn()) {
			return;
		}

		if (eventResponse == null) {
			return;
		}

		if (eventResponse.getMayAddParticipants()) {
			// The controller gets the activity from DorvarioCoreApplication rather than the
			// context passed here, together with the event's maximum player count.
			SetTeamParticipantsController setTeamParticipantsController =
				new SetTeamParticipantsController(DorvarioCoreApplication.getCurrentActivity(),
												eventResponse.getMaxPlayers());
			try {
				setTeamParticipantsController.execute();
			} catch (UseCaseControllerException e) {
				Log.e(LOG_TAG, "Unable to ask for Player name", e);
			}
		}
	}


}
