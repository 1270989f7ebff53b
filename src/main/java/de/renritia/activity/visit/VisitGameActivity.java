/*
 * Registers a visitor for one game. onCreate reads the Game from the intent and uses the game's
 * start time to choose the action, "visit" or "preregister". It then shows in the container either
 * the stored registration (VisitGameSuccessFragment) or the contact data form
 * (ContactDataRowUtils). Both fragments get the same action and game fields, so the action must be
 * set before either one is shown. Each layout click handler looks up the fragment now in the
 * container and passes the click on only when that fragment is of the type that handles it.
 * showQrCode reads the stored registration again and shows its id as a QR code.
 */
package de.renritia.activity.visit;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.cronenbergertg.app.R;

import app.control.SettingsManager;
import app.league.model.ContactData;
import app.league.model.ContactRequest;
import app.league.model.Game;
import app.main.StyledActionBarActivity;
import app.util.HandballUtils;

import java.text.SimpleDateFormat;

import visit.success.ContactDataRowUtils;
import visit.success.VisitGameSuccessFragment;

/**
 * Visitor registration for one game, handed over as the extra package name + ".game": shows the
 * registration stored for the game, or else the contact data form. The layouts' clicks land here
 * and go on to the fragment shown.
 */
public class VisitGameActivity extends StyledActionBarActivity {

	/**
	 * Set once in onCreate. The show methods and showQrCode read its group, league and game ids
	 * from it.
	 */
	private Game game;
	/**
	 * Either "visit" or "preregister"; it is passed to whichever fragment is shown.
	 */
	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_game);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		game = (Game) getIntent().getSerializableExtra(getPackageName() + ".game");
		// Without a game there is nothing to show, so the screen closes at once.
		if (game == null) {
			finish();
			return;
		}
		action = isInRegistrationTime() ? "visit" : "preregister";
		// The stored registration is looked up only on a fresh start. After a restart it stays
		// null, and showContactDataForm then returns without replacing the fragment that was
		// restored with the activity.
		ContactRequest registration = savedInstanceState == null ? HandballUtils.getContactDataForGame(game.league.leagueID, game.gameID) : null;
		if (registration != null)
			showRegistrationFragment(registration);
		else
			showContactDataForm(getIntent(), savedInstanceState, null);
	}

	/**
	 * A visit is registered from visitors_registration_lead_time minutes before the game's start
	 * to visitors_registration_past_time minutes after it; before that, visitors pre-register.
	 */
	private boolean isInRegistrationTime() {
		try {
			// The date and the time are joined with a space and parsed with
			// general_datetime_format. For example, a lead time of 60 and a past time of 30 give a
			// window from one hour before the start to half an hour after it.
			long start = new SimpleDateFormat(SettingsManager.getInstance().general_datetime_format, HandballUtils.getDefaultLocale()).parse(game.date + " " + game.time).getTime();
			long now = System.currentTimeMillis();
			return now >= start - SettingsManager.getInstance().visitors_registration_lead_time * DateUtils.MINUTE_IN_MILLIS
					&& now <= start + SettingsManager.getInstance().visitors_registration_past_time * DateUtils.MINUTE_IN_MILLIS;
		} catch (Exception e) {
			// A date or time that does not parse counts as outside the window, so the action
			// becomes "preregister".
			return false;
		}
	}

	/**
	 * The form for the game in intent, filled from initialContactData when given; after a
	 * restart (savedInstanceState) the fragment shown is kept.
	 */
	public void showContactDataForm(Intent intent, Bundle savedInstanceState, ContactData initialContactData) {
		if (savedInstanceState != null)
			return;
		// The game is read from the intent passed in, not from the game field.
		Game game = (Game) intent.getSerializableExtra(getPackageName() + ".game");
		showFragment(ContactDataRowUtils.createInstance(action, game.group.groupID, game.league.leagueID, game.gameID, null, null,
				game.homeTeam.name, game.guestTeam.name, game.getDateTime(), initialContactData));
	}

	public void showRegistrationFragment(ContactRequest contactRequest) {
		showFragment(VisitGameSuccessFragment.create(action, game.group.groupID, game.league.leagueID, game.gameID, null, null,
				game.homeTeam.name, game.guestTeam.name, game.getDateTime(), contactRequest));
	}

	private void showFragment(Fragment fragment) {
		// commitAllowingStateLoss lets the swap go ahead even after the activity's state was
		// saved. In that case the change is lost if the activity is recreated.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
	}

	/**
	 * The registration number as a QR code, to be shown at the entrance.
	 */
	public void showQrCode() {
		// When no registration is stored for the game, no dialog is shown.
		ContactRequest shown = HandballUtils.getContactDataForGame(game.league.leagueID, game.gameID);
		if (shown == null)
			return;
		try {
			// The registration id is encoded as decimal text into a 256 by 256 matrix. Each set
			// module becomes a black pixel and every other one a white pixel.
			BitMatrix matrix = new QRCodeWriter().encode(String.valueOf(shown.id), BarcodeFormat.QR_CODE, 256, 256);
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
			for (int x = 0; x < matrix.getWidth(); x++)
				for (int y = 0; y < matrix.getHeight(); y++)
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			ImageView image = new ImageView(this);
			image.setImageBitmap(bitmap);
			new AlertDialog.Builder(this).setTitle(String.format(getString(R.string.visit_game_qrcode_title), shown.id))
					.setView(image).setPositiveButton(R.string.dialog_ok, null).show();
		} catch (Exception e) {
			// An encoding or dialog error is only printed, and no dialog appears.
			e.printStackTrace();
		}
	}

	/**
	 * The fragment now in the container, or null when there is none.
	 */
	private Fragment current() {
		return getSupportFragmentManager().findFragmentById(R.id.container);
	}

	public void OnClickAddPerson(View view) {
		if (current() instanceof ContactDataRowUtils)
			((ContactDataRowUtils) current()).showDialogFragment();
	}

	/**
	 * Both fragment types handle removing a person. Each of the other clicks goes to one type only
	 * and is ignored while the other fragment is shown.
	 */
	public void OnClickRemovePerson(View view) {
		if (current() instanceof ContactDataRowUtils)
			((ContactDataRowUtils) current()).OnClickRemovePerson(view);
		else if (current() instanceof VisitGameSuccessFragment)
			((VisitGameSuccessFragment) current()).OnClickRemovePerson(view);
	}

	public void OnClickPrivacyText(View view) {
		if (current() instanceof ContactDataRowUtils)
			((ContactDataRowUtils) current()).togglePrivacyCheckbox();
	}

	public void OnClickHygieneText(View view) {
		if (current() instanceof ContactDataRowUtils)
			((ContactDataRowUtils) current()).toggleHygieneCheckbox();
	}

	public void OnClickGgYes(View view) {
		if (current() instanceof ContactDataRowUtils)
			((ContactDataRowUtils) current()).showGgYesDialog();
	}

	public void OnClickConfirm(View view) {
		if (current() instanceof VisitGameSuccessFragment)
			((VisitGameSuccessFragment) current()).OnClickConfirm();
	}

	public void OnClickShowSeats(View view) {
		if (current() instanceof VisitGameSuccessFragment)
			((VisitGameSuccessFragment) current()).OnClickShowSeats();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
