/*
 * Asks for a name and a team, then starts a TickerAdminTask with both values while the buttons are
 * disabled and a progress view is shown. The dialog passes itself to the task as its
 * LifecycleCallbacks. onLoad, onLoadFailed and onLoadCancelled forward the outcome to a
 * RequestAdminListener, which must be the hosting activity. Typed input is kept across recreation
 * through onSaveInstanceState and onCreate. Instances come from newInstance so that the base class
 * finds its arguments. Success and cancellation close the dialog, while failure re-enables the
 * buttons for another try.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import de.cronenbergertg.app.R;
import de.renritia.task.TickerAdminTask;

import app.league.loader.LifecycleCallbacks;

public class RequestAdminDialog
		extends BaseDialogFragment
		implements LifecycleCallbacks {

	/**
	 * Empty callbacks used before attach and after detach, so a result that arrives without a host
	 * goes nowhere.
	 */
	private static RequestAdminListener DEFAULT_LISTENER = new RequestAdminListener() {
		@Override
		public void onRequestFailed(DialogFragment dialog) {}

		@Override
		public void onRequestSucceeded(DialogFragment dialog) {}

		@Override
		public void onRequestCancelled(DialogFragment dialog) {}
	};
	private EditText nameField;
	private EditText teamField;
	private View progressView;
	private RequestAdminListener listener = DEFAULT_LISTENER;

	private String initialName;
	private String initialTeam;

	/**
	 * Creates a new instance of this dialog with default state
	 *
	 * @return the new instance
	 */
	public static RequestAdminDialog newInstance() {
		RequestAdminDialog fragment = new RequestAdminDialog();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	public interface RequestAdminListener {
		void onRequestFailed(DialogFragment dialog);

		void onRequestSucceeded(DialogFragment dialog);

		void onRequestCancelled(DialogFragment dialog);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only the activity is checked, so hosting this dialog inside a parent fragment that
		// implements the listener still throws.
		if (getActivity() instanceof RequestAdminListener) {
			listener = (RequestAdminListener) getActivity();
		}
		else {
			throw new IllegalArgumentException("Activity must implement fragment's callbacks!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			initialName = savedInstanceState.getString("name");
			initialTeam = savedInstanceState.getString("team");
		}
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = inflateLayout(R.layout.dialog_request_solvolin_admin);

		AlertDialog dg;
		nameField = (EditText) view.findViewById(R.id.request_name);
		teamField = (EditText) view.findViewById(R.id.request_team);

		//Init fields
		nameField.setText(initialName);
		teamField.setText(initialTeam);

		progressView = view.findViewById(R.id.request_progress);

		AlertDialog.Builder builder = createButtonBuilder(R.string.pref_dialog_request_solvolin_admin_title, R
						.string.dialog_ok, R.string.dialog_cancel, 0,
				view);

		// Only OK gets a replaced handler, so the Cancel button keeps its default behaviour and
		// closes the dialog.
		dg = createDialogWithButtons(builder, v -> onSendRequest(v), null, null);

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

		// Saved under the keys that onCreate reads back.
		savedInstanceState.putString("name", nameField.getText().toString());
		savedInstanceState.putString("team", teamField.getText().toString());
	}

	private void onSendRequest(View v) {
		if (getActivity() == null) {
			return;
		}

		// Both fields must be non-empty; otherwise a short toast appears and no request is sent.
		if (!nameField.getText().toString().equals("") && !teamField.getText().toString().equals("")) {
			// button1 and button2 are the platform ids of the positive and negative buttons.
			// Disabling them blocks a second send or a cancel while a request runs, and
			// onLoadFailed enables them again.
			getDialog().findViewById(android.R.id.button1).setEnabled(false);
			getDialog().findViewById(android.R.id.button2).setEnabled(false);
			progressView.setVisibility(View.VISIBLE);
			// A new task is made for each send, and it receives the strings in name, then team,
			// order.
			TickerAdminTask task = new TickerAdminTask(this);
			task.execute(nameField.getText().toString(), teamField.getText().toString());
		}
		else {
			Toast.makeText(getActivity(), getString(R.string.dialog_empty_fields), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onLoad() {
		// Dismissed before notifying the listener, so the listener sees the dialog already
		// closing; a dialog recreated meanwhile has left this instance without its window.
		if (getDialog() != null) this.dismiss();
		listener.onRequestSucceeded(this);
	}

	@Override
	public void onLoadFailed() {
		// The listener is told first. The view updates after it are skipped when getDialog is
		// null, which happens when this instance has lost its window.
		listener.onRequestFailed(this);
		if (getDialog() == null) return;
		getDialog().findViewById(android.R.id.button1).setEnabled(true);
		getDialog().findViewById(android.R.id.button2).setEnabled(true);
		// Hides the progress view and shows an error toast, leaving the typed values in place for
		// a retry.
		progressView.setVisibility(View.GONE);
		Toast.makeText(getActivity(), getString(R.string.pref_dialog_request_solvolin_admin_error_text),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadCancelled() {
		// Same order as onLoad: close the dialog if a window exists, then report the cancellation.
		if (getDialog() != null) this.dismiss();
		listener.onRequestCancelled(this);
	}
}
