package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

/**
 * Base class for the app's dialogs
 */
abstract public class BaseDialogFragment
		extends DialogFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every subclass must be created through its newInstance method, which sets an empty
		// arguments bundle; without one, onCreate throws.
		if (getArguments() == null) {
			throw new IllegalStateException("This dialog must be initialized with a static " +
					"newInstance method and set a bundle with parameters!");
		}
	}

	/**
	 * Creates a new {@link AlertDialog} instance by passing an already constructed builder to this method (commonly
	 * created by {@link #createButtonBuilder}) and sets the given onClickListener for the buttons.
	 *
	 * @param builder
	 * 		The dialog builder passed to this method to combine a dialog
	 * @param positiveListener
	 * 		The listener for the positive button. May be {@code null} to set no listener.
	 * @param negativeListener
	 * 		The listener for the negative button. May be {@code null} to set no listener.
	 * @param neutralListener
	 * 		The listener for the neutral button. May be {@code null} to set no listener.
	 *
	 * @return The newly created {@link AlertDialog} instance
	 */
	protected AlertDialog createDialogWithButtons(AlertDialog.Builder builder, View.OnClickListener
			positiveListener, View.OnClickListener negativeListener, View.OnClickListener neutralListener) {
		//The listeners are set on the buttons once the dialog is shown, so a click does not dismiss the
		//dialog automatically.
		final AlertDialog dialog = builder.create();
		// With no listener given, the buttons keep the default AlertDialog behaviour and dismiss
		// on click.
		if (positiveListener != null || negativeListener != null || neutralListener != null) {
			// Buttons exist only after the dialog is shown, so the click listeners are attached
			// here; replacing them on the button bypasses the automatic dismiss.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if (b != null && positiveListener != null) {
						b.setOnClickListener(positiveListener);
					}
					Button b1 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (b1 != null && negativeListener != null) {
						b1.setOnClickListener(negativeListener);
					}
					Button b2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
					if (b2 != null && neutralListener != null) {
						b2.setOnClickListener(neutralListener);
					}
				}
			});
		}

		return dialog;
	}

	/**
	 * Configures a dialog builder with the given view and buttons.
	 *
	 * @param title
	 * 		the resource id for the dialog title; set to 0 for no title
	 * @param positiveText
	 * 		the resource id for the positive button; set to 0 if no positive button should be displayed
	 * @param negativeText
	 * 		the resource id for the negative button; set to 0 if no negative button should be displayed
	 * @param neutralText
	 * 		the resource id for the neutral button; set to 0 if no neutral button should be displayed
	 * @param view
	 * 		the layout of the dialog; set to {@code null} if no view should be displayed
	 *
	 * @return the new builder instance
	 */
	protected AlertDialog.Builder createButtonBuilder(@StringRes int title,
													  @StringRes int positiveText,
													  @StringRes int negativeText,
													  @StringRes int neutralText,
													  View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Resource ids are positive, so 0 (or any non-positive value) skips the title or the
		// button.
		if (title > 0) {
			builder.setTitle(title);
		}
		if (view != null) {
			builder.setView(view);
		}
		if (positiveText > 0) {
			// A null click listener here is replaced later by createDialogWithButtons.
			builder.setPositiveButton(positiveText, null);
		}
		if (negativeText > 0) {
			builder.setNegativeButton(negativeText, null);
		}
		if (neutralText > 0) {
			builder.setNeutralButton(neutralText, null);
		}
		return builder;
	}

	/**
	 * Inflates the given layout
	 *
	 * @param layoutId
	 * 		The id of the dialog layout to inflate
	 */
	protected View inflateLayout(int layoutId) {
		// Inflated without a parent because the AlertDialog supplies the container when the view
		// is set.
		return getActivity().getLayoutInflater().inflate(layoutId, null);
	}

}
