/*
 * Static helpers for a sports-league app. They build dialogs and formatted text, and fill game and
 * player models from JSON records with short keys. They run a loading screen that shows rotating
 * sponsors and times how long each stays visible, and they keep device calendar events in step
 * with games through CalendarContract. Sponsor timing state lives in AppState statics: a non-zero
 * sponsorShownTime means a timer is running, and hideLoadingScreen delays closing until the
 * sponsor's minimum visibility has passed. Calendar tracking is a JSON map stored in Prefs, keyed
 * league ID → game ID → {hash, date, id}; each calendar method loads it, edits it and writes it
 * back.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import app.control.AppState;
import app.control.DataManager;
import app.control.DateParser;
import app.control.FileUtils;
import app.control.Prefs;
import app.control.SettingsManager;

import app.league.loader.IndexCallback;

import app.league.model.Address;
import app.league.model.ContactData;
import app.league.model.ContactRequest;
import app.league.model.Game;
import app.league.model.GameDetail;
import app.league.model.Group;
import app.league.model.GlobalSport;
import app.league.model.MatchResult;
import app.league.model.Official;
import app.league.model.Setting;
import app.league.model.Sponsor;
import app.league.model.SponsorRotation;
import app.league.model.Sport;
import app.league.model.Squad;
import app.league.model.StringPair;
import app.league.model.Team;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields and every method is static, so lasting state is kept only in AppState
 * statics, in Prefs and in the calendar provider, never in this class.
 */
@SuppressWarnings({"WeakerAccess,SameParameterValue,unused", "deprecation"})
public class HandballUtils {

    // Handball gets its own judges label and every other sport gets the generic one. The string
    // comes from the Application singleton, so no Context is needed, but the application must
    // already be created.
    public static String getJudgesLabel(Sport sport) {
        switch (sport) {
            case SPORT_HANDBALL:
                return (Application.getInstance().getString(R.string.detail_judges_znsk));
            default:
                return (Application.getInstance().getString(R.string.detail_judges));
        }
    }

    // Does nothing when the activity is null or finishing, so no dialog window is attached to an
    // activity that is going away. The message comes from a resource ID and is resolved in
    // createDialog.
    public static void showDialog(Activity activity, int titleResId, int messageResId, int okResId, DialogInterface.OnClickListener okClickListener, int detailsResId, DialogInterface.OnClickListener detailsClickListener, int sendResID, DialogInterface.OnClickListener sendClickListener, boolean cancellable, DialogInterface.OnCancelListener cancelListener) {
        if (activity == null)
            return;
        if (activity.isFinishing())
            return;
        Dialog dialog = createDialog(activity, titleResId, messageResId, okResId, okClickListener, detailsResId, detailsClickListener, sendResID, sendClickListener, cancellable, cancelListener);
        dialog.show();
    }

    // Same guard as showDialog, but takes a ready message string and goes straight to buildDialog.
    static public void showMessageDialog(Activity activity, int titleResId, String message, int okResId, DialogInterface.OnClickListener okClickListener, int detailsResId, DialogInterface.OnClickListener detailsClickListener, int sendResID, DialogInterface.OnClickListener sendClickListener, boolean cancellable, DialogInterface.OnCancelListener cancelListener) {
        if (activity == null)
            return;
        if (activity.isFinishing())
            return;
        Dialog dialog = buildDialog(activity, titleResId, message, okResId, okClickListener, detailsResId, detailsClickListener, sendResID, sendClickListener, cancellable, cancelListener);
        dialog.show();
    }

    // Resolves the message resource and builds the dialog without showing it, so the caller
    // chooses when and whether to show it.
    public static Dialog createDialog(Context context, int titleResId, int messageResId, int okResId, DialogInterface.OnClickListener okClickListener, int detailsResId, DialogInterface.OnClickListener detailsClickListener, int sendResID, DialogInterface.OnClickListener sendClickListener, boolean cancellable, DialogInterface.OnCancelListener cancelListener) {
        return (buildDialog(context, titleResId, context.getString(messageResId), okResId, okClickListener, detailsResId, detailsClickListener, sendResID, sendClickListener, cancellable, cancelListener));
    }

    // The three optional buttons map to the dialog slots: ok is positive, details is negative and
    // send is neutral. Any resource ID of 0 or less leaves that slot empty. For example,
    // okResId=R.string.dialog_ok with the other two IDs at 0 gives a one-button dialog.
    public static Dialog buildDialog(Context context, int titleResId, String message, int okResId, DialogInterface.OnClickListener okClickListener, int detailsResId, DialogInterface.OnClickListener detailsClickListener, int sendResID, DialogInterface.OnClickListener sendClickListener, boolean cancellable, DialogInterface.OnCancelListener cancelListener) {
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResId).setMessage(message);
        // A button's listener may be null; the dialog still dismisses on the click.
        if (okResId > 0)
            builder.setPositiveButton(okResId, okClickListener);
        if (detailsResId > 0)
            builder.setNegativeButton(detailsResId, detailsClickListener);
        if (sendResID > 0)
            builder.setNeutralButton(sendResID, sendClickListener);
        builder.setCancelable(cancellable);
        Dialog dialog = builder.create();
        // The cancel listener is set on the created dialog rather than on the builder; it fires
        // only when cancellable lets back or outside taps cancel.
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    // Click target for sponsor images; the click itself is left to Sponsor.open.
    private static void onSponsorClick(Sponsor sponsor, Context context, View view) {
        sponsor.open(context);
    }

    // Null or empty input gives "" rather than null. Only the first character changes, so "samsung
    // galaxy" becomes "Samsung galaxy", and a string that already starts upper-case comes back
    // unchanged.
    public static String capitalize(String string) {
        if (string == null || string.length() == 0) {
            return "";
        }
        char first = string.charAt(0);
        if (Character.isUpperCase(first)) {
            return string;
        } else {
            return Character.toUpperCase(first) + string.substring(1);
        }
    }

    // Null-safe toString: null stays null instead of becoming the text "null".
    public static String objectToString(Object object) {
        if (object == null)
            return null;
        return (object.toString());
    }

    // Builds one "label value" pair per line. Besides being shown to users, the text is the
    // calendar event description, and updateCalendarEntry compares its hashCode with the stored
    // hash. Any change to the wording or order here therefore makes every tracked event look
    // changed and be rewritten on the next update.
    static public String buildGameDescription(Context context, Game game) {
        String message = context.getString(R.string.detail_league) + " " + game.leagueName;
        message += "\n" + context.getString(R.string.detail_date) + " " + game.formatDateTime("  ");
        // Match day 0 or less means none is known, so the line is left out.
        if (game.matchDay > 0)
            message += "\n" + context.getString(R.string.detail_matchDay) + " " + game.matchDay;
        message += "\n" + context.getString(R.string.detail_gameNo) + " " + game.gameNo;
        message += "\n" + context.getString(R.string.detail_homeTeam) + " " + game.homeTeam.name;
        message += "\n" + context.getString(R.string.detail_guestTeam) + " " + game.guestTeam.name;
        // The final score line appears only when a score exists and is not 0:0, so a game not yet
        // played shows no score.
        if (game.score != null) {
            if (!game.score.isZero()) {
                message += "\n" + context.getString(R.string.detail_score) + " " + game.score.toString();
            }
        }
        // Venue, judges and referee are listed only while scores (filled from cH/cG in parseGame)
        // is zero. This test is separate from the final score test above it.
        if (game.scores.isZero()) {
            if (game.address != null)
                message += "\n" + getAddressLabel(game.group.sport) + " " + game.address.toString();
            if (!TextUtils.isEmpty(game.judges))
                message += "\n" + getJudgesLabel(game.group.sport) + " " + game.judges;
            if (!TextUtils.isEmpty(game.referee))
                message += "\n" + context.getString(R.string.detail_referee) + " " + game.referee;
        }
        if (!TextUtils.isEmpty(game.info)) {
            message += "\n" + context.getString(R.string.detail_info) + " " + game.info;
        }
        return (message);
    }

    // Returns true when the sponsor image is on screen. With a null sponsor, the view is cleared
    // and hidden. An unreadable image gives false: the view shows the built-in placeholder when
    // showDefault is set, otherwise it is hidden. Callers such as loadSponsorIntoView use a false
    // result to reset the rotation.
    public static boolean loadSponsorImage(Context context, View view, int viewId, Sponsor sponsor, boolean showDefault) {
        final ImageView imageView = (ImageView) view.findViewById(viewId);
        if (sponsor == null) {
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
            return (false);
        } else {
            Bitmap bitmap;
            try {
                // readPngImage returning null is how an image that cannot be read is told apart
                // from a successful load.
                bitmap = FileUtils.readPngImage(sponsor.image);
                if (bitmap == null) {
                    if (showDefault) {
                        imageView.setImageResource(R.drawable.initial_setup);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setImageBitmap(null);
                        imageView.setVisibility(View.GONE);
                    }
                    return false;
                }
                imageView.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                try {
                    System.gc();
                    imageView.setImageBitmap(FileUtils.readPngImage(sponsor.image));
                } catch (OutOfMemoryError e2) {
                    imageView.setImageBitmap(null);
                }
            }
            // The click listener is set only when the sponsor has a website. Otherwise it is
            // cleared, so a reused view does not keep the click handler of a sponsor shown
            // earlier.
            if (!TextUtils.isEmpty(sponsor.website)) {
                imageView.setOnClickListener(v -> onSponsorClick(sponsor, context, v));
            } else {
                imageView.setOnClickListener(null);
            }
        }
        // Reached on every non-null sponsor path except the unreadable-image early return,
        // including the out-of-memory fallback.
        imageView.setVisibility(View.VISIBLE);
        return (true);
    }

    // Shows an already built dialog only while the activity is alive; a null or finishing activity
    // makes it a no-op.
    public static void showDialogIfActive(Activity activity, Dialog dialog) {
        if (activity == null)
            return;
        if (activity.isFinishing())
            return;
        dialog.show();
    }

    // Passes showZeroZero as true, so a "0:0" text is shown as it is.
    public static void setTextViewOrNa(Activity activity, int resourceId, String text) {
        setTextViewOrNaById(activity, resourceId, text, true);

    }

    // The view is looked up in the activity's current layout; the ID must name a TextView there.
    public static void setTextViewOrNaById(Activity activity, int resourceId, String text, boolean showZeroZero) {
        TextView textView = (TextView) activity.findViewById(resourceId);
        setTextOrNa(textView, text, showZeroZero);
    }


