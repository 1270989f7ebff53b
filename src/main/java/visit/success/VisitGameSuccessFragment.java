package visit.success;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;
import de.renritia.activity.visit.VisitGameActivity;

import app.util.HandballUtils;

import app.fragments.LayoutFragment;

import app.control.SettingsManager;

import app.league.model.ContactData;
import app.league.model.ContactRequest;
import app.league.model.Group;

import app.league.loader.TickerEventListener;
import app.league.loader.VisitRequestTask;

/**
 * Zeigt Informationen über eine einfache Besucheranmeldung an
 */
public class VisitGameSuccessFragment extends LayoutFragment implements TickerEventListener {
	// Vorgang, der aus dieser Ansicht heraus ausgelöst wird
	private String newAction;
	// Spielinformationen
	private String groupID;
	private String leagueID;
	private String gameID;
	private String blockID;
	private String token;
	private String homeTeam;
	private String guestTeam;
	private String date;

	// Daten der Besucher-Anmeldung
	private ContactRequest contactDataRegistration;

	// Dieses Flag signalisiert, dass wir gerade mit einem Hintergrundprozess verbunden sind
	private VisitRequestTask transactionTask = null;

	private Menu menu;

	public static VisitGameSuccessFragment create(String action, String groupID, String leagueID, String gameID, String blockID, String token, String homeTeam, String guestTeam, String date, ContactRequest contactDataRegistration) {
		VisitGameSuccessFragment fragment = LayoutFragment.newInstance(VisitGameSuccessFragment.class, R.layout.fragment_visit_game_success, R.menu.visit_game_success);
		// Informationen, die an das Fragment übergeben werden
		fragment.getArguments().putString("newAction", action);
		fragment.getArguments().putString("groupID", groupID);
		fragment.getArguments().putString("leagueID", leagueID);
		fragment.getArguments().putString("gameID", gameID);
		fragment.getArguments().putString("blockID", blockID);
		fragment.getArguments().putString("token", token);
		fragment.getArguments().putString("homeTeam", homeTeam);
		fragment.getArguments().putString("guestTeam", guestTeam);
		fragment.getArguments().putString("date", date);
		// Daten der Besucher-Anmeldung
		fragment.getArguments().putSerializable("contactDataRegistration", contactDataRegistration);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Spielinformationen aus den Arguments laden
		newAction = getArguments().getString("newAction");
		groupID = getArguments().getString("groupID");
		leagueID = getArguments().getString("leagueID");
		gameID = getArguments().getString("gameID");
		blockID = getArguments().getString("blockID");
		token = getArguments().getString("token");
		homeTeam = getArguments().getString("homeTeam");
		guestTeam = getArguments().getString("guestTeam");
		date = getArguments().getString("date");
		// Daten der Besucher-Anmeldung aus den Arguments laden
		contactDataRegistration = (ContactRequest) getArguments().getSerializable("contactDataRegistration");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		this.menu = menu;
		setMenu();
	}

