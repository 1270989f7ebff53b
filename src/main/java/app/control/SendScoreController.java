/*
 * Walks the user through reporting a game's score. The constructor opens a score dialog filled
 * with the game's current scores. On confirmation the scores are stored, and the saved login is
 * used, or a login dialog is opened if it is empty. sendScore shows a sponsor loading screen and
 * runs a ScoreSendTask with this controller as callback. Each callback first hides the loading
 * screen, then shows a success toast and tells the activity, or offers a retry, reopens the login
 * dialog, or reports the score as already sent. The scores and credentials kept in fields are what
 * every retry sends again.
 */
package app.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.dialog.LoginDialog;
import app.dialog.ScoreDialog;

import app.league.loader.ScoreCallback;
import app.league.loader.ScoreSendTask;
import app.league.model.Game;

import app.util.HandballUtils;
import app.util.Logger;

public class SendScoreController
    implements ScoreDialog.ScoreListener, LoginDialog.LoginListener, ScoreCallback {

    private Activity activity;
    private FragmentManager fragmentManager;
    private Game game;

    /**
     * The last confirmed scores; sendScore sends them and onScoreSaved passes them on, so a retry
     * repeats the same values.
     */
    private int homeScore, guestScore, halfTimeHomeScore, halfTimeGuestScore;
    /**
     * Taken from preferences or the login dialog; empty strings when nothing is saved.
     */
    private String username, password;

    public SendScoreController(Activity activity, FragmentManager fragmentManager, Game game) {

        // Checked up front because onScoreSaved later casts the activity to SendScoreCallback.
        if (!(activity instanceof SendScoreCallback))
            throw new IllegalStateException("Activity must implement SendScoreControllerCallback");

        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.game = game;

        // The score dialog is opened right away from the constructor.
        initScore();
    }

    private void initScore() {

        // A null game only shows a toast; no dialog opens, so sendScore, which reads game, is
        // never reached.
        if (game == null) {
            Toast.makeText(activity, R.string.info_app_problem, Toast.LENGTH_LONG).show();
            return;
        }

        ScoreDialog dialog = new ScoreDialog();
        dialog.setListener(this);
        dialog.setHeader(game.homeTeam.name + " vs " + game.guestTeam.name);
        // Arguments go half-time first, then final, the same order onScoreConfirmed receives them
        // in.
        dialog.setInitialScores(game.halfTimeScore.pointsFor, game.halfTimeScore.pointsAgainst,
                   game.score.pointsFor, game.score.pointsAgainst);

        HandballUtils.showFragmentIfActive(activity, fragmentManager, dialog);
    }

    @Override
    public void onScoreConfirmed(DialogFragment dialog, int halfTimeHomeScore, int halfTimeGuestScore, int homeScore, int guestScore) {

        this.homeScore = homeScore;
        this.guestScore = guestScore;
        this.halfTimeHomeScore = halfTimeHomeScore;
        this.halfTimeGuestScore = halfTimeGuestScore;

        username = Prefs.getString(
                Application.getAppContext().getString(R.string.pref_key_resultservice_login_username), "");
        password = Prefs.getString(
                Application.getAppContext().getString(R.string.pref_key_resultservice_login_password), "");

        // If either saved value is empty the login dialog asks for both, and confirming it sends
        // the score.
        if (username.equals("") || password.equals(""))
            showLoginDialog();
        else
            sendScore();
    }

    @Override
    public void onLoginConfirmed(DialogFragment dialog, String username, String password, boolean remember) {

        this.username = username;
        this.password = password;

        // The username is always saved, so showLoginDialog can prefill it next time.
        Prefs.putString(Application.getAppContext().getString(R.string.pref_key_resultservice_login_username),
                          username);

        // Without remember the saved password is removed, so the next confirmation finds it empty
        // and asks again.
        if (remember) {
            Prefs.putString(
                    Application.getAppContext().getString(R.string.pref_key_resultservice_login_password),
                    password);
        } else {
            Prefs.removeKey(
                    Application.getAppContext().getString(R.string.pref_key_resultservice_login_password));
        }

        sendScore();
    }

    @Override
    public void onSuccess() {
        Logger.log(this, "onScoreSuccessfullySent", "Successfully saved");
        // The success toast and the activity callback only run through hideLoadingScreen's
        // callback.
        HandballUtils.hideLoadingScreen(activity, this::onScoreSaved);
    }

    @Override
    public void onError(int statusCode, String statusMessage) {
        Logger.log(this, "onScoreRequestFailed",
                 "Request error (code " + statusCode + ", message: " + statusMessage + ")");
        HandballUtils.hideLoadingScreen(activity, () -> showNoInternetDialog(statusMessage, statusCode));
    }

    private void showNoInternetDialog(String statusMessage, int statusCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The message appends the status text and code, e.g. "Not Found" with 404 gives "<text>
        // Not Found (404)".
        builder.setMessage(
                Application.getAppContext().getString(R.string.dialog_nointernet) + " " + statusMessage + " "
                        + "(" + statusCode + ")")
                .setTitle(R.string.dialog_send_error).setCancelable(true)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_retry,
                                   (dialog, which) -> onRetryClicked(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Retry sends the stored scores and credentials again without asking the user.
     */
    private void onRetryClicked(DialogInterface dialog, int which)
    {
        sendScore();
    }

    @Override
    public void onUnauthorized() {
        Logger.log(this, "onScoreWrongCredentials", "Wrong username or password");
        // After the toast the login dialog reopens; confirming it stores the new credentials and
        // sends again.
        HandballUtils.hideLoadingScreen(activity, this::showWrongCredentialsToast);
    }

    @Override
    public void onUnprocessable() {
        Logger.log(this, "onScoreAlreadySent", "Score already sent");
        HandballUtils.hideLoadingScreen(activity, this::showAlreadySentDialog);
    }

    /**
     * Not cancelable, so only the OK button closes it; no further send follows.
     */
    private void showAlreadySentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(R.string.dialog_score_already_sent).setTitle(R.string.dialog_send_error)
                .setCancelable(false).setPositiveButton(R.string.dialog_ok, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showWrongCredentialsToast() {
        Toast toast = Toast.makeText(activity,
                Application.getAppContext().getString(R.string.dialog_wrong_credentials), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        showLoginDialog();
    }

    /**
     * Scores go to the activity in half-time-first order, matching the interface.
     */
    private void onScoreSaved() {
        Toast.makeText(activity, Application.getAppContext().getString(R.string.dialog_add_score_success),
                Toast.LENGTH_LONG).show();
        ((SendScoreCallback) activity)
                .onScoreAdded(halfTimeHomeScore, halfTimeGuestScore, homeScore, guestScore);
    }

    private void sendScore() {

        // Uses game.group, so game must be non-null; initScore only opens the dialog that leads
        // here when it is.
        HandballUtils.showSponsorLoading(activity, game.group.teamLoadingSponsors, false,
                                         game.group.sport);

        // Arguments are positional: the formatted add-score URL, the post URL, league id, game id,
        // username, password, then the four scores as strings in half-time-first order.
        ScoreSendTask task = new ScoreSendTask(this);
        //noinspection unchecked
        task.execute(String.format(Application.getAppContext().getString(R.string.addscore_url),
                "cronenbergertg"), Application.getAppContext()
                .getString(R.string.addscore_url_post), game.league.leagueID, game.gameID, username,
                password, "" + halfTimeHomeScore, "" + halfTimeGuestScore, "" + homeScore,
                "" + guestScore);
    }

    /**
     * Prefilled with the saved username, which onLoginConfirmed always stores.
     */
    private void showLoginDialog() {
        LoginDialog dialog = new LoginDialog();
        dialog.setListener(this);
        dialog.setHeader(Application.getAppContext().getString(R.string.pref_dialog_resultservice_login_header));
        dialog.setUsername(Prefs.getString(
                Application.getAppContext().getString(R.string.pref_key_resultservice_login_username), ""));

        HandballUtils.showFragmentIfActive(activity, fragmentManager, dialog);
    }

    /**
     * The activity must implement this or the constructor throws IllegalStateException.
     */
    public interface SendScoreCallback {
        void onScoreAdded(int homeHalftimeScore, int guestHalftimeScore, int homeFinalScore,
                          int guestFinalScore);
    }
}