    // Null, empty, or "0:0" while showZeroZero is false are all shown as "n/a". For example, "0:0"
    // with showZeroZero=false shows "n/a", while "1:0" is always shown unchanged.
    public static void setTextOrNa(TextView textView, String text, boolean showZeroZero) {
        if (text == null || text.equals("") || (text.equals("0:0") && !showZeroZero))
            text = "n/a";
        textView.setText(text);
    }

    // Three sports played on a field get the field label; every other sport, including ones added
    // to the enum later, falls to the default address label.
    static public String getAddressLabel(Sport sport) {
        switch (sport) {
            default:
                return (Application.getInstance().getString(R.string.detail_address));
            case SPORT_HOCKEY:
            case SPORT_TENNIS:
            case SPORT_SOCCER:
                return (Application.getInstance().getString(R.string.detail_address_field));
        }

    }

    // Parses HTML and swaps each link span for a ClickableSpan that runs a Runnable instead of
    // opening the URL. When there are at least as many actions as links, link i runs action[i];
    // otherwise every link runs action[0]. So three links with one action all run that action.
    // HTML with a link needs at least one action.
    public static void setHtmlTextWithLinks(TextView textView, String html, Runnable... action) {
        Spanned result;
        result = Html.fromHtml(html);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(result);
        URLSpan[] spans = spannableStringBuilder.getSpans(0, result.length(), URLSpan.class);
        for (int i = 0; i < spans.length; i++) {
            Runnable runnable = i < spans.length && action.length >= spans.length ? action[i] : action[0];
            HandballUtils.replaceUrlSpan(spannableStringBuilder, spans[i], runnable);
        }
        textView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView does not pass taps to the clickable spans, so
        // the actions would never run.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Copies the link's start, end and flags, then places the new span before removing the old
    // one, so the clickable range and its behaviour stay exactly where the link was.
    public static void replaceUrlSpan(SpannableStringBuilder ssb, URLSpan urlSpan, final Runnable action) {
        int start = ssb.getSpanStart(urlSpan);
        int end = ssb.getSpanEnd(urlSpan);
        int flags = ssb.getSpanFlags(urlSpan);
        ClickableSpan customSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }
        };
        ssb.setSpan(customSpan, start, end, flags);
        ssb.removeSpan(urlSpan);
    }

    // Returns a new array one element longer, and the input array is not changed. For example,
    // ["a","b"] plus "c" gives ["a","b","c"]. The input must be non-null, because Arrays.asList
    // needs an array.
    public static String[] appendToArray(String[] strings, String string) {
        final List<String> stringList = new ArrayList<>(Arrays.asList(strings));
        stringList.add(string);
        return stringList.toArray(new String[stringList.size()]);
    }

    // Reads the app's own package info. A NameNotFoundException cannot be recovered from here, so
    // it becomes a RuntimeException instead of a sentinel value.
    public static int getVersionCode() {
        try {
            return Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getVersionName() {
        try {
            return Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // Avoids repeating the maker when the model string already starts with it. Manufacturer "acme"
    // with model "X1" gives "Acme X1", and model "acme X1" gives "Acme X1". startsWith is
    // case-sensitive, so "Acme X1" from maker "acme" would give "Acme Acme X1".
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static GlobalSport getSportType() {
        // The integer resource R.integer.sport is used as an index into GlobalSport.values(). The
        // resource and the enum order must agree, and an index past the end throws
        // ArrayIndexOutOfBoundsException.
        return (GlobalSport.values()[Application.getInstance().getResources().getInteger(R.integer.sport)]);
    }

    public static String getSportName() {
        // Uses the same sport index as getSportType, so global_sports must list its names in
        // GlobalSport order.
        String[] sportsArray = Application.getInstance().getResources().getStringArray(R.array.global_sports);
        return (sportsArray[Application.getInstance().getResources().getInteger(R.integer.sport)]);
    }

    public static String getSportWebsite() {
        // Same index rule: global_sports_websites must line up with GlobalSport.
        String[] sportsArray = Application.getInstance().getResources().getStringArray(R.array.global_sports_websites);
        return (sportsArray[Application.getInstance().getResources().getInteger(R.integer.sport)]);
    }

    // Removes at most one leading "^" and one trailing "$". "^Club$" becomes "Club" and "Club"
    // stays unchanged. Null input throws.
    public static String stripRegexAnchors(String string) {
        if (string.startsWith("^"))
            string = string.substring(1);
        if (string.endsWith("$"))
            string = string.substring(0, string.length() - 1);
        return (string);
    }

    // A league-specific club name wins; a null league or a league without one falls back to the
    // global own_club_name setting.
    public static String getClubName(Group.League league) {
        if (league != null && league.clubName != null)
            return (league.clubName);
        return (SettingsManager.getInstance().own_club_name);
    }

    // Same fallback for the display name. Here the group itself must be non-null.
    public static String getOwnClubNameDisplay(Group group) {
        if (group.clubNameDisplay != null)
            return (group.clubNameDisplay);
        return (SettingsManager.getInstance().own_club_name_display);
    }

    // Fills a Game from one JSON record with short keys. Keys read with getString or getInt are
    // required, and a missing one throws JSONException: g, tH, tG, sH, sG, hH, hG, cH, cG, a and
    // r. The others are optional. league must be non-null, because its externalID is read below.
    public static void parseGame(Group group, Group.League league, Game game, JSONObject json, Calendar t, SimpleDateFormat f, SimpleDateFormat fHuman, HashMap<String, Team> teamsHashMap, HashMap<String, Address> addressHashMap, String ignore, String groupRegEx, String clubName, String leagueName, boolean result) throws JSONException {
        game.gameNo = json.getString("g");
        if (json.has("id"))
            game.gameID = json.getString("id");
        // A given time t sets date and time through the two formats. Without t, a non-empty "o" is
        // parsed into originalDate as "date time", and date and time stay unset. A record with
        // neither keeps no date at all.
        if (t != null) {
            game.date = f.format(t.getTime());
            game.time = fHuman.format(t.getTime());
        } else if (json.has("o") && !TextUtils.isEmpty(json.getString("o"))) {
            Calendar originalDateTime = DateParser.parseDate(json.getString("o"));
            if (originalDateTime != null) {
                game.originalDate = f.format(originalDateTime.getTime()) + " " + fHuman.format(originalDateTime.getTime());
            }
        }
        // The team comes from the shared map. An unknown ID is replaced by Team("0","n/a"), so
        // later code can read homeTeam.name without null checks.
        game.homeTeam = teamsHashMap.get(json.getString("tH"));
        if (game.homeTeam != null) {
            if (HandballUtils.isHomeTeamMatch(json, teamsHashMap, groupRegEx, clubName)) {
                // When the group's team name equals the club display name, the label is just the
                // club name plus a space; otherwise it is team name, space, club name. For
                // teamName "Ladies" and display name "TV", that gives "Ladies TV". The Team object
                // in the map is changed in place, so every game that shares it sees the last label
                // written.
                game.homeTeam.favoriteName = (group.teamName.equals(HandballUtils.getOwnClubNameDisplay(group)) ? HandballUtils.getOwnClubNameDisplay(group) + " " : group.teamName + " " + HandballUtils.getOwnClubNameDisplay(group));
                game.isFavorite = true;
            } else {
                game.homeTeam.favoriteName = game.homeTeam.name;
            }
        } else {
            // The placeholder is not a map entry, so it never gets a favoriteName and cannot mark
            // the game as a favorite.
            game.homeTeam = new Team("0", "n/a");
        }
        game.guestTeam = teamsHashMap.get(json.getString("tG"));
        if (game.guestTeam != null) {
            if (HandballUtils.isGuestTeamMatch(json, teamsHashMap, groupRegEx, clubName)) {
                game.guestTeam.favoriteName = (group.teamName.equals(HandballUtils.getOwnClubNameDisplay(group)) ? HandballUtils.getOwnClubNameDisplay(group) + " " : group.teamName + " " + HandballUtils.getOwnClubNameDisplay(group));
                game.isFavorite = true;
            } else {
                game.guestTeam.favoriteName = game.guestTeam.name;
            }
        } else {
            game.guestTeam = new Team("0", "n/a");
        }
        game.group = group;
        game.league = league;
        // getInt also accepts numeric strings. Final and half-time scores are required, so a
        // record without them fails as a whole.
        game.score = new MatchResult(json.getInt("sH"), json.getInt("sG"));
        game.halfTimeScore = new MatchResult(json.getInt("hH"), json.getInt("hG"));
        if (json.has("h2H")) {
            // Extra period scores are optional. A present but empty h2H (any value, read with
            // getString) means no such period. When h2H has a value, h2G must exist too, or getInt
            // throws.
            if (!"".equals(json.getString("h2H"))) {
                game.halfTimeScore2 = new MatchResult(json.getInt("h2H"), json.getInt("h2G"));
            }
        }
        if (json.has("h3H")) {
            if (!"".equals(json.getString("h3H"))) {
                game.halfTimeScore3 = new MatchResult(json.getInt("h3H"), json.getInt("h3G"));
            }
        }
        if (json.has("h4H")) {
            if (!"".equals(json.getString("h4H"))) {
                game.halfTimeScore4 = new MatchResult(json.getInt("h4H"), json.getInt("h4G"));
            }
        }
        if (json.has("h5H")) {
            if (!"".equals(json.getString("h5H"))) {
                game.halfTimeScore5 = new MatchResult(json.getInt("h5H"), json.getInt("h5G"));
            }
        }
        // cH/cG go into scores, a separate result from score. buildGameDescription shows venue,
        // judges and referee only while this one is zero.
        game.scores = new MatchResult(json.getInt("cH"), json.getInt("cG"));
        game.isResult = result;
        game.address = addressHashMap.get(json.getString("a"));
        game.leagueName = leagueName;
        // For leagues whose first system-information entry is a certain code, the game's external
        // ID is derived: the league ID loses its last three characters and gains the game number,
        // so "ABC123" with game "45" gives "ABC45". Any other league takes "e" when present. The
        // derived form needs a league ID of at least three characters.
        if (league.externalID != null && league.systemInformation != null && "sis".equals(league.systemInformation[0])) {
            game.externalID = league.externalID.substring(0, league.externalID.length() - 3) + game.gameNo;
        } else if (json.has("e")) {
            game.externalID = json.getString("e");
        }
        // The marker "nna" in r is replaced by the caller's ignore text; any other value is kept
        // as the referee.
        game.referee = json.getString("r").equals("nna") ? ignore : json.getString("r");
        if (json.has("j"))
            game.judges = json.getString("j");
        if (json.has("m"))
            game.matchDay = json.getInt("m");
        if (json.has("i"))
            game.info = json.getString("i");
        if (json.has("s"))
            game.sponsor = json.getString("s");
        if (json.has("st"))
            game.stream = json.getString("st");
        if (json.has("tl"))
            game.ticketLink = json.getString("tl");
        // When ve is missing or JSON null, the group's visitor-registration level is used;
        // otherwise the record's own integer wins.
        game.visitorRegistrationEnabled = json.isNull("ve") ? (group.visitorRegistration.level) : json.getInt("ve");
    }

    // Fills a player or official from short keys. An Official also reads ph, mo, em and ed. Most
    // keys are required (getString throws when one is missing); tr, fg, fs, ig and is are
    // optional. Position and dominant-side codes are turned into localized text when a matching
    // string resource exists.
    public static void parsePlayer(Group group, Squad squad, GameDetail gameDetail, JSONObject json) throws JSONException {
        if (gameDetail instanceof Official) {
            Official official = (Official) gameDetail;
            official.phone = json.getString("ph");
            official.mobile = json.getString("mo");
            official.email = json.getString("em");
            official.education = json.getString("ed");
        }
        gameDetail.number = json.getString("nu");
        gameDetail.name = json.getString("na");
        gameDetail.gender = json.getString("g");
        // An empty gender takes the squad's gender unless that is "b". With g="" and squad gender
        // "f" the player becomes "f"; with squad "b" it stays "".
        if (TextUtils.isEmpty(gameDetail.gender) && squad != null && !TextUtils.isEmpty(squad.gender) && !squad.gender.equals("b")) {
            gameDetail.gender = squad.gender;
        }

        gameDetail.position = json.getString("p");
        if (!TextUtils.isEmpty(gameDetail.position)) {
            // getIdentifier returns 0 when no resource has that name. For position "gk" and gender
            // "f", player_position_gk_f is tried first, then player_position_gk; if neither
            // exists, the raw code "gk" stays.
            int resID = Application.getInstance().getResources().getIdentifier("player_position_" + gameDetail.position + "_" + gameDetail.gender, "string", Application.getInstance().getPackageName());
            if (resID <= 0)
                resID = Application.getInstance().getResources().getIdentifier("player_position_" + gameDetail.position, "string", Application.getInstance().getPackageName());
            if (resID > 0) {
                gameDetail.position = Application.getInstance().getString(resID);
            }
        }
        // i must be present, because get throws otherwise. Only a nested object with f and l sets
        // photoName; a string or any other type leaves it unset.
        if (json.get("i").getClass() == JSONObject.class) {
            JSONObject i = json.getJSONObject("i");
            gameDetail.photoName = (new StringPair(i.getString("f"), i.getString("l")));
        }

        gameDetail.nickname = json.getString("ni");
        gameDetail.birthDate = json.getString("b");
        gameDetail.birthplace = json.getString("bp");
        gameDetail.activeSince = json.getString("ms");
        gameDetail.dominantSide = json.getString("ha");
        // Without a group the sport cannot be chosen, so the raw side code is kept.
        if (group != null && !TextUtils.isEmpty(gameDetail.dominantSide)) {
            String sport;
            switch (group.sport) {
                case SPORT_SOCCER:
                    sport = "foot";
                    break;
                default:
                    sport = "hand";
            }
            // The handedness code is turned into a "player_foot_" string for soccer and a
            // "player_hand_" string otherwise. As with the position, a code without a resource is
            // kept as it is.
            int sideID = Application.getInstance().getResources().getIdentifier("player_" + sport + "_" + gameDetail.dominantSide, "string", Application.getInstance().getPackageName());
            if (sideID > 0)
                gameDetail.dominantSide = Application.getInstance().getString(sideID);
        }
        // An empty size or weight means 0. A non-empty value must be numeric, otherwise
        // NumberFormatException escapes the method. "1.85" gives 1.85f and "82" gives 82.
        gameDetail.height = TextUtils.isEmpty(json.getString("s")) ? 0 : Float.parseFloat(json.getString("s"));
        gameDetail.weight = TextUtils.isEmpty(json.getString("w")) ? 0 : Integer.parseInt(json.getString("w"));
        gameDetail.nationality = json.getString("n");
        gameDetail.moreInfo = json.getString("a");
        gameDetail.contractUntil = json.getString("c");
        gameDetail.maritalStatus = json.getString("r");
        gameDetail.achievements = json.getString("ga");
        // These statistics are optional: a missing or empty key gives 0, and a present value must
        // parse as a number.
        gameDetail.throwingRate = json.has("tr") && !TextUtils.isEmpty(json.getString("tr")) ? Float.parseFloat(json.getString("tr")) : 0;
        gameDetail.firstDivisionGames = json.has("fg") && !TextUtils.isEmpty(json.getString("fg")) ? Integer.parseInt(json.getString("fg")) : 0;
        gameDetail.firstDivisionGoals = json.has("fs") && !TextUtils.isEmpty(json.getString("fs")) ? Integer.parseInt(json.getString("fs")) : 0;
        gameDetail.internationalGames = json.has("ig") && !TextUtils.isEmpty(json.getString("ig")) ? Integer.parseInt(json.getString("ig")) : 0;
        gameDetail.internationalGoals = json.has("is") && !TextUtils.isEmpty(json.getString("is")) ? Integer.parseInt(json.getString("is")) : 0;
        gameDetail.hobbies = json.getString("h");
        gameDetail.previousClubs = json.getString("l");
        gameDetail.lifeMotto = json.getString("m");
        // go must be present but may be empty, which counts as 0 goals.
        gameDetail.goals = !TextUtils.isEmpty(json.getString("go")) ? Integer.parseInt(json.getString("go")) : 0;
        gameDetail.group = group;
    }

    // Decompresses a gzip stream as UTF-8 text, reading up to 10k chars at a time into a
    // StringWriter. Once the reader exists, closing it also closes the caller's stream. If the
    // gzip header is rejected, the constructor throws before the reader exists and the stream is
    // left to the caller.
    public static String readGzipString(InputStream in) throws IOException {
        InputStreamReader is = null;
        StringWriter sw = null;
        try {
            GZIPInputStream gis = new GZIPInputStream(new BufferedInputStream(in));
            is = new InputStreamReader(gis, "UTF-8");
            sw = new StringWriter();

            char[] chars = new char[1024 * 10]; // 10k buffer
            // InputStreamReader.read with a non-empty buffer returns at least 1 or -1 at the end,
            // so the loop ends only at the end of the stream.
            for (int len; (len = is.read(chars)) > 0; ) {
                sw.write(chars, 0, len);
            }

            return sw.toString();
        } finally {
            // Errors while closing are swallowed, so they cannot replace the returned text or the
            // exception already on its way out.
            try {
                if (sw != null)
                    sw.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {

            }
        }
    }

    // Builds a TLS socket factory whose server check is done by CertTrustManager over a keystore
    // loaded from a raw resource. Any failure while loading, including a wrong keystore password,
    // is rethrown as a RuntimeException, so callers get a factory or an unchecked exception.
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            // Get an instance of the Bouncy Castle KeyStore format
            final KeyStore trusted = KeyStore.getInstance("BKS");
            // Get the raw resource, which contains the keystore with
            // the trusted certificates

            final InputStream in = Application.getInstance().getResources().openRawResource(R.raw.certstore);
            try {
                // Initialize the keystore with the provided trusted certificates
                // Also provide the password of the keystore
                trusted.load(in, Application.getInstance().getString(R.string.certstore_password).toCharArray());
            } finally {
                // The resource stream is closed in finally even when load throws.
                in.close();
            }
            // Pass the keystore to the trust manager, which is responsible
            // for the verification of the server certificate.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the platform choose its default source.
            sslContext.init(null, new TrustManager[]{new CertTrustManager(trusted)}, null);
            return sslContext.getSocketFactory();
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Shows the loading screen only while no sponsor time is being recorded, then hides it again
    public static void flashLoadingScreen(Activity activity, SponsorRotation sponsorRotation, Sport sport) {
        if (AppState.sponsorShownTime != 0)
            return;
        // Shows the next sponsor, counts it and starts the timer. The hideLoadingScreen call right
        // after sees the running timer and keeps the screen up until the sponsor's minimum
        // visibility, less 250 ms, has passed.
        showSponsorLoading(activity, sponsorRotation, false, sport);
        hideLoadingScreen(activity, null);
    }

    // Always asks for a recorded showing. The sport is passed on so the loading footer can show
    // its image.
    public static void showSponsorLoading(Activity activity, SponsorRotation sponsorRotation, boolean showCancel, Sport sport) {
        showMarkerProgress(activity, sponsorRotation, true, showCancel, sport);
    }

    // Passes no sport, so setProgressFooter finds no image and hides the footer.
    public static void showLoadingScreen(Activity activity, SponsorRotation sponsorRotation, boolean showCancel) {
        HandballUtils.showMarkerProgress(activity, sponsorRotation, true, showCancel, null);
    }

    // The loading overlay is found by R.id.marker_progress in the activity's layout; a null
    // activity is ignored.
    public static void showMarkerProgress(Activity activity, SponsorRotation sponsorRotation, boolean beginRecording, boolean showCancel, Sport sport) {
        if (activity == null)
            return;
        View marker = activity.findViewById(R.id.marker_progress);
        showMarkerProgressView(activity, marker, sponsorRotation, beginRecording, showCancel, sport);
    }

    // Pads until the length reaches size, prepending or appending. ("7","0",3,false) gives "007".
    // The loop counts characters, not padChar copies' length, so ("7","ab",3,true) gives "7abab".
    // A string already at or past size is returned unchanged.
    public static String padString(String string, String padChar, int size, boolean append) {
        final StringBuilder sb = new StringBuilder(string);
        for (int i = string.length(); i < size; i++) {
            if (append)
                sb.append(padChar);
            else
                sb.insert(0, padChar);
        }
        return (sb.toString());
    }


    // Makes the overlay visible, sets the cancel button per showCancel and puts the configured
    // background advertisement into the watermark. Then it either starts a new recorded showing or
    // re-shows the current sponsor.
    public static void showMarkerProgressView(Context context, View marker, SponsorRotation sponsorRotation, boolean beginRecording, boolean showCancel, Sport sport) {
        marker.setVisibility(View.VISIBLE);
        marker.findViewById(R.id.marker_progress_cancel).setVisibility(showCancel ? View.VISIBLE : View.GONE);
        FileUtils.setImage(marker, R.id.watermark, SettingsManager.getInstance().getAdvertisement(SettingsManager.getInstance().sponsors_background_image));
        // A new showing (next sponsor, show count incremented, timer started) happens only when
        // asked for and no timer is running. Showing the overlay again during a running timer
        // therefore neither counts twice nor restarts the visibility clock.
        if (beginRecording && AppState.sponsorShownTime == 0) {
            HandballUtils.showSponsorInView(context, marker, R.id.progress_sponsor, sponsorRotation, sport);
            HandballUtils.countSponsorShown();
            beginRecordingSponsorTime();
        } else {
            // next=false keeps the rotation position, so the sponsor already on screen stays the
            // same.
            HandballUtils.loadSponsorIntoView(context, marker, R.id.progress_sponsor, sponsorRotation, sport, false);
        }
    }

    // next=true advances the rotation before showing.
    public static void showSponsorInView(Context context, View view, int imageViewId, SponsorRotation sponsorRotation, Sport sport) {
        loadSponsorIntoView(context, view, imageViewId, sponsorRotation, sport, true);
    }

    // A null rotation makes loadSponsorIntoView fall back to the configured loading sponsors.
    public static void showDefaultSponsorInView(Context context, View view, int imageViewId, Sport sport) {
        showSponsorInView(context, view, imageViewId, null, sport);
    }


    // A null or empty rotation is replaced by the settings' loadingSponsors; if that is also null,
    // the sponsor stays null and loadSponsorOrDefault uses its placeholder. When the chosen
    // sponsor cannot be shown, the rotation is reset so the next call starts again from its
    // beginning.
    private static void loadSponsorIntoView(Context context, View view, int imageViewId, SponsorRotation sponsorRotation, Sport sport, boolean next) {
        if (sponsorRotation == null || sponsorRotation.isEmpty())
            sponsorRotation = SettingsManager.getInstance().loadingSponsors;
        Sponsor sponsor = null;
        if (sponsorRotation != null) {
            sponsor = next ? sponsorRotation.nextSponsor() : sponsorRotation.getSponsor();
        }
        if (!HandballUtils.loadSponsorOrDefault(context, view, imageViewId, sponsor, sport)) {
            if (sponsorRotation != null)
                sponsorRotation.reset();
        }
    }

    // Looks up an image named "data_from_" plus the sport's ordinal, so ordinal 2 reads
    // "data_from_2". The footer is shown only when that image exists. A layout without the footer
    // is left alone; a layout with it must also contain the footer image view.
    private static void setProgressFooter(View view, Sport sport) {
        View footer = view.findViewById(R.id.progress_footer);
        ImageView imageView = (ImageView) view.findViewById(R.id.progress_footer_image);
        if (footer == null)
            return;

        Bitmap bitmap = null;
        if (sport != null) {
            bitmap = FileUtils.readPngImage("data_from_" + sport.ordinal());
        }
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else
            imageView.setImageBitmap(null);

        if (bitmap != null)
            footer.setVisibility(View.VISIBLE);
        else
            footer.setVisibility(View.GONE);
    }

    // A null sponsor becomes a placeholder Sponsor pointing at the built-in loading image. On
    // success it marks a sponsor as shown and stores its own visibility time for
    // endRecordingSponsorTime. An unreadable image returns false even though loadSponsorImage
    // shows the default drawable, and the footer and AppState are then left unchanged.
    public static boolean loadSponsorOrDefault(Context context, View view, int imageViewId, Sponsor sponsor, Sport sport) {
        if (sponsor == null)
            sponsor = new Sponsor("", "loading_sponsor0", null, 0);
        if (!loadSponsorImage(context, view, imageViewId, sponsor, true))
            return false;
        setProgressFooter(view, sport);
        AppState.sponsorShown = true;
        AppState.sponsorVisibilityMs = sponsor.visibilityMs;
        return (true);
    }

    // Stores the wall-clock start. A non-zero sponsorShownTime is the flag that
    // flashLoadingScreen, showMarkerProgressView and hideLoadingScreen check for a running sponsor
    // timer.
    public static void beginRecordingSponsorTime() {
        AppState.sponsorShownTime = System.currentTimeMillis();
        Logger.debug(HandballUtils.class, "beginRecordingSponsorTime", "lastLoadingSponsorShowingTime: " + AppState.sponsorShownTime);
    }

    // Returns how many more milliseconds the sponsor must stay visible, and adds the seconds shown
    // to a total kept in Prefs. A timer that is not running returns 0 and counts nothing. The
    // minimum is the sponsor's own visibilityMs when positive, else the settings default.
    public static long endRecordingSponsorTime(boolean linear) {
        if (AppState.sponsorShownTime == 0)
            return (0);

        long sleep = 0;
        long timeDifference = System.currentTimeMillis() - AppState.sponsorShownTime;

        long visibilityMs = AppState.sponsorVisibilityMs > 0 ? AppState.sponsorVisibilityMs : SettingsManager.getInstance().sponsors_minimum_visibility_ms;
        // A showing shorter than the minimum is counted as the full minimum, and the shortfall
        // becomes the sleep time. With a 3000 ms minimum and 1200 ms shown, sleep is 1800 and 3.0
        // s are counted, or about 1.73 s when linear is false.
        if (timeDifference < visibilityMs) {
            sleep = visibilityMs - timeDifference;
            timeDifference = visibilityMs;
        }
        // Clears the timer before saving, so a second call returns 0 and cannot count the same
        // showing twice.
        AppState.sponsorShownTime = 0;
        float seconds = (float) timeDifference / 1000.0f;
        // The non-linear mode adds the square root of the seconds, which weighs long showings
        // less.
        if (!linear)
            seconds = (float) Math.sqrt(seconds);
        final String lastLoadingSponsorShowingTimeKey = Application.getInstance().getString(R.string.save_loading_sponsor_showing_time);
        float savedSeconds = Prefs.getFloat(lastLoadingSponsorShowingTimeKey, 0);
        Prefs.putFloat(lastLoadingSponsorShowingTimeKey, seconds + savedSeconds);
        Logger.debug(HandballUtils.class, "endRecordingSponsorTime", "timeDifference: " + timeDifference + " - counted seconds: " + seconds + " - savedSeconds: " + savedSeconds + " - sleep: " + sleep);
        return (sleep);
    }

    // Increments a counter kept in Prefs; a missing key starts at 0, so the first showing stores
    // 1.
    public static void countSponsorShown() {
        final int count = Prefs.getInt(Application.getInstance().getString(R.string.save_loading_sponsor_showing_count), 0) + 1;
        Prefs.putInt(Application.getInstance().getString(R.string.save_loading_sponsor_showing_count), count);
        Logger.debug(HandballUtils.class, "countSponsor", "Count: " + count);
    }

    // Same read-increment-write pattern, for clicks on a sponsor.
    public static void countSponsorClick() {
        final int count = Prefs.getInt(Application.getInstance().getString(R.string.save_sponsor_click_count), 0) + 1;
        Prefs.putInt(Application.getInstance().getString(R.string.save_sponsor_click_count), count);
        Logger.debug(HandballUtils.class, "countSponsorClick", "Count: " + count);
    }

    // Same pattern, for clicks on the sponsor section.
    public static void countSponsorSectionClick() {
        final int count = Prefs.getInt(Application.getInstance().getString(R.string.save_sponsor_section_click_count), 0) + 1;
        Prefs.putInt(Application.getInstance().getString(R.string.save_sponsor_section_click_count), count);
        Logger.debug(HandballUtils.class, "countSponsorSectionClick", "Count: " + count);
    }

    // Hides the cancel button and then the whole overlay. Both views must exist in the activity's
    // layout.
    private static void hideLoadingProgress(Activity activity) {
        HandballUtils.hideMarkerProgressCancel(activity);
        View marker = activity.findViewById(R.id.marker_progress);
        marker.setVisibility(View.GONE);
    }

    static private void hideMarkerProgressCancel(Activity activity) {
        View marker = activity.findViewById(R.id.marker_progress);
        View cancelView = marker.findViewById(R.id.marker_progress_cancel);
        cancelView.setVisibility(View.GONE);
    }

    // Hides the cancel button at once. Without a running sponsor timer it hides the overlay and
    // calls back right away. Otherwise it waits until the sponsor has been visible for its minimum
    // time and then hides the overlay, with the callback, when given, always run after the hide.
    public static void hideLoadingScreen(final Activity activity, final Callback callback) {
        if (activity == null)
            return;
        hideMarkerProgressCancel(activity);
        if (AppState.sponsorShownTime == 0) {
            HandballUtils.hideLoadingProgress(activity);
            if (callback != null)
                callback.onFinished();
        } else {
            // Ends the recording and takes 250 ms off the remaining time, never below 0. A
            // remaining 1800 ms gives a 1550 ms delay; anything up to 250 ms gives no delay at
            // all.
            final long delay = Math.max(HandballUtils.endRecordingSponsorTime(true) - 250, 0);
            Logger.debug(HandballUtils.class, "hideLoadingScreen", "Estimated sleep time: " + delay);
            // Clears the per-sponsor visibility, so the next sponsor falls back to the settings
            // minimum unless it sets its own.
            AppState.sponsorVisibilityMs = 0;
            if (delay == 0) {
                HandballUtils.hideLoadingProgress(activity);
                if (callback != null)
                    callback.onFinished();
            } else {
                final long timeAtStart = System.currentTimeMillis();
                final Handler handler;
                // new Handler() binds to the calling thread's Looper, so this must be called on a
                // thread with a Looper, normally the main thread, which is also where views may be
                // hidden.
                handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final long timeNow = System.currentTimeMillis();
                        // Polls every 100 ms and hides once 100 ms or less remain. With a 1550 ms
                        // delay, the check near 1500 ms sees about 50 ms left and hides then, so
                        // hiding may come up to about 100 ms early.
                        if (delay - (timeNow - timeAtStart) > 100)
                            handler.postDelayed(this, 100);
                        else {
                            Logger.debugFrom(this, "hideLoadingScreen", "Sleep is done, now hiding progress view, total time: " + (System.currentTimeMillis() - timeAtStart));
                            HandballUtils.hideLoadingProgress(activity);
                            if (callback != null)
                                callback.onFinished();
                        }
                    }
                });
            }
        }
    }

    // Reads public fields by reflection (getField sees only public ones) and returns them keyed by
    // the requested name. "name" reads a field of the object; "address.city" reads one nested
    // level, and only the first two parts are used. Null becomes "", a Float is formatted with one
    // decimal in the default locale, and any failure gives "-".
    public static HashMap<String, Object> getFieldValues(Object object, String[] literals) {
        final HashMap<String, Object> result = new HashMap<>();
        for (String key : literals) {
            try {
                Object fieldObject = object;
                String fieldName = key;
                if (key.contains(".")) {
                    final String[] keys = key.split("\\.");
                    fieldObject = object.getClass().getField(keys[0]).get(object);
                    // When the outer field is null, the lookup falls back to the object with the
                    // full dotted name, which no field has, so "address.city" with a null address
                    // ends up as "-".
                    if (fieldObject != null) {// in case of null pointer
                        fieldName = keys[1];
                    } else {
                        fieldObject = object;
                    }
                }
                final Object value = fieldObject.getClass().getField(fieldName).get(fieldObject);
                if (value == null)
                    result.put(key, "");
                else if (value instanceof String)
                    result.put(key, (String) value);
                else if (value instanceof Float)
                    result.put(key, String.format(HandballUtils.getDefaultLocale(), "%.1f", value));
                else
                    result.put(key, value);
            } catch (Exception e) {
                result.put(key, "-");
            }
        }
        return (result);
    }

    public static Locale getDefaultLocale() {
        return (Locale.getDefault());
    }

    // Checks the team in field "t", for records that name a single team rather than home and
    // guest.
    public static boolean isTeamMatch(JSONObject json, HashMap<String, Team> teamHashMap, String groupRegEx, String clubName) throws JSONException {
        return (matchesTeamField(json, teamHashMap, groupRegEx, clubName, "t"));
    }

    private static boolean isHomeTeamMatch(JSONObject json, HashMap<String, Team> teamHashMap, String groupRegEx, String clubName) throws JSONException {
        return (matchesTeamField(json, teamHashMap, groupRegEx, clubName, "tH"));
    }

    private static boolean isGuestTeamMatch(JSONObject json, HashMap<String, Team> teamHashMap, String groupRegEx, String clubName) throws JSONException {
        return (matchesTeamField(json, teamHashMap, groupRegEx, clubName, "tG"));
    }

    // Short-circuits: the guest team is checked only when the home team does not match.
    public static boolean matchesEitherTeam(JSONObject json, HashMap<String, Team> teamHashMap, String groupRegEx, String clubName) throws JSONException {
        return
                isHomeTeamMatch(json, teamHashMap, groupRegEx, clubName) ||
                        isGuestTeamMatch(json, teamHashMap, groupRegEx, clubName);
    }

    // Decides whether the team named in a JSON field is the own club. Anchors on groupRegEx pick
    // how the team name is compared with clubName: both anchors mean equals, "^" alone means
    // startsWith, "$" alone means endsWith. For example, "^TV" with clubName "TV" matches team "TV
    // Nord". Without anchors, the team name is searched for groupRegEx itself. None of these is a
    // regex evaluation.
    static private boolean matchesTeamField(JSONObject json, HashMap<String, Team> teamHashMap, String groupRegEx, String clubName, String field) throws JSONException {
        final String teamID = json.getString(field);
        if (teamID == null)
            return (false);
        final Team team = teamHashMap.get(teamID);
        // A team ID absent from the map is never the own club.
        if (team == null)
            return (false);
        final boolean startOfString = groupRegEx.startsWith("^");
        final boolean endOfString = groupRegEx.endsWith("$");
        if (startOfString && endOfString)
            return (team.name.equals(clubName));
        if (startOfString)
            return (team.name.startsWith(clubName));
        if (endOfString)
            return (team.name.endsWith(clubName));
        return (team.name.contains(groupRegEx));
    }

    static public boolean isLandscape() {
        return Application.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet() {
        // Masks the screen-size bits, so large and xlarge count as tablets and small and normal do
        // not.
        return (Application.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getDensityBucket() {
        // Matches exact density constants only, so an in-between density such as 420 dpi returns
        // "".
        switch (Application.getInstance().getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return ("ldpi");
            case DisplayMetrics.DENSITY_MEDIUM:
                return ("mdpi");
            case DisplayMetrics.DENSITY_HIGH:
                return ("hdpi");
            case DisplayMetrics.DENSITY_XHIGH:
                return ("xhdpi");
            case DisplayMetrics.DENSITY_XXHIGH:
                return ("xxhdpi");
            case DisplayMetrics.DENSITY_XXXHIGH:
                return ("xxxhdpi");
            default:
                return ("");
        }
    }

    // Adds calendar events for the group's upcoming games that are not tracked yet. It needs
    // WRITE_CALENDAR, the group in the whole-leagues list and games in gameHashMap, keyed group →
    // league → game. json is the tracked-entries map, and it is saved at the end.
    public static void addMissingCalendarEntries(Context context, JSONObject json, Group group, Calendar t, DateFormat dateFormat, HashMap<String, HashMap<String, HashMap<String, Game>>> gameHashMap) {
        if (!HandballUtils.hasPermission(context, "android.permission.WRITE_CALENDAR")) {
            Logger.debug(HandballUtils.class, "addMissingCalendarEntries", "Failure: No calendar access");
            return;
        }
        final List<String> leagues = Prefs.getList(context.getString(R.string.save_calendar_whole_leagues), new ArrayList<>());
        if (!leagues.contains(group.groupID))
            return;
        if (!gameHashMap.containsKey(group.groupID))
            return;
        Logger.debug(HandballUtils.class, "addMissingCalendarEntries", "Group " + group.teamName + ", " + json.toString());
        try {
            // The target calendar is taken from an event already tracked in one of the group's
            // leagues. A group with no tracked event that still exists gets nothing added and
            // nothing saved.
            Integer calendarID = null;
            for (Group.League l : group.leagues) {
                if (json.has(l.leagueID)) {
                    calendarID = findCalendarIdForEntries(context, json.getJSONObject(l.leagueID));
                    if (calendarID != null) // we only need one calendarID
                        break;
                }
            }
            if (calendarID == null) {
                Logger.debug(HandballUtils.class, "addMissingCalendarEntries", "Failure: No calendar found for existing games");
                return;
            }

            final HashMap<String, HashMap<String, Game>> leagueHashMap = gameHashMap.get(group.groupID);
            if (leagueHashMap == null)
                return;

            for (String leagueID : leagueHashMap.keySet()) {
                final JSONObject matchesJson;
                // A league without tracked games gets an empty object inserted into json, so the
                // events created below are stored in the persisted map.
                if (json.has(leagueID)) {
                    matchesJson = json.getJSONObject(leagueID);
                } else {
                    matchesJson = new JSONObject();
                    json.put(leagueID, matchesJson);
                }
                final HashMap<String, Game> matches = leagueHashMap.get(leagueID);
                if (matches == null)
                    continue;
                for (String gameID : matches.keySet()) {
                    if (matchesJson.has(gameID))
                        continue;
                    final Game game = matches.get(gameID);
                    if (game == null)
                        continue;
                    if (!game.hasDateAndTime())
                        continue;
                    // Games without a favorite team are added only when the group is also listed
                    // for foreign games.
                    if (!game.involvesFavorite() &&
                            !Prefs.getList(context.getString(R.string.save_calendar_foreign_games), new ArrayList<>()).contains(group.groupID))
                        continue;
                    final Calendar cGame = Calendar.getInstance();
                    // dateFormat must parse the format of game.getDateTime(). A ParseException
                    // here jumps to the outer catch and stops all remaining leagues, but events
                    // already added are kept, because json is still saved.
                    cGame.setTime(dateFormat.parse(game.getDateTime()));
                    // A game at exactly time t is still added, since after is false for equal
                    // times.
                    if (t.after(cGame)) // do not create calendar entries in the past
                        continue;
                    Logger.debug(HandballUtils.class, "addMissingCalendarEntries", "Adding game " + game.gameID + " (league " + leagueID + ") to calendar");
                    HandballUtils.insertCalendarEvent(context, matchesJson, dateFormat, game, calendarID);
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        // Saved even when nothing changed or an error cut the loop short.
        Logger.debug(HandballUtils.class, "addMissingCalendarEntries", json.toString());
        Prefs.putJson(context.getString(R.string.save_calendar_entries), json);
    }

    // Removes tracking for games no longer in gameHashMap, keyed league → game. Untracked games
    // dated after t are deleted from the calendar; past ones stay in the user's calendar and are
    // only dropped from json. The updated json is saved at the end.
    public static void deleteObsoleteCalendarEntries(Context context, JSONObject json, Calendar t, DateFormat dateFormat, HashMap<String, HashMap<String, Game>> gameHashMap) {
        if (!HandballUtils.hasPermission(context, "android.permission.WRITE_CALENDAR")) {
            Logger.debug(HandballUtils.class, "deleteObsoleteCalendarEntries", "Failure: No calendar access");
            return;
        }
        Logger.debug(HandballUtils.class, "deleteObsoleteCalendarEntries", json.toString());
        try {
            final Iterator<String> itLeagues = json.keys();
            while (itLeagues.hasNext()) {
                final String leagueID = itLeagues.next();
                Logger.debug(HandballUtils.class, "deleteObsoleteCalendarEntries", "Processing league " + leagueID);
                final JSONObject jsonLeague = json.getJSONObject(leagueID);
                final HashMap<String, Game> games;
                // A league missing from the map is removed through the key iterator, and games
                // stays null, so every game of that league counts as obsolete below.
                if (gameHashMap.containsKey(leagueID)) {
                    games = gameHashMap.get(leagueID);
                } else {
                    itLeagues.remove();
                    games = null;
                }
                final Iterator<String> itGames = jsonLeague.keys();
                while (itGames.hasNext()) {
                    final String gameID = itGames.next();
                    Logger.debug(HandballUtils.class, "deleteObsoleteCalendarEntries", "Processing game " + gameID + " (league " + leagueID + ")");
                    // A game still present in the current data keeps its tracking and its event.
                    if (games != null && games.containsKey(gameID))
                        continue;
                    final JSONObject jsonGame = jsonLeague.getJSONObject(gameID);
                    final Calendar cGame = Calendar.getInstance();
                    // "date" was written by insertCalendarEvent or updateCalendarEntry from
                    // game.getDateTime(), so dateFormat must match that format.
                    cGame.setTime(dateFormat.parse(jsonGame.getString("date")));
                    if (cGame.after(t)) {
                        Logger.debug(HandballUtils.class, "deleteObsoleteCalendarEntries", "Deleting game " + gameID + " (league " + leagueID + ") from calendar");
                        final Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, jsonGame.getInt("id"));
                        // A failed provider delete is only logged, and the entry is still removed
                        // from tracking below.
                        try {
                            context.getContentResolver().delete(deleteUri, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.debug(HandballUtils.class, "deleteObsoleteCalendarEntries", "Not deleting game " + gameID + " (league " + leagueID + ") from calendar since it is in the past (" + cGame.toString() + ")");
                    }
                    itGames.remove();
                    // A league left with no games is removed, so json does not keep empty league
                    // objects.
                    if (jsonLeague.length() == 0 && json.has(leagueID))
                        itLeagues.remove();
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        Logger.debug(HandballUtils.class, "deleteObsoleteCalendarEntries", json.toString());
        Prefs.putJson(context.getString(R.string.save_calendar_entries), json);
    }

    // Returns the calendar of the first tracked game whose event still exists in the provider.
    // Deleted events return an empty cursor and are skipped. The result is null when no event is
    // found.
    static private Integer findCalendarIdForEntries(Context context, JSONObject json) throws JSONException {
        final Iterator<String> it = json.keys();
        while (it.hasNext()) {
            final String gameID = it.next();
            final JSONObject gameJson = json.getJSONObject(gameID);
            final Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, gameJson.getInt("id"));
            Cursor cursor;
            cursor = context.getContentResolver().query(eventUri, new String[]{CalendarContract.Events.CALENDAR_ID}, null, null, null);
            try {
                if (cursor == null)
                    continue;
                if (cursor.moveToNext()) {
                    return (Integer.valueOf(cursor.getString(0)));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return (null);
    }

    // Lets the user pick a visible calendar, with the first one preselected, and passes the chosen
    // Setting's level to the callback. Without READ_CALENDAR or without calendars, a toast is
    // shown instead. Cancel does nothing.
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void showCalendarChooser(final Context context, final IndexCallback callback) {
        final ArrayList<Setting> calendars;
        calendars = loadCalendars(context);
        if (calendars.size() == 0) {
            Toast.makeText(context, context.getString(R.string.dialog_no_calendars_found), Toast.LENGTH_LONG).show();
            return;
        }
        String[] items = new String[calendars.size()];
        for (int i = 0; i < calendars.size(); i++) {
            items[i] = calendars.get(i).label;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_choose_calendar))
                .setSingleChoiceItems(items, 0, null)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int pos) {
                                // The checked position is read from the list when OK is tapped.
                                // Since item 0 starts checked and single-choice lists cannot be
                                // unchecked, a valid index is always present.
                                final int selectedDefaultPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                Logger.debugFrom(this, "onClick", "Selected calendar: " + calendars.get(selectedDefaultPosition).level + " - name: " + calendars.get(selectedDefaultPosition).label);
                                callback.onIndexChanged(calendars.get(selectedDefaultPosition).level);
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();
    }

    // Checks the button whose child index equals value. A group ID missing from the layout is
    // ignored.
    public static void checkRadioButtonById(final View view, int resID, String value) {
        RadioGroup radioGroup = view.findViewById(resID);
        if (radioGroup == null)
            return;
        checkRadioButton(radioGroup, value);
    }

    // Returns "" when the group is missing or nothing is checked.
    public static String getCheckedRadioValue(View view, int resID) {
        final RadioGroup radioGroup = view.findViewById(resID);
        if (radioGroup == null)
            return ("");
        return (getCheckedRadioIndex(radioGroup));
    }

    // The value is the checked child's position among all children of the group, as text: the
    // third child checked gives "2". This is the format checkRadioButton reads back.
    public static String getCheckedRadioIndex(RadioGroup radioGroup) {
        View radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        if (radioButton == null)
            return ("");
        return (String.valueOf(radioGroup.indexOfChild(radioButton)));
    }

    // Parses value as a child index and checks that child. Empty or non-numeric values, and
    // indexes at or past the child count, are ignored. The child at that index must be a
    // RadioButton.
    public static void checkRadioButton(RadioGroup radioGroup, String value) {
        try {
            if (!TextUtils.isEmpty(value))
                if (Integer.parseInt(value) < radioGroup.getChildCount()) {
                    final RadioButton radioButton = (RadioButton) radioGroup.getChildAt(Integer.parseInt(value));
                    radioButton.setChecked(true);
                }
        } catch (NumberFormatException ex) {

        }
    }

    // True when any group with this ID has a league with this ID. Null groups and groups without
    // leagues are skipped, and several groups sharing an ID are all searched. The array itself
    // must be non-null.
    public static boolean hasLeague(Group[] groups, String groupID, String leagueID) {
        for (Group g : groups) {
            if (g == null)
                continue;
            if (!g.groupID.equals(groupID))
                continue;
            Group.League[] leagues = g.leagues;
            if (leagues == null)
                continue;
            for (Group.League l : leagues) {
                if (l.leagueID.equals(leagueID))
                    return (true);
            }
        }
        return (false);
    }

    public static void showFragmentIfActive(Activity activity, FragmentManager fragmentManager, DialogFragment dialogFragment) {
        if (activity == null)
            return;
        if (activity.isFinishing())
            return;
        // The fragment tag is the dialog class's simple name, so two dialogs of the same class
        // share a tag.
        dialogFragment.show(fragmentManager, dialogFragment.getClass().getSimpleName());
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Returns true only when the permission is already granted. Otherwise it starts the system
    // request and returns false; the answer arrives later through the activity's permission-result
    // callback.
    public static boolean requestPermissionIfNeeded(Activity activity, String permission, int requestCode) {
        if (hasPermission(activity, permission))
            return true;
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                requestCode);
        return false;
    }

    // Looks only at the first permission of the request. An empty result, as when the request was
    // interrupted, gives false with no dialog. A denial the system says needs a reason shows an
    // explanation whose OK asks again with the same requestCode. Any other denial shows a plain
    // denied dialog. Only a grant returns true.
    static public boolean handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                // The rationale text resource is looked up by the name "permission_" followed by
                // the permission's last part, e.g. "permission_WRITE_CALENDAR".
                HandballUtils.showDialog(activity, R.string.permission_title, activity.getResources().getIdentifier("permission_" + permissions[0].substring(permissions[0].lastIndexOf('.') + 1), "string", activity.getPackageName()), R.string.dialog_ok, (dialog, id) -> {
                    HandballUtils.requestPermissionIfNeeded(activity, permissions[0], requestCode);
                }, R.string.dialog_cancel, null, 0, null, true, null);
            } else {
                // Shown when the system gives no reason to ask again, for example after the user
                // chose not to be asked anymore.
                HandballUtils.showDialog(activity, R.string.permission_denied_title, R.string.permission_denied, R.string.dialog_ok, null, 0, null, 0, null, true, null);
            }
        }
        return false;
    }

    // Form-style encoding in UTF-8, so "a b&c" becomes "a+b%26c". Any exception, including null
    // input, gives null instead of throwing.
    public static String urlEncode(String s) {
        try {
            return (URLEncoder.encode(s, "UTF-8"));
        } catch (Exception ex) {
            return (null);
        }
    }

    // Reverse of urlEncode: "a+b%26c" gives "a b&c". A malformed percent sequence throws
    // IllegalArgumentException, which is caught, so the result is null.
    public static String urlDecode(String s) {
        try {
            return (URLDecoder.decode(s, "UTF-8"));
        } catch (Exception ex) {
            return (null);
        }
    }

    // Stores contact data under league → game in Prefs, replacing any earlier entry for that game.
    // An empty contact JSON returns false and nothing is saved, so the league object added in
    // memory just before is not saved either.
    public static boolean saveContactDataForGame(String leagueID, String gameID, ContactRequest contactRequest) {
        final JSONObject jsonRoot = Prefs.getJson(Application.getInstance().getString(R.string.save_contact_data_games));
        try {
            final JSONObject jsonLeague;
            if (jsonRoot.has(leagueID)) {
                jsonLeague = jsonRoot.getJSONObject(leagueID);
            } else {
                jsonLeague = new JSONObject();
                jsonRoot.put(leagueID, jsonLeague);
            }
            final JSONObject jsonContact = contactRequest.toJson();
            if (jsonContact.length() == 0)
                return (false);
            jsonLeague.put(gameID, jsonContact);
            Logger.debug(HandballUtils.class, "saveContactDataForGame", jsonRoot.toString());
            Prefs.putJson(Application.getInstance().getString(R.string.save_contact_data_games), jsonRoot);
            return (true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (false);
    }

    // Returns null when the league or game has no entry or the stored JSON cannot be read;
    // otherwise it rebuilds the request from JSON.
    public static ContactRequest getContactDataForGame(String leagueID, String gameID) {
        final JSONObject jsonRoot = Prefs.getJson(Application.getInstance().getString(R.string.save_contact_data_games));
        try {
            if (!jsonRoot.has(leagueID))
                return (null);
            final JSONObject jsonLeague = jsonRoot.getJSONObject(leagueID);
            if (!jsonLeague.has(gameID))
                return (null);
            final JSONObject jsonContact = jsonLeague.getJSONObject(gameID);
            Logger.debug(HandballUtils.class, "getContactDataForGame", jsonContact.toString());
            return (ContactRequest.fromJson(jsonContact));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (null);
    }

    // Removes one game's entry and saves. The league object stays even when it becomes empty.
    public static void deleteContactDataForGame(String leagueID, String gameID) {
        final JSONObject jsonRoot = Prefs.getJson(Application.getInstance().getString(R.string.save_contact_data_games));
        try {
            if (!jsonRoot.has(leagueID))
                return;
            final JSONObject jsonLeague = jsonRoot.getJSONObject(leagueID);
            if (!jsonLeague.has(gameID))
                return;
            jsonLeague.remove(gameID);
            Logger.debug(HandballUtils.class, "deleteContactDataForGame", jsonRoot.toString());
            Prefs.putJson(Application.getInstance().getString(R.string.save_contact_data_games), jsonRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static public int getCurrentYear() {
        return (Calendar.getInstance().get(Calendar.YEAR));
    }

    // Fills the contact form from the data saved by readContactDataFromView, including the radio
    // group through its stored child index. Additional persons are not put back into the form.
    public static ContactData loadContactData(View view) {
        final ContactData contactData = ContactData.fromJson(Prefs.getJson(Application.getInstance().getString(R.string.pref_key_contact_data)));
        Logger.debug(HandballUtils.class, "loadContactData", Prefs.getJson(Application.getInstance().getString(R.string.pref_key_contact_data)).toString());
        ((EditText) view.findViewById(R.id.name)).setText(contactData.name);
        ((EditText) view.findViewById(R.id.street)).setText(contactData.street);
        ((EditText) view.findViewById(R.id.zip)).setText(contactData.zip);
        ((EditText) view.findViewById(R.id.city)).setText(contactData.city);
        ((EditText) view.findViewById(R.id.phone)).setText(contactData.phone);
        ((EditText) view.findViewById(R.id.email)).setText(contactData.email);
        checkRadioButtonById(view, R.id.gg, contactData.gg);
        return (contactData);
    }

    // Reads the form, trimming every field. Unless allowIncomplete is set, missing fields return
    // null before the additional rows are read and before anything is saved, so incomplete data
    // never replaces the stored data.
    public static ContactData readContactDataFromView(View view, boolean allowIncomplete) {
        ContactData contactData = new ContactData();
        contactData.name = ((EditText) view.findViewById(R.id.name)).getText().toString().trim();
        contactData.street = ((EditText) view.findViewById(R.id.street)).getText().toString().trim();
        contactData.zip = ((EditText) view.findViewById(R.id.zip)).getText().toString().trim();
        contactData.city = ((EditText) view.findViewById(R.id.city)).getText().toString().trim();
        contactData.phone = ((EditText) view.findViewById(R.id.phone)).getText().toString().trim();
        contactData.email = ((EditText) view.findViewById(R.id.email)).getText().toString().trim();
        contactData.gg = HandballUtils.getCheckedRadioValue(view, R.id.gg);
        if (!allowIncomplete)
            if (contactData.hasMissingFields())
                return (null);

        ViewGroup table = view.findViewById(R.id.contact_data_additional_table);
        // Only children with the additional-row ID count as persons, so other rows in the table
        // are skipped.
        for (int i = 0; i < table.getChildCount(); i++) {
            View v = table.getChildAt(i);
            if (v.getId() != R.id.contact_data_additional_row)
                continue;
            ContactData.ContactPerson contactPerson = new ContactData.ContactPerson();
            contactPerson.name = ((TextView) v.findViewById(R.id.contact_data_additional_row_name)).getText().toString().trim();
            // The row's flag is "1" only when its text equals the localized "yes" string; any
            // other text gives "0".
            contactPerson.gg = ((TextView) v.findViewById(R.id.contact_data_additional_row_gg)).getText().equals(Application.getInstance().getString(R.string.dialog_yes)) ? "1" : "0";
            contactData.additionalPersons.add(contactPerson);
        }
        // Each successful read also saves the data, which is what loadContactData shows next time.
        Prefs.putJson(Application.getInstance().getString(R.string.pref_key_contact_data), contactData.toJson());
        Logger.debug(HandballUtils.class, "loadContactData", contactData.toJson().toString());
        return (contactData);
    }

    // The app name from settings wins; the string resource is used only when none is configured.
    public static String getAppName() {
        return (SettingsManager.getInstance().app_name != null ? SettingsManager.getInstance().app_name : Application.getInstance().getString(R.string.app_name));
    }

    // Returns the provider event ID saved for this game, or 0 when the game is not tracked or the
    // ID cannot be read. 0 is also insertCalendarEvent's "no event" value.
    public static int getCalendarEventId(Context context, Game game) {
        final JSONObject jsonCalendar = Prefs.getJson(context.getString(R.string.save_calendar_entries));
        final JSONObject jsonEvent = HandballUtils.getGameJson(jsonCalendar, game);
        if (jsonEvent == null)
            return (0);
        try {
            return (jsonEvent.getInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (0);
    }

    // Stops tracking all the group's leagues without touching the calendar, so events already
    // created stay. It also removes the group from the whole-leagues list, so
    // addMissingCalendarEntries stops adding its games.
    public static void unlinkGroupCalendarEntries(Context context, DataManager dataManager, String groupID) {
        final Group group = dataManager.findTeam(groupID);
        if (group == null)
            return;
        for (Group.League l : group.leagues) {
            unlinkLeagueCalendarEntries(context, l.leagueID);
        }
        Prefs.removeFromList(context.getString(R.string.save_calendar_whole_leagues), groupID, new ArrayList<>());
    }

    // Like unlinkGroupCalendarEntries, but it first deletes each tracked event from the calendar.
    // Without WRITE_CALENDAR nothing changes, not even the tracking.
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void deleteGroupCalendarEntries(Context context, DataManager dataManager, String groupID) {
        if (!HandballUtils.hasPermission(context, "android.permission.WRITE_CALENDAR"))
            return;
        final Group group = dataManager.findTeam(groupID);
        if (group == null)
            return;
        Logger.debug(HandballUtils.class, "deleteCalendarEntriesForLeague", "Deleting calendar entries for group " + groupID);
        for (Group.League l : group.leagues) {
            HandballUtils.deleteLeagueCalendarEntries(context, l.leagueID);
        }
        Prefs.removeFromList(context.getString(R.string.save_calendar_whole_leagues), groupID, new ArrayList<>());
    }

    // Drops the league's tracking and saves the map, even when the league was not tracked.
    static private void unlinkLeagueCalendarEntries(Context context, String leagueID) {
        final JSONObject gamesJson = Prefs.getJson(context.getString(R.string.save_calendar_entries));
        if (gamesJson.has(leagueID)) {
            gamesJson.remove(leagueID);
        }
        Logger.debug(HandballUtils.class, "unlinkCalendarEntries", gamesJson.toString());
        Prefs.putJson(context.getString(R.string.save_calendar_entries), gamesJson);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static private void deleteLeagueCalendarEntries(Context context, String leagueID) {
        if (!HandballUtils.hasPermission(context, "android.permission.WRITE_CALENDAR"))
            return;
        final JSONObject gamesJson = Prefs.getJson(context.getString(R.string.save_calendar_entries));
        if (!gamesJson.has(leagueID))
            return;
        Logger.debug(HandballUtils.class, "deleteCalendarEntriesForLeague", "Deleting calendar entries for league " + leagueID);
        try {
            final JSONObject leagueGamesJson = gamesJson.getJSONObject(leagueID);
            final Iterator<String> it = leagueGamesJson.keys();
            while (it.hasNext()) {
                final String gameID = it.next();
                final JSONObject gameJson = leagueGamesJson.getJSONObject(gameID);
                final int calendarID = gameJson.getInt("id");
                final Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarID);
                context.getContentResolver().delete(deleteUri, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gamesJson.remove(leagueID);
        Logger.debug(HandballUtils.class, "deleteCalendarEntries", gamesJson.toString());
        Prefs.putJson(context.getString(R.string.save_calendar_entries), gamesJson);
    }

    // Maps the league's first system-information code to a display label; unknown codes give null.
    // game.league and its systemInformation array must be non-null.
    public static String getSystemName(Game game) {
        if (game == null)
            return (null);
        if (game.league.systemInformation[0] == null)
            return (null);
        switch (game.league.systemInformation[0]) {
            case "sportradar":
                return ("DHB");
            case "nuliga":
            case "nuligars":
            case "nuliga_tennis":
                return ("nuLiga");
            case "sis":
                return ("SIS");
            case "hb4all":
            case "hbnet":
                return ("Handball4all");
            case "svenskhandboll":
                return ("svenskhandboll");
            case "dfbnet":
                return ("Fussball.de");
            case "hockeyde":
                return ("Hockey.de");
        }
        return (null);
    }

    // Builds a web link for the game from its external ID, for two system codes only; every other
    // code gives null. For the first code, the ID must split on "/" into exactly two parts, which
    // fill the format string; any other shape breaks out and gives null.
    public static String buildWeblinkUrl(Game game) {
        if (game == null)
            return (null);
        if (game.externalID == null || game.externalID.length() == 0)
            return (null);
        if (game.league.systemInformation[0] == null)
            return (null);
        switch (game.league.systemInformation[0]) {
            case "dfbnet":
                String[] parts = game.externalID.split("\\/");
                if (parts.length != 2)
                    break;
                return (String.format(Application.getInstance().getString(R.string.weblink_dfbnet_game), parts[0], parts[1]));
            case "sis":
                return (String.format(Application.getInstance().getString(R.string.weblink_sis_game), game.externalID));
        }
        return (null);
    }

    // Builds a web link for the venue, for four system codes only. Three codes fill their format
    // string from systemInformation entries 4, 3 and 2, the upper-cased country code from entry 5
    // (or "DE"), a month name, "+", the year, and the address ID. The fourth passes the address ID
    // and the raw game date. systemInformation must therefore have at least six entries.
    public static String buildAddressWeblink(Game game) {
        if (game == null)
            return (null);
        if (game.address == null)
            return (null);
        if (game.address.addressId == null || game.address.addressId.length() == 0)
            return (null);
        if (game.league.systemInformation[0] == null)
            return (null);
        switch (game.league.systemInformation[0]) {
            case "nuliga":
            case "nuligars":
            case "nuliga_tennis":
                SimpleDateFormat f = new SimpleDateFormat(SettingsManager.getInstance().general_date_format, HandballUtils.getDefaultLocale());
                String monthName = null;
                try {
                    // Without a date and time the current month is used, so the link still points
                    // somewhere. month_names must have twelve entries, because Calendar.MONTH runs
                    // from 0 to 11.
                    Calendar date = Calendar.getInstance();
                    if (game.hasDateAndTime())
                        date.setTime(f.parse(game.date));
                    monthName = Application.getInstance().getResources().getStringArray(R.array.month_names)[date.get(Calendar.MONTH)] + "+" + date.get(Calendar.YEAR);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String country = game.league.systemInformation[5] != null ? game.league.systemInformation[5].toUpperCase() : "DE";
                return (String.format(Application.getInstance().getString(R.string.weblink_nuliga_address), game.league.systemInformation[4], country, monthName, game.league.systemInformation[3], game.league.systemInformation[2], game.address.addressId));
            case "sis":
                return (String.format(Application.getInstance().getString(R.string.weblink_sis_address), game.address.addressId, game.date));
        }
        return (null);
    }

    // Favorite sides use the label set in parseGame, so with a favorite home team labelled "Ladies
    // TV" the title reads "Ladies TV vs " plus the guest team's name.
    public static String getGameTitle(Game game) {
        final boolean isHomeFavorite = game.isHomeFavorite();
        final boolean isGuestFavorite = game.isGuestFavorite();
        return ((isHomeFavorite ? game.homeTeam.favoriteName : game.homeTeam.name) + " vs " + (isGuestFavorite ? game.guestTeam.favoriteName : game.guestTeam.name));
    }

    public static String getSportNameFromArray(Sport sport) {
        String[] sports = Application.getInstance().getResources().getStringArray(R.array.sports);
        // A sport whose ordinal is beyond the array falls back to its first entry instead of
        // throwing.
        return (sports[sport.ordinal() < sports.length ? sport.ordinal() : 0]);
    }

    // Brings a tracked event up to date with the game. Untracked games and games without a date
    // and time return false at once. A game now before tGame is untracked, and nothing else is
    // changed. Otherwise the event is rewritten when the description hash differs. Returns true
    // only when the date or time changed. Errors are logged, the map is still saved and the result
    // is false.
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean updateCalendarEntry(Context context, JSONObject json, Game game, Calendar tGame, DateFormat f) {
        if (!json.has(game.league.leagueID))
            return (false);
        if (!game.hasDateAndTime())
            return (false);
        try {
            final JSONObject jsonLeague = json.getJSONObject(game.league.leagueID);
            if (!jsonLeague.has(game.gameID))
                return (false);
            final JSONObject jsonGame = jsonLeague.getJSONObject(game.gameID);
            final Calendar tCalendar = Calendar.getInstance();
            final String newDateTime = game.getDateTime();
            tCalendar.setTime(f.parse(newDateTime));
            if (tGame.after(tCalendar)) { // the game lies in the past, so it is no longer tracked
                // Only the tracking entry is removed; the event itself stays in the user's
                // calendar.
                jsonLeague.remove(game.gameID);
                unlinkCalendarIfEmpty(context, json, jsonLeague, game);
            } else {
                final int savedHash = jsonGame.getInt("hash");
                final String savedDateTime = jsonGame.getString("date");
                final String description = HandballUtils.buildGameDescription(context, game);
                // The description contains date, score, venue and officials, so a change to any of
                // them changes the hash. A score going from 0:0 to 25:23 adds a score line, so the
                // event is rewritten but false is returned, because the date is the same.
                final int descriptionHashCode = description.hashCode();
                if (savedHash == descriptionHashCode)
                    return (false);
                final int calendarID = jsonGame.getInt("id");
                jsonGame.put("hash", descriptionHashCode);
                jsonGame.put("date", newDateTime);

                final long dtStart = tCalendar.getTimeInMillis();
                // 60 * 1000L makes the product a long before it is added to the start time, so a
                // long game cannot overflow int.
                final long dtEnd = tCalendar.getTimeInMillis() + HandballUtils.getGameDurationMinutes(game) * 60 * 1000L;

                ContentValues event = new ContentValues();
                event.put(CalendarContract.Events.TITLE, HandballUtils.getGameTitle(game));
                event.put(CalendarContract.Events.DTSTART, dtStart);
                event.put(CalendarContract.Events.DTEND, dtEnd);
                event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                event.put(CalendarContract.Events.DESCRIPTION, description);
                event.put(CalendarContract.Events.EVENT_LOCATION, game.address != null ? game.address.toString() : "");

                final Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarID);
                // Updates the existing event in place by ID, so its calendar and reminders stay as
                // they are.
                context.getContentResolver().update(updateUri, event, null, null);
                Prefs.putJson(context.getString(R.string.save_calendar_entries), json);
                return (!savedDateTime.equals(newDateTime)); // true only if date/time has changed
            }
        } catch (JSONException | ParseException | IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        Logger.debug(HandballUtils.class, "updateOrUnlinkCalendarEntry", json.toString());
        Prefs.putJson(context.getString(R.string.save_calendar_entries), json);
        return (false);
    }

    // Once a league has no tracked games left, it is removed from json. When no league of the
    // game's group remains tracked, the group also leaves the whole-leagues list. json is changed
    // only in memory; the caller saves it.
    static private void unlinkCalendarIfEmpty(Context context, JSONObject json, JSONObject jsonLeague, Game game) {
        if (jsonLeague.length() == 0) {
            json.remove(game.league.leagueID);
            boolean removeFromUnlinkedLeague = true;
            for (Group.League l : game.group.leagues) {
                if (json.has(l.leagueID)) {
                    removeFromUnlinkedLeague = false;
                    break;
                }
            }
            if (removeFromUnlinkedLeague)
                Prefs.removeFromList(context.getString(R.string.save_calendar_whole_leagues), game.group.groupID, new ArrayList<>());

        }
    }

    // Returns the tracked {hash, date, id} object for the game, or null when the league or game is
    // not tracked.
    public static JSONObject getGameJson(JSONObject json, Game game) {
        if (!json.has(game.league.leagueID))
            return (null);
        try {
            if (!json.has(game.league.leagueID))
                return (null);
            final JSONObject jsonLeague = json.getJSONObject(game.league.leagueID);
            if (!jsonLeague.has(game.gameID))
                return (null);
            return (jsonLeague.getJSONObject(game.gameID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (null);
    }

    // Playtime plus pause, rounded up to a multiple of 15 minutes: 60+10=70 gives 75, and 60+15=75
    // stays 75. Leagues without a playtime use fixed defaults: soccer 120 minutes for adults and
    // 90 for youth, every other sport 75 and 60.
    public static int getGameDurationMinutes(Game game) {
        if (game.league.playtime > 0) {
            double x = game.league.playtime + game.league.pausetime;
            return ((int) (Math.ceil(x / 15) * 15));
        } else {
            switch (game.group.sport) {
                default:
                    return (game.group.isAdult ? 75 : 60);
                case SPORT_SOCCER:
                    return (game.group.isAdult ? 120 : 90);
            }
        }
    }

    public static void openNavigation(Activity activity, Address address) {
        if (address == null)
            return;
        // The "0,0" query form lets the map app search by the address text instead of coordinates;
        // Uri.encode escapes spaces and punctuation.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address.toShortString()));
        final Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Shows a toast instead of calling startActivity when no app handles geo URIs, which would
        // otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(Application.getInstance().getPackageManager()) == null) {
            Toast.makeText(activity, Application.getInstance().getString(R.string.dialog_navigation_software_not_installed), Toast.LENGTH_LONG).show();
            return;
        }
        activity.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static ArrayList<Setting> loadCalendars(Context context) {
        final String[] proj = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.NAME,
                CalendarContract.Calendars.VISIBLE,
                CalendarContract.Calendars.OWNER_ACCOUNT};
        ArrayList<Setting> calendars = new ArrayList<>();
        if (context.getContentResolver() == null)
            return (calendars);
        if (!HandballUtils.hasPermission(context, "android.permission.READ_CALENDAR"))
            return (calendars);
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, proj, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            int id = Integer.valueOf(cursor.getString(0));
            String name = cursor.getString(1);
            // VISIBLE is read as text, and anything other than "0" counts as visible.
            boolean visible = !cursor.getString(2).equals("0");
            String account = cursor.getString(3);
            if (visible && name != null) {
                calendars.add(new Setting(id, name, account));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return (calendars);
    }

    // json here is the league-level object, game ID → entry, not the whole map; the caller saves
    // it. Returns the event ID, or 0 when there is no date, the parse fails, permission is
    // missing, the insert fails or the entry cannot be written. An already tracked game returns
    // its saved ID without inserting, so no duplicate events are created.
    public static int insertCalendarEvent(Context context, JSONObject json, DateFormat f, Game game, int calendarID) {
        if (!game.hasDateAndTime())
            return (0);
        String dateTime = game.getDateTime();
        final Calendar beginTime = Calendar.getInstance();
        try {
            beginTime.setTime(f.parse(dateTime));
        } catch (ParseException pe) {
            return (0);
        }
        long startMillis = beginTime.getTimeInMillis();
        long endMillis = beginTime.getTimeInMillis() + HandballUtils.getGameDurationMinutes(game) * 60 * 1000L;

        Logger.debug(HandballUtils.class, "onOptionsItemSelected", "Adding calendar entry - begintime: " + startMillis + " - endtime: " + endMillis);

        String title = HandballUtils.getGameTitle(game);
        String description = HandballUtils.buildGameDescription(context, game);
        String location = game.address != null ? game.address.toString() : "";

        int calendarEventID;
        if (!HandballUtils.hasPermission(context, "android.permission.WRITE_CALENDAR"))
            return (0);
        if (json.has(game.gameID)) {
            try {
                calendarEventID = json.getJSONObject(game.gameID).getInt("id");
            } catch (JSONException e) {
                e.printStackTrace();
                return (0);
            }
        } else {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarID);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DTSTART, startMillis);
            event.put(CalendarContract.Events.DTEND, endMillis);
            // Times are stored with the device's default time zone, the same zone f uses when it
            // parses the start time.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.EVENT_LOCATION, location);
            // Marked busy, so the game shows as an occupied slot in the calendar.
            event.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (uri == null)
                return (0);
            // The provider returns the new event's content URI, and its last segment is the row
            // ID, so a URI ending in "/57" gives 57.
            calendarEventID = Integer.parseInt(uri.getLastPathSegment());
            try {
                JSONObject jsonEvent = new JSONObject();
                // The hash and date saved here are what updateCalendarEntry compares against
                // later, and the ID is what the delete methods use.
                jsonEvent.put("hash", description.hashCode());
                jsonEvent.put("date", dateTime);
                jsonEvent.put("id", calendarEventID);
                json.put(game.gameID, jsonEvent);
            } catch (JSONException e) {
                e.printStackTrace();
                return (0);
            }
        }
        return (calendarEventID);
    }

    // Adds one game to the chosen calendar, creating the league object in the tracked map if
    // needed. The map is saved only when an event ID came back, including the ID of an already
    // tracked game. A failed insert leaves Prefs as they were.
    public static int addGameToCalendar(Context context, DateFormat f, Game game, int calendarID) {
        final JSONObject json = Prefs.getJson(context.getString(R.string.save_calendar_entries));

        JSONObject jsonLeagueGames = null;
        try {
            if (json.has(game.league.leagueID))
                jsonLeagueGames = json.getJSONObject(game.league.leagueID);
            else {
                jsonLeagueGames = new JSONObject();
                json.put(game.league.leagueID, jsonLeagueGames);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonLeagueGames == null)
            return (0);

        int calendarEventID = HandballUtils.insertCalendarEvent(context, jsonLeagueGames, f, game, calendarID);
        if (calendarEventID != 0) {
            Logger.debug(HandballUtils.class, "addGameToCalendar", json.toString());
            Prefs.putJson(context.getString(R.string.save_calendar_entries), json);
        }
        return (calendarEventID);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void deleteGameCalendarEntry(Context context, Game game) {
        if (!HandballUtils.hasPermission(context, "android.permission.WRITE_CALENDAR"))
            return;
        final JSONObject json = Prefs.getJson(context.getString(R.string.save_calendar_entries));
        if (!json.has(game.league.leagueID))
            return;
        try {
            final JSONObject jsonLeague = json.getJSONObject(game.league.leagueID);
            if (!jsonLeague.has(game.gameID))
                return;
            final JSONObject jsonGame = jsonLeague.getJSONObject(game.gameID);

            final int calendarID = jsonGame.getInt("id");
            final Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarID);
            // The tracking entry is dropped before the provider delete, and the league object
            // stays even when it becomes empty.
            jsonLeague.remove(game.gameID);
            Prefs.removeFromList(context.getString(R.string.save_calendar_whole_leagues), game.group.groupID, new ArrayList<>());
            context.getContentResolver().delete(deleteUri, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug(HandballUtils.class, "deleteCalendarEntry", json.toString());
        Prefs.putJson(context.getString(R.string.save_calendar_entries), json);
    }

}