	/**
	 * Setzt ggf. die Sichtbarkeit für das vorhandene Menü
	 */
	private void setMenu() {
		// onCreateOptionsMenu may run after onSuccess, and setMenu is also called from onSuccess,
		// so the menu may not exist yet.
		if (menu == null) {
			return;
		}
		// Delete and QR-code entries are only offered for pre-registrations; after a confirmed
		// visit onSuccess calls setMenu again to hide them.
		menu.findItem(R.id.action_delete).setVisible(contactDataRegistration.action.equals("preregister"));
		menu.findItem(R.id.action_qrcode).setVisible(contactDataRegistration.action.equals("preregister"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Ansicht mit den Daten füllen
		populate(view);
		return view;
	}

	/**
	 * Zeigt die erfassten Kontaktdaten an
	 *
	 * @param view die View
	 */
	private void populate(View view) {
		// Prüfen, ob wir nur vorregistriert haben oder sogar einen Besuch erfasst haben
		boolean preregister = contactDataRegistration.action.equals("preregister");
		// Symbol abhängig vom letzten Zustand setzen
		ImageView imageView = view.findViewById(R.id.visit_game_success_image);
		TextView subtitleView = view.findViewById(R.id.subtitle);
		View textReview = view.findViewById(R.id.confirm_row);
		// Untertitel anpassen
		if (preregister) {
			imageView.setImageResource(R.drawable.ic_temporary_black_128dp);
			// Orange bei Vorregistrierung
			ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(Application.getAppContext(), android.R.color.holo_orange_dark)));
			// When opened for a visit on a pre-registration, the confirm row replaces the
			// subtitle; otherwise the subtitle shows how long the pre-registration stays valid.
			if (newAction.equals("visit")) {
				textReview.setVisibility(View.VISIBLE);
				subtitleView.setVisibility(View.GONE);
				TextView textView = view.findViewById(R.id.confirm_text);
				textView.setText(Html.fromHtml(getString(contactDataRegistration.contactData.additionalPersons.size() > 0 ? R.string.visit_game_success_confirm_text_additional_persons : R.string.visit_game_success_confirm_text)));
			} else {
				textReview.setVisibility(View.GONE);
				subtitleView.setVisibility(View.VISIBLE);
				String preregisterExpiration;
				// Infos für die Gültigkeit der Pre-Registrierung aus den Informationen zusammensetzen
				if (contactDataRegistration.expiration != null) {
					// A negative expiration value picks the "_p" text and shows the absolute
					// amount, a positive one picks the "_a" text, zero and null each have their
					// own fixed text. For -5 the "_p" text is formatted with 5.
					if (contactDataRegistration.expiration < 0) {
						preregisterExpiration = String.format(getString(R.string.visit_game_success_preregister_expiration_p), Math.abs(contactDataRegistration.expiration));
					} else if (contactDataRegistration.expiration > 0) {
						preregisterExpiration = String.format(getString(R.string.visit_game_success_preregister_expiration_a), contactDataRegistration.expiration);
					} else {
						preregisterExpiration = getString(R.string.visit_game_success_preregister_expiration_0);
					}
				} else {
					preregisterExpiration = getString(R.string.visit_game_success_preregister_expiration_null);
				}
				subtitleView.setText(Html.fromHtml(String.format(getString(R.string.visit_game_success_subtitle_preregister), preregisterExpiration)));
			}
		} else {
			textReview.setVisibility(View.GONE);
			subtitleView.setVisibility(View.VISIBLE);
			// Grün, wenn keine Person ohne 2G-Status dabei ist, sonst Blau
			imageView.setImageResource(R.drawable.ic_done_black_128dp);
			// The tick turns blue as soon as at least one person has a non-zero NoGG count, green
			// only when the count is zero.
			ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(Application.getAppContext(), contactDataRegistration.contactData.countPendingPersons() == 0 ? android.R.color.holo_green_dark : android.R.color.holo_blue_dark)));
			subtitleView.setText(R.string.visit_game_success_subtitle_visit);
		}

		// E-Mail nur anzeigen, wenn diese auch für den Verein konfiguriert ist
		if (SettingsManager.getInstance().visitors_require_email) {
			view.findViewById(R.id.email_row).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.email_row).setVisibility(View.GONE);
		}

		// 2G-Status nur anzeigen, wenn er für den Verein konfiguriert ist
		if (SettingsManager.getInstance().visitors_enable_2g_status) {
			view.findViewById(R.id.gg_row).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.gg_row).setVisibility(View.GONE);
		}

		TextView countTextView = view.findViewById(R.id.person_count);
		// The "_n" texts are formatted with the person count and used from two persons on; a
		// single person gets a fixed text without a number.
		if (contactDataRegistration.contactData.getPersonCount() > 1) {
			countTextView.setText(String.format(getString(preregister ? R.string.visit_game_success_person_count_preregister_n : R.string.visit_game_success_person_count_visit_n), contactDataRegistration.contactData.getPersonCount()));
		} else {
			countTextView.setText(preregister ? R.string.visit_game_success_person_count_preregister_1 : R.string.visit_game_success_person_count_visit_1);
		}

		// "NoGG" nur anzeigen, wenn gesetzt
		TextView noggTextView = view.findViewById(R.id.nogg);
		int nogg = contactDataRegistration.contactData.countPendingPersons();
		if (nogg > 0) {
			noggTextView.setVisibility(View.VISIBLE);
			noggTextView.setText(String.format(getString(R.string.visit_game_success_nogg), nogg));
		} else {
			noggTextView.setVisibility(View.GONE);
		}

		// Sitzplätze nur anzeigen, wenn gesetzt
		View seatsRowView = view.findViewById(R.id.seats_row);
		TextView seatsView = view.findViewById(R.id.seats);
		if (contactDataRegistration.seats.length > 0) {
			seatsRowView.setVisibility(View.VISIBLE);
			// More than one seat picks the plural text; all seats are joined with ", " into one
			// string, e.g. seats 12 and 13 give "12, 13".
			seatsView.setText(String.format(getString(contactDataRegistration.seats.length > 1 ? R.string.visit_game_success_seats_n : R.string.visit_game_success_seats_1), TextUtils.join(", ", contactDataRegistration.seats)));
		} else {
			seatsRowView.setVisibility(View.GONE);
		}

		// Team anzeigen
		Group team = Group.findByGroupId(SettingsManager.getInstance().groups, groupID);
		TextView nameView = view.findViewById(R.id.teamName);
		nameView.setText(team != null ? team.teamName : "");

		// Treffpunkt anzeigen
		TextView meetingView = view.findViewById(R.id.meeting);
		meetingView.setText(String.format(getString(R.string.visit_game_success_meeting_placeholder), homeTeam, guestTeam));

		// Spieldatum anzeigen
		TextView gameView = view.findViewById(R.id.date);
		gameView.setText(date);

		// Reg-Id anzeigen
		TextView regIDView = view.findViewById(R.id.reg_id);
		regIDView.setText(String.valueOf(contactDataRegistration.id));

		// Daten des Besuchers anzeigen
		TextView nameTextView = view.findViewById(R.id.name);
		// Only seats[0] is shown next to the main visitor's name, matching the seat mapping used
		// for additional persons.
		nameTextView.setText(contactDataRegistration.seats.length > 0 ? String.format(getString(R.string.visit_game_success_contact_data_name_with_seat), contactDataRegistration.contactData.name, contactDataRegistration.seats[0]) : contactDataRegistration.contactData.name);
		TextView streetView = view.findViewById(R.id.street);
		streetView.setText(contactDataRegistration.contactData.street);
		TextView zipCityView = view.findViewById(R.id.zipCity);
		zipCityView.setText(contactDataRegistration.contactData.zip + " " + contactDataRegistration.contactData.city);
		TextView phoneView = view.findViewById(R.id.phone);
		phoneView.setText(contactDataRegistration.contactData.phone);
		TextView emailView = view.findViewById(R.id.email);
		emailView.setText(contactDataRegistration.contactData.email);
		TextView ggView = view.findViewById(R.id.gg);
		// Only the exact string "1" counts as yes; null or any other value shows no.
		ggView.setText("1".equals(contactDataRegistration.contactData.gg) ? R.string.visit_game_contact_data_gg_yes : R.string.visit_game_contact_data_gg_no);

		// Ggf. die Liste der zusätzlichen Besucher anzeigen
		addAdditionalVisitors(view);
	}

	/**
	 * Fragt nach, ob eine zusätzliche Person aus der Registrierung entfernt werden soll
	 */
	public void OnClickRemovePerson(View view) {
		final View row = (View) view.getParent();
		if (row != null) {
			// Without a view the dialog is not shown, so the removal cannot start after the view
			// is gone.
			if (getView() == null) {
				return;
			}
			// Erst Mal nachfragen
			final CharSequence memberName = ((TextView) row.findViewById(R.id.contact_data_additional_row_name)).getText();
			HandballUtils.showMessageDialog(getActivity(), R.string.visit_game_delete_additional_person_title, String.format(getString(R.string.visit_game_delete_additional_person_message), memberName), R.string.dialog_yes, (dialogInterface, i) -> removeAdditionalPerson(row, dialogInterface, i), R.string.dialog_no, null, 0, null, true, null);
		}
	}

	/**
	 * Entfernt nachträglich eine zusätzliche Person
	 */
	private void removeAdditionalPerson(final View row, DialogInterface dialogInterface, int i) {
		// Die Position der Person steht im Tag der Zeile
		ContactData contactData = contactDataRegistration.contactData.clone();
		// The row tag is expected to hold the Integer index set when the row was added; it matches
		// the loop index i in addAdditionalVisitors.
		contactData.removePerson((Integer) row.getTag());
		// Jetzt als aktualisierte Vorregistrierung übertragen
		submitContactData("preregister", contactData);
	}

	/**
	 * Bestätigt eine Vorregistrierung als Besuch, ggf. nach Rückfrage
	 */
	public void OnClickConfirm() {
		// Prüfen, ob wir nur vorregistriert haben ODER sogar einen Besuch erfasst haben
		boolean preregister = contactDataRegistration.action.equals("preregister");
		// Nur relevant, wenn wir nicht bereits bestätigt haben
		if (!preregister || !newAction.equals("visit")) {
			return;
		}
		// Ohne zusätzliche Besucher direkt bestätigen
		if (contactDataRegistration.contactData.additionalPersons.size() == 0) {
			confirmVisit();
			return;
		}
		// Den Besucher und die zusätzlichen Besucher bestätigen
		String visitor = contactDataRegistration.contactData.name;
		for (int i = 0; i < contactDataRegistration.contactData.additionalPersons.size(); i++) {
			visitor += "\n" + contactDataRegistration.contactData.additionalPersons.get(i).name;
		}
		// Nachfragen, ob alles richtig ist
		HandballUtils.showMessageDialog(getActivity(), R.string.visit_game_success_confirm_title, String.format(getString(R.string.visit_game_success_confirm_message), visitor), R.string.dialog_yes, (dialogInterface, i) -> onConfirmVisitConfirmed(dialogInterface), R.string.dialog_no, null, 0, null, true, null);
	}

	/**
	 * Zeigt die Sitzplatzinformationen an
	 */
	public void OnClickShowSeats() {
		// Info zusammenstellen, nur sinnvoll Anzeigen, wenn es Sitzplätze gibt
		String message = getString(R.string.visit_game_success_seats_message);
		// Without seats the dialog shows only the generic seats message.
		if (contactDataRegistration.seats.length > 0) {
			StringBuilder personsString = new StringBuilder();
			personsString.append(String.format(getString(R.string.visit_game_success_seats_message_person), contactDataRegistration.contactData.name, contactDataRegistration.seats[0]));
			for (int i = 0; i < contactDataRegistration.contactData.additionalPersons.size(); i++) {
				// Seat index i + 1 belongs to additional person i because seats[0] is the main
				// visitor's seat; when fewer seats than persons exist, the person falls back to
				// seats[0]. With three seats and four additional persons, the fourth additional
				// person shows seats[0].
				String seat = contactDataRegistration.seats.length > i + 1 ? contactDataRegistration.seats[i + 1] : contactDataRegistration.seats[0];
				personsString
						.append("\n")
						.append(String.format(getString(R.string.visit_game_success_seats_message_person), contactDataRegistration.contactData.additionalPersons.get(i).name, seat));
			}
			message = String.format(getString(R.string.visit_game_success_seats_message_persons), personsString.toString());
		}
		HandballUtils.showMessageDialog(getActivity(), R.string.visit_game_success_seats_title, message, R.string.dialog_ok, null, 0, null, 0, null, true, null);
	}

	/**
	 * Bestätigt den Besuch nach Rückfrage
	 */
	private void onConfirmVisitConfirmed(DialogInterface dialogInterface) {
		confirmVisit();
	}

	/**
	 * Überträgt die Bestätigung des Besuchs im Hintergrund
	 */
	private void confirmVisit() {
		// Only one request may run at a time; a second tap while a task is pending is dropped
		// silently and the progress dialog is not shown again.
		if (transactionTask != null) {
			return;
		}
		// Vorgang im Hintergundthread starten
		HandballUtils.showLoadingScreen(getActivity(), SettingsManager.getInstance().loadingSponsors, false);
		transactionTask = new VisitRequestTask(this, contactDataRegistration.contactData, newAction, blockID, token, contactDataRegistration.id);
		transactionTask.execute(groupID, leagueID, gameID);
	}

	/**
	 * Zeigt die Liste der zusätzlichen Besucher an
	 *
	 * @param view die View
	 */
	private void addAdditionalVisitors(View view) {
		// Tabelle vorbereiten
		ViewGroup table = view.findViewById(R.id.contact_data_additional_table);
		// The first two children of the table are kept and everything after them is dropped, so
		// repeated populate calls after an update do not stack duplicate person rows; the
		// no-persons row and header row must stay among those first two children.
		table.removeViews(2, table.getChildCount() - 2);
		// Wenn keine zusätzlichen Besucher vorhanden sind, darauf hinweisen
		if (contactDataRegistration.contactData.additionalPersons.size() == 0) {
			View noPersonsRow = table.findViewById(R.id.contact_data_additional_no_persons_row);
			noPersonsRow.setVisibility(View.VISIBLE);
			View headerRow = table.findViewById(R.id.contact_data_additional_header_row);
			headerRow.setVisibility(View.GONE);
		} else {
			View noPersonsRow = table.findViewById(R.id.contact_data_additional_no_persons_row);
			noPersonsRow.setVisibility(View.GONE);
			View headerRow = table.findViewById(R.id.contact_data_additional_header_row);
			headerRow.setVisibility(View.VISIBLE);
			// Die Besucher zur Anzeige bringen
			for (int i = 0; i < contactDataRegistration.contactData.additionalPersons.size(); i++) {
				String seat = null;
				// Same seat mapping as the seats dialog: seats[0] is the main visitor, seats[i +
				// 1] is additional person i, with seats[0] as the fallback and no seat text when
				// the array is empty.
				if (contactDataRegistration.seats.length > i + 1) {
					seat = contactDataRegistration.seats[i + 1];
				} else if (contactDataRegistration.seats.length > 0) {
					seat = contactDataRegistration.seats[0];
				}
				String name = seat != null ? String.format(getString(R.string.visit_game_success_contact_data_name_with_seat), contactDataRegistration.contactData.additionalPersons.get(i).name, seat) : contactDataRegistration.contactData.additionalPersons.get(i).name;
				ContactDataRowUtils.addAdditionalPersonRow(this, view, name, contactDataRegistration.contactData.additionalPersons.get(i).gg, i, contactDataRegistration.action.equals("preregister"));
			}
		}
	}

	/**
	 * Speichert Vorgang ab und zeigt diesen als Übersicht an
	 */
	@Override
	public void onRequestSucceeded(final ContactData contactDataForm, final String newAction, final int registrationId, final String[] seats, final Integer expiresRegistrationIn) {
		// Transaktion beenden
		transactionTask = null;
		// Da die Anfrage abgeschlossen ist müssen wir nun auch hier den Status des Dialogs prüfen, wenn er angezeigt wird
		HandballUtils.hideLoadingScreen(getActivity(), () -> {
			switch (newAction) {
				case "preregister_delete":
					// Gespeicherte Registrierung verwerfen und Ansicht schließen
					HandballUtils.deleteContactDataForGame(leagueID, gameID);
					// The activity may be gone by the time the background request ends, so each
					// use of it is checked.
					if (getActivity() != null) {
						getActivity().finish();
					}
					break;
				case "visit":
					// Jetzt die Daten des Abschlusses setzen
					contactDataRegistration = new ContactRequest(contactDataForm, newAction, registrationId, seats, expiresRegistrationIn);
					HandballUtils.saveContactDataForGame(leagueID, gameID, contactDataRegistration);
					// Ansicht neu laden
					if (getView() != null) {
						populate(getView());
					}
					// Only the visit case updates the menu and the title, because only there the
					// action changes from pre-registration to visit.
					setMenu();
					// Nach der Bestätigung den Titel neu setzen
					if (getActivity() != null) {
						getActivity().setTitle(R.string.visit_game_title);
					}
					break;
				case "preregister":
					// Jetzt die Daten des Abschlusses setzen
					contactDataRegistration = new ContactRequest(contactDataForm, newAction, registrationId, seats, expiresRegistrationIn);
					HandballUtils.saveContactDataForGame(leagueID, gameID, contactDataRegistration);
					// Ansicht neu laden
					if (getView() != null) {
						populate(getView());
					}
					break;
				default:
					break;
			}
		});
	}

	/**
	 * Wenn die Registrierung fehlgeschlagen ist wird dies angezeigt
	 */
	@Override
	public void onRequestFailed(String action, String errorMessage) {
		// Transaktion beenden
		transactionTask = null;
		// Da die Anfrage abgeschlossen ist müssen wir nun auch hier den Status des Dialogs prüfen, wenn er angezeigt wird
		HandballUtils.hideLoadingScreen(getActivity(), () -> {
			// The switch uses the action the task reports, not the action this fragment was opened
			// with.
			switch (action) {
				case "preregister":
					// Bei einer fehlgeschlagenen Änderung die bisherigen Daten wieder anzeigen
					if (getView() != null) {
						populate(getView());
					}
					// An empty error message falls back to a fixed text; otherwise the server text
					// is placed into the formatted message.
					HandballUtils.showMessageDialog(getActivity(), R.string.visit_game_success_update_failed_title, TextUtils.isEmpty(errorMessage) ? getString(R.string.visit_game_success_update_failed_message) : String.format(getString(R.string.visit_game_success_update_failed_message_text), errorMessage), R.string.dialog_ok, null, 0, null, 0, null, true, null);
					break;
				case "visit":
					HandballUtils.showMessageDialog(getActivity(), R.string.visit_game_success_confirm_failed_title, TextUtils.isEmpty(errorMessage) ? getString(R.string.visit_game_success_confirm_failed_message) : String.format(getString(R.string.visit_game_success_confirm_failed_message_text), errorMessage), R.string.dialog_ok, null, 0, null, 0, null, true, null);
					break;
				case "preregister_delete":
					HandballUtils.showMessageDialog(getActivity(), R.string.visit_game_success_delete_failed_title, TextUtils.isEmpty(errorMessage) ? getString(R.string.visit_game_success_delete_failed_message) : String.format(getString(R.string.visit_game_success_delete_failed_message_text), errorMessage), R.string.dialog_ok, null, 0, null, 0, null, true, null);
					break;
				default:
					break;
			}
		});
	}

	/**
	 * Weist darauf hin, dass eine Person bereits angemeldet ist, und kehrt zum Kontaktdatenformular zurück
	 */
	@Override
	public void onDuplicateRegistration(final ContactData contactDataForm, final int errorPerson) {
		// Transaktion beenden
		transactionTask = null;
		// Da die Anfrage abgeschlossen ist müssen wir nun auch hier den Status des Dialogs prüfen, wenn er angezeigt wird
		HandballUtils.hideLoadingScreen(getActivity(), () -> {
			// Name der bereits angemeldeten Person
			final String added_person_name = errorPerson <= contactDataForm.additionalPersons.size() ? (errorPerson == 0 ? contactDataForm.name : contactDataForm.additionalPersons.get(errorPerson - 1).name) : "";
			// Aufmerksam machen, dass er sich schon angemeldet hat (und es dennoch nicht übernommen wird)
			HandballUtils.showMessageDialog(getActivity(), R.string.visit_game_success_confirm_duplicate_title, String.format(getString(R.string.visit_game_success_confirm_duplicate_message), added_person_name), R.string.dialog_ok, null, 0, null, 0, null, true, null);
			// Gespeicherte Registrierung verwerfen und zum Kontaktdatenformular zurückkehren
			if (getActivity() != null) {
				// The stored registration is dropped before returning to the form, so reopening
				// the game does not show the rejected registration again.
				HandballUtils.deleteContactDataForGame(leagueID, gameID);
				((VisitGameActivity) getActivity()).showContactDataForm(getActivity().getIntent(), null, contactDataForm);
			}
		});
	}

	/**
	 * Weist darauf hin, dass die Vorregistrierung abgelaufen ist, und kehrt zum Kontaktdatenformular zurück
	 */
	@Override
	public void onLimitReached(final ContactData contactDataForm, final int freeSeats, final Integer expiration) {
		// Transaktion beenden
		transactionTask = null;
		// Da die Anfrage abgeschlossen ist müssen wir nun auch hier den Status des Dialogs prüfen, wenn er angezeigt wird
		HandballUtils.hideLoadingScreen(getActivity(), () -> {
			// Mitteilung je nach Vorgang anpassen
			String message = freeSeats > 1 ? String.format(getString(R.string.visit_game_success_confirm_expired_message_n), freeSeats) : freeSeats == 1 ? getString(R.string.visit_game_success_confirm_expired_message_1) : getString(R.string.visit_game_success_confirm_expired_message_0);
			// Aufmerksam machen, dass die Vorregistrierung nicht mehr gültig ist
			HandballUtils.showMessageDialog(getActivity(), R.string.visit_game_success_confirm_expired_title, message, R.string.dialog_ok, null, 0, null, 0, null, true, null);
			// Gespeicherte Registrierung verwerfen und zum Kontaktdatenformular zurückkehren
			if (getActivity() != null) {
				HandballUtils.deleteContactDataForGame(leagueID, gameID);
				((VisitGameActivity) getActivity()).showContactDataForm(getActivity().getIntent(), null, contactDataForm);
			}
		});
	}

	/**
	 * Behandelt QR-Code-Anzeige und Löschung einer Vorregistrierung
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// Items other than delete fall through to the base class; the QR code is only shown for
		// pre-registrations with an attached activity.
		if (itemId != R.id.action_delete) {
			if (itemId == R.id.action_qrcode) {
				// Nur bei Pre-Registrierung anzeigen
				if (!contactDataRegistration.action.equals("preregister")) {
					return false;
				}
				if (getActivity() == null) {
					return false;
				}
				// QR-Code anzeigen zur Bestätigung
				((VisitGameActivity) getActivity()).showQrCode();
			}
			return super.onOptionsItemSelected(menuItem);
		}
		// Nur bei Pre-Registrierung löschen
		if (!contactDataRegistration.action.equals("preregister")) {
			return false;
		}
		// Wenn die Aktion noch nicht abgeschlossen ist, dann natürlich nicht löschen
		if (transactionTask != null) {
			return false;
		}
		// Nachfragen, ob die Registrierung gelöscht werden soll
		HandballUtils.showDialog(getActivity(), R.string.visit_game_success_delete_title, R.string.visit_game_success_delete_message, R.string.dialog_yes, (DialogInterface dialogInterface, int i) -> onDeleteConfirmed(dialogInterface), R.string.dialog_no, null, 0, null, true, null);
		return true;
	}

	/**
	 * Führt die Löschung einer bestehenden Pre-Registrierung durch
	 */
	private void onDeleteConfirmed(DialogInterface dialogInterface) {
		// Registrierung mit Lösch-Aktion an den Server übertragen
		submitContactData("preregister_delete", contactDataRegistration.contactData);
	}

	/**
	 * Startet die Registrierung im Hintergrund
	 */
	private void submitContactData(String action, ContactData contactDataForm) {
		// Same single-request rule as confirmVisit; both share transactionTask, so a removal,
		// deletion or confirmation blocks the others until a listener callback clears the field.
		if (transactionTask != null) {
			return;
		}
		// Vorgang im Hintergundthread starten
		HandballUtils.showLoadingScreen(getActivity(), SettingsManager.getInstance().loadingSponsors, false);
		transactionTask = new VisitRequestTask(this, contactDataForm, action, blockID, token, contactDataRegistration.id);
		transactionTask.execute(groupID, leagueID, gameID);
	}
}
