/*
 * Lets the user pick four scores from 0 to 99, a home and a guest value for a first and a second
 * pair, and sends them to a ScoreListener. setInitialScores, setHeader and setListener fill fields
 * that onCreateDialog reads, so they must be called before the dialog is created. The send
 * button's handler is installed in onShow. A rejected score therefore keeps the dialog open with a
 * toast, while an accepted score is reported and the dialog is then dismissed. Acceptance requires
 * each second value to be at least the matching first value.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import de.cronenbergertg.app.R;
import android.widget.NumberPicker;

public class ScoreDialog
		extends DialogFragment {
	ScoreListener listener;
	NumberPicker firstHomePicker;
	NumberPicker firstGuestPicker;
	NumberPicker secondHomePicker;
	NumberPicker secondGuestPicker;
	String header;
	/**
	 * These default to 0 when setInitialScores is never called, which lies inside every picker's
	 * range.
	 */
	int initialFirstHome;
	int initialFirstGuest;
	int initialSecondHome;
	int initialSecondGuest;

	/**
	 * Rejects the score when a first value exceeds its second. For example, first home 12 with
	 * second home 10 fails, while 12 with 12 or 12 with 20 passes. Home and guest are checked
	 * independently, so both must hold.
	 */
	private boolean isValidScore() {
		if (firstHomePicker.getValue() > secondHomePicker.getValue()) {
			return false;
		}
		if (firstGuestPicker.getValue() > secondGuestPicker.getValue()) {
			return false;
		}
		return true;
	}

	private void configurePicker(NumberPicker numberPicker) {
		// Every picker gets the range 0 to 99 before its initial value is set, so an initial score
		// inside that range shows unchanged.
		numberPicker.setMaxValue(99);
		numberPicker.setMinValue(0);
		numberPicker.setFocusable(true);
		numberPicker.setFocusableInTouchMode(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setInverseBackgroundForced(true);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_add_score, null);

		TextView headerTV = (TextView) view.findViewById(R.id.dialog_header);
		headerTV.setText(header);

		firstHomePicker = (NumberPicker) view.findViewById(R.id.picker_hH);
		configurePicker(firstHomePicker);
		firstHomePicker.setValue(initialFirstHome);
		firstGuestPicker = (NumberPicker) view.findViewById(R.id.picker_hG);
		configurePicker(firstGuestPicker);
		firstGuestPicker.setValue(initialFirstGuest);
		secondHomePicker = (NumberPicker) view.findViewById(R.id.picker_sH);
		configurePicker(secondHomePicker);
		secondHomePicker.setValue(initialSecondHome);
		secondGuestPicker = (NumberPicker) view.findViewById(R.id.picker_sG);
		configurePicker(secondGuestPicker);
		secondGuestPicker.setValue(initialSecondGuest);

		builder.setTitle(getString(R.string.dialog_add_score))
				.setPositiveButton(getString(R.string.dialog_send), null)
				.setNegativeButton(getString(R.string.dialog_cancel), null)
				.setView(view);

		final AlertDialog dialog = builder.create();
		// The handler is installed after the dialog is shown, when getButton returns the real
		// button. Replacing its click listener stops the default dismiss on every press.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isValidScore()) {
							// Without a listener the dialog still closes, and the picked score is
							// dropped.
							if (listener != null) {
								listener.onScoreConfirmed(
										ScoreDialog.this,
										firstHomePicker.getValue(),
										firstGuestPicker.getValue(),
										secondHomePicker.getValue(),
										secondGuestPicker.getValue());
							}
							dialog.dismiss();
						}
						else {
							Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_invalid_score), Toast.LENGTH_LONG);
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
	 * Sets initial scores
	 *
	 * @param firstHomeScore
	 * 		current first half home score
	 * @param firstGuestScore
	 * 		current first half guest score
	 * @param secondHomeScore
	 * 		current second half home score
	 * @param secondGuestScore
	 * 		current second half guest score
	 */
	public void setInitialScores(int firstHomeScore, int firstGuestScore, int secondHomeScore, int
			secondGuestScore) {
		initialFirstHome = firstHomeScore;
		initialFirstGuest = firstGuestScore;
		initialSecondHome = secondHomeScore;
		initialSecondGuest = secondGuestScore;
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
	 * The listener is held only in this field, so a recreated dialog reports nothing until it is
	 * set again.
	 */
	public void setListener(ScoreListener listener) {
		this.listener = listener;
	}

	public interface ScoreListener {
		void onScoreConfirmed(DialogFragment dialog, int firstHomeScore, int firstGuestScore, int secondHomeScore,
							  int secondGuestScore);
	}

}
