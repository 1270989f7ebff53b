/*
 * Shows a dialog with a name field and a radio group, and passes both values to an
 * OnPersonSubmitListener when OK is pressed with neither left empty. The listener comes from the
 * parent fragment or the activity in onAttach and is reset to a no-op in onDetach. Input survives
 * recreation because onSaveInstanceState writes it, onCreate reads it back, and onCreateDialog
 * fills the views from it. Success does not dismiss the dialog here; the listener receives the
 * dialog so it can act on it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import de.cronenbergertg.app.R;
import app.util.HandballUtils;

public class AddPersonDialog
		extends BaseDialogFragment {
	/**
	 * No-op listener used before attach and after detach, so a click at those times calls nothing
	 * instead of a stale host.
	 */
	private static final OnPersonSubmitListener DEFAULT_LISTENER = (dialog, name, group) -> ignoreCallback(dialog
			, name, group);
	private OnPersonSubmitListener listener = DEFAULT_LISTENER;
	private EditText nameField;
	private RadioGroup groupField;
	private String initialName;
	private String initialGroup;

	/**
	 * Creates a new instance of this dialog with default state
	 *
	 * @return the new instance
	 */
	public static AddPersonDialog newInstance() {
		AddPersonDialog fragment = new AddPersonDialog();
		// An empty Bundle is still set because BaseDialogFragment.onCreate throws when the
		// arguments are null.
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// A parent fragment that implements the callback takes priority over the activity. If
		// neither implements it, attaching fails with an exception.
		if (getParentFragment() instanceof OnPersonSubmitListener) {
			listener = (OnPersonSubmitListener) getParentFragment();
		}
		else if (getActivity() instanceof OnPersonSubmitListener) {
			listener = (OnPersonSubmitListener) getActivity();
		}
		else {
			throw new IllegalArgumentException("Activity must implement fragment's callbacks!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set only when the dialog is recreated; on first creation both initial values stay null.
		if (savedInstanceState != null) {
			initialName = savedInstanceState.getString("name");
			initialGroup = savedInstanceState.getString("gg");
		}
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = inflateLayout(R.layout.dialog_add_person);

		//Init input fields
		nameField = (EditText) view.findViewById(R.id.name);
		nameField.setText(initialName);
		nameField.requestFocus();

		groupField = (RadioGroup) view.findViewById(R.id.gg);
		HandballUtils.checkRadioButton(groupField, initialGroup);

		AlertDialog.Builder builder = createButtonBuilder(R.string.dialog_add_person_title, R.string.dialog_ok, R
						.string.dialog_cancel, 0,
				view);

		AlertDialog dg = createDialogWithButtons(builder, v -> onConfirm(v), null, null);
		dg.setCanceledOnTouchOutside(true);
		return dg;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = DEFAULT_LISTENER;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Stores the current name and group value under the same keys that onCreate reads.
		savedInstanceState.putString("name", nameField.getText().toString());
		savedInstanceState.putString("gg", HandballUtils.getCheckedRadioIndex(groupField));
	}

	private void onConfirm(View v) {
		// Skips the click once the fragment has no activity, since the toast and getString need
		// one.
		if (getActivity() == null) {
			return;
		}

		// Both the typed name and the group value must be non-empty. Otherwise a short toast
		// appears and the dialog stays open, because the button's own handler was replaced.
		if (!nameField.getText().toString().equals("") && !HandballUtils.getCheckedRadioIndex(groupField)
				.equals("")) {
			listener.onPersonSubmitted(this, nameField.getText().toString(), HandballUtils.getCheckedRadioIndex
					(groupField));
		}
		else {
			Toast.makeText(getActivity(), getString(R.string.dialog_empty_fields), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private static void ignoreCallback(AddPersonDialog dialog, String name, String group) {
	}

	public interface OnPersonSubmitListener {
		void onPersonSubmitted(AddPersonDialog dialog, String name, String group);
	}
}
