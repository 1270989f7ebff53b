/*
 * Builds a login dialog with username, password and a remember checkbox, and reports the entries
 * to a LoginListener when the login button is pressed with both fields filled. Callers set the
 * header, a prefilled username and the listener through setters before the dialog is created,
 * because onCreateDialog reads those fields directly. The positive button's click handler is
 * replaced in onShow. Invalid input therefore shows a toast and keeps the dialog open, while valid
 * input notifies the listener and then dismisses.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import de.cronenbergertg.app.R;

public class LoginDialog
		extends DialogFragment {
	LoginListener listener;
	EditText usernameField;
	EditText passwordField;
	CheckBox rememberCheckBox;
	String header;
	String username;

	/**
	 * Checks if all required input fields are filled with data
	 *
	 * @return {@code true} if username and password are filled, {@code false} otherwise
	 */
	private boolean isInputValid() {
		// Each field passes when its text is null or not the empty string, and both must pass.
		// Whitespace-only input, such as a single space, counts as filled.
		return (usernameField.getText() == null || !usernameField.getText().toString().equals("")) && (passwordField
				.getText() == null || !passwordField.getText().toString().equals(""));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setInverseBackgroundForced(true);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_login, null);

		TextView headerTV = (TextView) view.findViewById(R.id.dialog_header);
		headerTV.setText(header);

		usernameField = (EditText) view.findViewById(R.id.login_username);
		usernameField.setText(username);
		// Raw input type asks for an email-style keyboard without changing how the text is
		// displayed.
		usernameField.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		passwordField = (EditText) view.findViewById(R.id.login_password);
		// When a username is prefilled, focus moves to the password field so the user can type
		// there first.
		if (username != null && !username.equals("")) {
			passwordField.requestFocus();
		}

		rememberCheckBox = (CheckBox) view.findViewById(R.id.login_remember);

		builder.setTitle(getString(R.string.dialog_login))
				.setPositiveButton(getString(R.string.dialog_login), null)
				.setNegativeButton(getString(R.string.dialog_cancel), null)
				.setView(view);
		final AlertDialog dialog = builder.create();
		// The click handler is set in onShow because getButton only returns the button once the
		// dialog is shown. Replacing its listener stops the default dismiss after every click.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isInputValid()) {
							// With no listener the dialog still dismisses, and the entered values
							// are dropped.
							if (listener != null) {
								listener.onLoginConfirmed(
										LoginDialog.this,
										usernameField.getText().toString(),
										passwordField.getText().toString(),
										rememberCheckBox.isChecked());
							}
							dialog.dismiss();
						}
						else {
							Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_empty_fields), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});
			}
		});
		return dialog;
	}

	/**
	 * Sets a username to prefill the username field with
	 *
	 * @param username
	 * 		the username to show
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Sets new header for the dialog
	 *
	 * @param s
	 * 		dialog header
	 */
	public void setHeader(String s) {
		header = s;
	}

	/**
	 * The listener lives only in this field, so a recreated dialog has none until this is called
	 * again.
	 */
	public void setListener(LoginListener listener) {
		this.listener = listener;
	}

	public interface LoginListener {
		void onLoginConfirmed(DialogFragment dialog, String user, String password, boolean saveInput);
	}

}
