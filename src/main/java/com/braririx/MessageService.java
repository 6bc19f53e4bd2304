/*
 * Builds AlertDialogs and one ProgressDialog for an Activity, reading every label through
 * Support.getText with a translation key and a fallback string resource. All message dialogs go
 * through show, which adds each one to the dialogs list and removes it again from its dismiss
 * listener, so the list holds the dialogs still open. Only one progress dialog exists at a time:
 * showProgressDialog closes the previous one first, and hideProgressDialog clears the field. The
 * showError overloads all narrow down to the one that takes a listener; on the way, a DataError is
 * turned into text and a finish flag into a FinishCallback.
 */
package com.braririx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.braririx.data.DataError;
import com.braririx.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the app's message dialogs (errors, information, warnings, yes/no questions) and the
 * progress dialog of pending requests. Texts come from the translations. Every dialog is kept
 * until it is dismissed, so that hideAllDialogs can close them when the screen goes away.
 * Must be used on the main thread.
 */
public class MessageService
{
	private ProgressDialog progressDialog;
	private List<Dialog> dialogs = new ArrayList<Dialog>();

	/**
	 * @param listener invoked by the OK button, may be null. With a listener the dialog cannot be
	 *                 cancelled, so that its action is not skipped.
	 */
	public void showError(Activity activity, String message, DialogInterface.OnClickListener listener)
	{
		// Back and outside taps close the dialog only when there is no listener. For example,
		// showError(activity, msg, true) makes a dialog that only OK can close, and OK then
		// finishes the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(Support.getText(activity, TextService.KEY_OK, R.string.button_ok), listener)
				.setCancelable(listener == null);
		show(builder.create());
	}

	/**
	 * @param finishActivity true to leave the screen when the message is closed
	 */
	public void showError(Activity activity, String message, boolean finishActivity)
	{
		// false passes a null listener, which gives a cancelable dialog and leaves the screen
		// open.
		showError(activity, message, finishActivity ? new FinishCallback(activity) : null);
	}

	/**
	 * @param finishActivity true to leave the screen when the message is closed
	 */
	public void showError(Activity activity, DataError error, boolean finishActivity)
	{
		showError(activity, getErrorMessage(activity, error), finishActivity);
	}

	/**
	 * An information the user closes with OK; the screen stays open (RemindPasswordActivity).
	 * @param cancelable true to let back close it too
	 */
	public void showInfo(Activity activity, String message, boolean cancelable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(Support.getText(activity, TextService.KEY_OK, R.string.button_ok), null)
				.setCancelable(cancelable);
		show(builder.create());
	}

	/**
	 * A warning to confirm: OK calls okListener, cancel calls cancelListener (also on back).
	 */
	public void showWarning(Activity activity, String message, DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener)
	{
		// Back goes through the cancel listener below, which calls cancelListener without a null
		// check, so callers pass a non-null cancelListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(Support.getText(activity, TextService.KEY_WARNING, R.string.dialog_warning))
				.setMessage(message)
				.setPositiveButton(Support.getText(activity, TextService.KEY_OK, R.string.button_ok), okListener)
				.setNegativeButton(Support.getText(activity, TextService.KEY_CANCEL, R.string.button_no), cancelListener)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Back is reported as a negative click, so callers handle cancel and back
						// in one place.
						cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
		show(builder.create());
	}

	/**
	 * Asks the question; yes leaves the screen, logging out first when it is the main menu (as
	 * VocabularyCategoryItemActivity.yesNoLogoutHandler does); no (or back) just closes the question.
	 */
	public void showYesNoPopup(TranslateText question, final Activity activity)
	{
		showYesNoPopup(question, activity, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Only the main screen logs out; any other screen is simply closed.
				if (activity instanceof MainActivity)
				{
					((MainActivity) activity).logout();
				}
				activity.finish();
			}
		});
	}

	/**
	 * Asks the question; yes calls yesListener with the yes button, no (or back) just closes the
	 * question.
	 */
	public void showYesNoPopup(TranslateText question, Activity activity, final View.OnClickListener yesListener)
	{
		// The no button has a null listener, so it just dismisses; the builder stays cancelable,
		// so back closes the question as well.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(Support.getText(activity, TextService.KEY_WARNING, R.string.dialog_warning))
				.setMessage(question.getMessage(activity))
				.setPositiveButton(Support.getText(activity, TextService.KEY_YES, R.string.button_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The dialog here is the AlertDialog built in this method, so the cast
						// holds; which is BUTTON_POSITIVE, so yesListener receives the yes button
						// view.
						yesListener.onClick(((AlertDialog) dialog).getButton(which));
					}
				})
				.setNegativeButton(Support.getText(activity, TextService.KEY_NO, R.string.button_no), null);
		show(builder.create());
	}

	/**
	 * Replaces the progress dialog shown, if any.
	 *
	 * @param isLoadingData true while data is loaded, false while data is sent
	 */
	public void showProgressDialog(Activity activity, boolean isLoadingData)
	{
		// Any earlier progress dialog is dismissed first, so none is left on screen without a
		// reference to it.
		hideProgressDialog();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(isLoadingData ? Support.getText(activity, TextService.KEY_LOADING_DATA, R.string.dialog_load)
				: Support.getText(activity, TextService.KEY_WAIT, R.string.dialog_wait));
		progressDialog.setIndeterminate(true);
		// Not cancelable: it stays until hideProgressDialog or hideAllDialogs closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void hideProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			// Cleared, so a second call, or hideAllDialogs right after hideProgressDialog, does
			// nothing.
			progressDialog = null;
		}
	}

	/**
	 * Closes the progress dialog and every message dialog still open.
	 */
	public void hideAllDialogs()
	{
		hideProgressDialog();
		// dismissing removes the dialog from the list: iterate a copy
		for (Dialog dialog : new ArrayList<Dialog>(dialogs))
		{
			dialog.dismiss();
		}
	}

	private void show(final Dialog dialog)
	{
		// Set before show, so every way of closing the dialog (a button, back, hideAllDialogs, a
		// dismiss from elsewhere) removes it from the list.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialogInterface)
			{
				dialogs.remove(dialog);
			}
		});
		dialogs.add(dialog);
		dialog.show();
	}

	/**
	 * The text for an error: the translated text for its type, or the service's own message.
	 */
	private String getErrorMessage(Activity activity, DataError error)
	{
		switch (error.getType())
		{
			case NoNetwork:
				return Support.getText(activity, TextService.KEY_NO_NETWORK, R.string.error_no_network);
			case InvalidSession:
				return Support.getText(activity, TextService.KEY_INVALID_SESSION, R.string.error_invalid_session);
			case NetworkError:
				// the message of a network error is technical (exception, HTTP status)
				return Support.getText(activity, TextService.KEY_SERVER_ERROR, R.string.error_no_webpage);
			default:
				// An empty server message falls back to the generic text, e.g. an error whose
				// message is "" shows the KEY_SERVER_ERROR text.
				return error.getMessage().isEmpty() ? Support.getText(activity, TextService.KEY_SERVER_ERROR, R.string.error_no_webpage)
						: error.getMessage();
		}
	}

	/**
	 * Leaves the screen the dialog was shown on.
	 */
	private static class FinishCallback implements DialogInterface.OnClickListener
	{
		/**
		 * The activity given at construction; OK finishes this one, whichever screen is in front
		 * by then.
		 */
		private Activity activity;

		public FinishCallback(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			activity.finish();
		}
	}
}
