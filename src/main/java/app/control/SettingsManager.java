package app.control;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.util.HandballUtils;
import app.util.Logger;

import app.league.model.Address;
import app.league.model.Group;
import app.league.model.GameInfo;
import app.league.model.Incident;
import app.league.model.MatchData;
import app.league.model.NamedPair;
import app.league.model.SortOrder;
import app.league.model.Sponsor;
import app.league.model.SponsorRotation;
import app.league.model.Sport;
import app.league.model.StringPair;
import app.league.model.TeamBackground;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for retrieving and setting app settings from a settings.json file. To pull settings from the remote source, call {@link #retrieveSettings()}.
 *
 */
public class SettingsManager {
    public boolean enable_result_submission;
    public MatchData management;
    public String management_section_text;
    public String sponsors_section_text;
    public String sponsors_background_image;
    public String squad_active_since_text;
    public String app_name;                                 // App name
    public String ticketing_url;                            // Url to the app information about getting tickets
    public String ticketing_text;                           // Link text for the app information about getting tickets
    public String own_club_name;                            // Name of the club the app is written for
    public String own_web_site;
    public String own_club_name_display;                    // Club name to be displayed at the top of the drawer
    public String imprint_company;
    public String imprint_represented;
    public String imprint_address;
    public String imprint_phone;
    public String imprint_email;
    public String imprint_register;
    public String imprint_vat;
    public String imprint_supervisory;
    public String imprint_disclaimer;
    public String imprint_disclaimer_links;
    public String settings_last_modified;                   // The time the settings were last modified
    public String general_date_format;                      // Date format for use across the application
    public String general_time_format;                      // Time format for use across the application
    public String general_datetime_format;                  // Date time format for use across the application
    public String news_datetime_format;
    public String news_feed_date_format;                    // Date format used for parsing the dates in the news feed
    public String news_feed_date_locale;                    // Locale used for parsing the dates in the news feed
    public String news_feed_base_url;                       // The base url of the news feed
    public String background_image;                         // The background image to be used for the content
    public String drawer_background_image;                  // The background image to be used for the drawer
    public String drawer_background_image_android;          // The background image to be used for the drawer header
    public String drawer_header_image;                      // The top image to be used for the drawer header
    public String news_feed_url;                            // The url for the news feed
    public int apple_app_id;                                // The app id in the Apple App Store
    public Group[] groups;                                  // The groups the app will process data for
    public Sponsor[] sponsors;                              // The sponsors
    public SponsorRotation loadingSponsors;                 // The sponsors to be displayed in loading screen
    public int current_season;
    public boolean enable_live_ticker_qualification;        // Indicates whether the live ticker for qualification games is enabled
    public boolean enable_live_ticker_message;              // Indicates whether the live ticker error message is enabled
    public boolean show_qualification_link_in_adults;       // Indicates whether the pointer to our qualification games are shown in the adult leagues
    public boolean show_live_ticker_viewers;                // Indicates whether the live ticker viewers are displayed
    public boolean show_referee_in_calendar;                // Indicates whether the name chip for the referee in the calendar is displayed
    public boolean show_judges_in_calendar;                 // Indicates whether the name chip for the judges in the calendar is displayed
    public boolean show_address_in_calendar;                // Indicates whether the label for the address in the calendar is displayed
    public boolean show_address_id;                         // Indicates whether the label for the address ID is displayed in the header
    public boolean show_default_sponsors_in_games;          // Indicates whether the default sponsors should be displayed in the games
    public boolean show_default_sponsors_in_news;           // See show_default_sponsors_in_games.
    public int sponsors_minimum_visibility_ms;              // The minimum amount of time (in milliseconds), the default sponsor page must be visible
    private StringPair[] files;                             // The files to be downloaded, each with its remote timestamp
    public Integer visitors_preregistration_start_time;
    public Integer visitors_preregistration_end_time;
    public int favorites_months_before;
    public int favorites_months_after;
    public boolean settings_time_24hr;
    private boolean loaded;

    public SettingsManager() {
        // Defaults from resources apply until the settings file replaces them in reloadSettings.
        general_date_format = Application.getAppContext().getString(R.string.general_date_format);
        general_time_format = Application.getAppContext().getString(R.string.general_time_format);
        general_datetime_format = general_date_format + " " + general_time_format;
        news_datetime_format = general_datetime_format;
        reloadSettings();
    }

    /**
     * Checks if a file needs to be updated, based on its timestamp
     *
     * @param file   The name of the file and the timestamp of the remote file
     * @param folder The folder of the file
     * @return True or false, depending on if the file needs an update
     */
    public static boolean needsUpdate(StringPair file, String folder) {
        //if the file is not found, it needs to be retrieved
        if (!FileUtils.fileExists(file.key, folder))
            return true;

        // Only an exact string match of the saved and remote timestamps counts as up to date, so
        // the timestamps are compared as text and never by order.
        JSONObject timestamps = readSavedFileList();
        try {
            if (timestamps.has(file.key)) {
                Logger.debug(SettingsManager.class, "checkFileNeedsUpdate", "Timestamp: " + timestamps.getString(file.key) + "(local) - " + file.value + "(remote)");
                return !timestamps.getString(file.key).equals(file.value);
            } else {
                Logger.debug(SettingsManager.class, "checkFileNeedsUpdate", "No local file found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    private static JSONObject readSavedFileList() {
        return Prefs.getJson(Application.getAppContext().getString(R.string.save_file_list));
    }

    private static SettingsManager instance = null;

    /**
     * Lazily created and not synchronized; the first call also reads the settings file from
     * storage.
     */
    public static SettingsManager getInstance() {
        if (instance == null)
            instance = new SettingsManager();
        return instance;
    }

    public static Sponsor getLoadingSponsor(String id) {
        if (id == null)
            return null;
        return getInstance().loadingSponsorsById.get(id);
    }

    private HashMap<String, Sponsor> loadingSponsorsById;
    private HashMap<String, TeamBackground> adsById;

    private Group.League[] leagues;

    public static boolean hasManagement() {
        return (getInstance().management != null && !getInstance().management.isEmpty());
    }

    public static boolean hasNewsFeed() {
        return getInstance().news_feed_url != null && !getInstance().news_feed_url.equals("");
    }

    public static boolean isLoaded() {
        return getInstance().loaded;
    }

    public static boolean hasSponsors() {
        return getInstance().sponsors != null && getInstance().sponsors.length > 0;
    }

    public static boolean hasTicketing() {
        return getInstance().ticketing_url != null && !getInstance().ticketing_url.equals("");
    }

    /**
     * The id is passed to the rotation as given, and the global rotation uses an empty id.
     */
    private SponsorRotation parseLoadingSponsors(JSONArray sArray, String id) throws JSONException {
        Sponsor[] sponsors = new Sponsor[sArray.length()];
        for (int i = 0; i < sArray.length(); i++) {
            String sid = sArray.getString(i);
            sponsors[i] = loadingSponsorsById.get(sid);
        }

        return new SponsorRotation(sponsors, id);
    }

    public static boolean hasVisitorRegistration() {
        if (getInstance().visitors_enable_registration > 0)
            return true;

        // Throws NullPointerException when no groups were loaded, since groups stays null until a
        // settings file with "g" is read.
        for (Group group : getInstance().groups) {
            if (group.visitorRegistration.level > 0)
                return true;
        }

        return false;
    }

    private static void processReceivedSettings(String settings) {

        Logger.debug(SettingsManager.class, "processReceivedSettings", "Processing received settings");

        if (settings != null) {
            try {
                Logger.debug(SettingsManager.class, "processReceivedSettings", "Saving json file...");

                // Only stores the text; the running instance keeps its old values until reload is
                // called.
                FileUtils.writeString(FILE_SETTINGS, settings);

                Logger.debug(SettingsManager.class, "processReceivedSettings", "Finished saving json file");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            Logger.debug(SettingsManager.class, "processReceivedSettings", "No settings received");

    }

    public boolean visitors_enable_2g_status;                     // Enables providing of 2g information for visitor registration
    public boolean visitors_remember_policies;                    // Enables saving of visitor private details
    public boolean visitors_require_email;                        // Requires visitors to provide an e-mail address
    public int visitors_enable_registration;                      // The visitor registration level; values above 0 enable the registration
    public int visitors_maximum_additional_persons;               // The count of other persons (excluding the participant, so not counting the participant) the visitor can add
    public int visitors_registration_lead_time;                   // The time before a match start in which a registration of visitors is valid
    public int visitors_registration_past_time;                   // The time after a match start in which a registration of visitors is valid

    public static void retrieveSettings() throws IOException {
        Logger.debug(SettingsManager.class, "retrieveSettings", "Starting to receive settings...");
        // Network call that throws on failure; it must run off the main thread on Android.
        URL url = new URL(String.format(Application.getAppContext().getString(R.string.data_url_settings), "cronenbergertg"));
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);

        // The response body is read as gzip, so the server must send compressed data.
        String settings = HandballUtils.readGzipString(connection.getInputStream());

        Logger.debug(SettingsManager.class, "retrieveSettings", "Received settings, now processing...");
        processReceivedSettings(settings);

        Logger.debug(SettingsManager.class, "retrieveSettings", "Finished processing new settings...");
    }

    /**
     * A first call builds the instance, which loads the file already, so an explicit reload is
     * needed only for an existing instance.
     */
    public static void reload() {
        if (instance == null)
            getInstance();
        else
            instance.reloadSettings();
    }

    /**
     * Reads the settings file saved by processReceivedSettings and fills this instance from it;
     * sections missing from the JSON leave their earlier values in place.
     */
    private void reloadSettings() {
        try {
            long time = System.currentTimeMillis();

            String jsonText = FileUtils.readFile(FILE_SETTINGS);
            ObjectMapper mapper = new ObjectMapper();
            mapper.registerModule(new JsonOrgModule());
            JSONObject response = mapper.readValue(jsonText, JSONObject.class);

            if (response.has("s")) {
                JSONObject settings = response.getJSONObject("s");
                Iterator<String> i = settings.keys();
                while (i.hasNext()) {
                    String name = i.next();
                    Object value = settings.get(name);
                    try {
                        // Only public fields are reachable through getField, so a key in "s" can
                        // set any public field of this class by name, while private fields such as
                        // files and loaded cannot be set this way.
                        Field f = SettingsManager.class.getField(name);
                        // The lookup is keyed by the boxed JSON value class, so a Boolean or
                        // Integer from the parser can be assigned to a primitive boolean or int
                        // field; a Long value never matches an int field here and falls through to
                        // the type mismatch log.
                        Class<?> primitive = map.get(value.getClass());
                        // JSONObject.NULL is a sentinel, not Java null; setting null on a
                        // primitive field throws IllegalArgumentException, which is caught below
                        // and only logged.
                        if (value == JSONObject.NULL)
                            f.set(this, null);
                        else if ((primitive != null && f.getType().equals(primitive)) || f.getType().isInstance(value))
                            f.set(this, value);
                        else if (f.getType().equals(String.class))
                            f.set(this, value.toString());
                        else
                            Logger.log(this, "reloadSettings", "Trying to set \"" + value.getClass().getSimpleName() + "\" value for field \"" + name + "\" which is actually of type \"" + f.getType().getSimpleName() + "\"");
                    } catch (NoSuchFieldException ex) {
                        Logger.log(this, "reloadSettings", "Trying to access nonexistent field \"" + name + "\"");
                    } catch (SecurityException ex) {
                        Logger.log(this, "reloadSettings", "Trying to access private field \"" + name + "\"");
                    } catch (IllegalArgumentException ex) {
                        Logger.log(this, "reloadSettings", "Invalid value \"" + value + "\" for field \"" + name + "\"");
                    }
                }
            }

            //parse loading sponsor informations
            loadingSponsorsById = new HashMap<>();
            if (response.has("ls")) {
                JSONArray sponsorArray = response.getJSONArray("ls");
                for (int i = 0; i < sponsorArray.length(); i++) {
                    JSONObject sponsor = sponsorArray.getJSONObject(i);

                    // A missing or non-numeric "t" leaves the duration at 0 instead of aborting
                    // the reload.
                    int d = 0;
                    try {
                        d = Integer.parseInt(sponsor.getString("t"));
                    } catch (JSONException | NumberFormatException ex) {
                    }

                    String id = "";
                    if (sponsor.has("id"))
                        id = sponsor.getString("id");
                    Sponsor loadingScreen = new Sponsor(id, sponsor.getString("i"), sponsor.getString("u"), d);

                    loadingSponsorsById.put(id, loadingScreen);
                }
            }

            //parse ad informations
            adsById = new HashMap<>();
            if (response.has("ai")) {
                JSONArray adArray = response.getJSONArray("ai");
                for (int i = 0; i < adArray.length(); i++) {
                    JSONObject club = adArray.getJSONObject(i);

                    int s = 0;
                    try {
                        s = Integer.parseInt(club.getString("s"));
                    } catch (JSONException | NumberFormatException ex) {
                    }

                    // The alpha default 0.08 is kept when "a" is missing or cannot be parsed, for
                    // example "0,5" with a comma.
                    float a = 0.08f;
                    try {
                        a = Float.parseFloat(club.getString("a"));
                    } catch (JSONException | NumberFormatException ex) {
                    }

                    TeamBackground bg = new TeamBackground(club.getString("i"), s, a);

                    adsById.put(club.getString("id"), bg);
                }
            }

            //parse leagues before groups, because groups will access the league array with a numerical id
            if (response.has("l")) {
                JSONArray leagueArray = response.getJSONArray("l");

                leagues = new Group.League[leagueArray.length()];
                for (int i = 0; i < leagueArray.length(); i++) {
                    leagues[i] = new Group.League();
                    JSONObject league = leagueArray.getJSONObject(i);
                    leagues[i].leagueID = league.getString("i");
                    if (!league.isNull("e"))
                        leagues[i].externalID = league.getString("e");
                    if (!league.isNull("cn"))
                        leagues[i].clubName = league.getString("cn");
                    if (!league.isNull("system"))
                        leagues[i].systemInformation[0] = league.getString("system");
                    if (!league.isNull("type"))
                        leagues[i].systemInformation[1] = league.getString("type");
                    if (!league.isNull("champ"))
                        leagues[i].systemInformation[2] = league.getString("champ");
                    if (!league.isNull("federation"))
                        leagues[i].systemInformation[3] = league.getString("federation");
                    if (!league.isNull("urlpart"))
                        leagues[i].systemInformation[4] = league.getString("urlpart");
                    if (!league.isNull("country"))
                        leagues[i].systemInformation[5] = league.getString("country");
                }
            }

            if (response.has("g")) {

                JSONArray groupArray = response.getJSONArray("g");

                groups = new Group[groupArray.length()];
                for (int i = 0; i < groupArray.length(); i++) {
                    JSONObject group = groupArray.getJSONObject(i);
                    groups[i] = new Group();
                    groups[i].groupID = group.getString("i");

                    if (!group.isNull("t"))
                        groups[i].teamName = group.getString("t");

                    if (!group.isNull("cnd"))
                        groups[i].clubNameDisplay = group.getString("cnd");

                    if (!group.isNull("tl"))
                        groups[i].teamLogo = group.getString("tl");


                    groups[i].isAdult = group.getBoolean("ad");
                    if (!group.isNull("ag"))
                        groups[i].age = group.getString("ag");
                    if (!group.isNull("ge"))
                        groups[i].gender = group.getString("ge");
                    groups[i].solvoLinEnabled = group.getBoolean("lt");
                    // The numbers are used as ordinal positions of the enums, so the JSON must use
                    // the same order as the enum constants; a value outside the range throws and
                    // aborts the reload.
                    groups[i].sport = Sport.values()[group.getInt("sp")];
                    groups[i].gameOrder = SortOrder.values()[group.getInt("go")];
                    if (!group.isNull("lsp")) {
                        // Loading sponsors come from loadingSponsorsById, so the "ls" section
                        // must be parsed first; an unknown id leaves a null entry in the rotation.
                        groups[i].teamLoadingSponsors = parseLoadingSponsors(group.getJSONArray("lsp"), group.getString("i"));
                    }
                    if (!group.isNull("ts")) {
                        JSONObject s = group.getJSONObject("ts");
                        groups[i].tableSponsor = new Sponsor(s.getString("i"), s.getString("u"));
                    }
                    if (!group.isNull("tba")) {
                        // Ads must already be parsed from "ai" before this lookup; an unknown id
                        // gives null.
                        groups[i].teamBackground = getAdvertisement(group.getString("tba"));
                    }
                    // Each group starts with the global visitor registration values, which come
                    // from the "s" section parsed above; "vr" then overrides individual values.
                    groups[i].visitorRegistration = new Group.VisitorRegistration(visitors_enable_registration, visitors_preregistration_start_time, visitors_preregistration_end_time);
                    if (!group.isNull("vr")) {
                        JSONObject vr = group.getJSONObject("vr");
                        if (!vr.isNull("r"))
                            groups[i].visitorRegistration.level = vr.getInt("r");

                        if (!vr.isNull("ps"))
                            groups[i].visitorRegistration.minValue = vr.getInt("ps");

                        if (!vr.isNull("pe"))
                            groups[i].visitorRegistration.maxValue = vr.getInt("pe");
                    }
                    if (!group.isNull("l")) {
                        JSONArray leagues = group.getJSONArray("l");

                        groups[i].leagues = new Group.League[leagues.length()];
                        for (int j = 0; j < leagues.length(); j++) {
                            int index = leagues.getJSONObject(j).getInt("p");
                            // An out of range index leaves that slot of the group's league array
                            // null rather than failing; a negative index still throws and aborts
                            // the whole reload.
                            if (index < this.leagues.length)
                                groups[i].leagues[j] = this.leagues[index];
                        }
                    }
                }
            } else
                throw new Exception("Unable to load old settings file");

            if (response.has("sp")) {
                JSONArray sArray = response.getJSONArray("sp");
                sponsors = new Sponsor[sArray.length()];
                for (int i = 0; i < sArray.length(); i++) {
                    JSONObject s = sArray.getJSONObject(i);

                    String id = "";
                    if (s.has("id"))
                        id = s.getString("id");
                    Sponsor sponsor = new Sponsor(id, s.getString("i"), s.getString("d"), s.getString("u"), s.getString("e"), s.getString("f"), s.getString("p"));
                    sponsors[i] = sponsor;
                }
            }

            if (response.has("lsp")) {
                JSONArray lsp = response.getJSONArray("lsp");
                loadingSponsors = parseLoadingSponsors(lsp, "");
            }

            if (response.has("f")) {
                JSONObject fileMap = response.getJSONObject("f");
                JSONArray fileMapNames = fileMap.names();
                if (fileMapNames != null) {
                    files = new StringPair[fileMapNames.length()];
                    for (int i = 0; i < fileMapNames.length(); i++) {
                        String name = fileMapNames.getString(i);
                        JSONObject file = fileMap.getJSONObject(name);
                        files[i] = new StringPair(name, file.getString("l"));
                    }
                }
            }

            if (response.has("m")) {
                JSONObject m = response.getJSONObject("m");
                management = new MatchData();

                // "i" may be a non-object placeholder, in which case no icon is set; a missing "i"
                // key still throws.
                if (m.get("i").getClass() == JSONObject.class) {
                    JSONObject icon = m.getJSONObject("i");
                    management.team = new StringPair(icon.getString("f"), icon.getString("l"));
                }

                JSONArray d = m.getJSONArray("d");
                management.cards = new NamedPair[d.length()];
                for (int i = 0; i < d.length(); i++) {
                    JSONObject id = d.getJSONObject(i);
                    management.cards[i] = new NamedPair();
                    management.cards[i].key = id.getString("l");
                    management.cards[i].value = id.getString("b");
                }

                JSONObject c = m.getJSONObject("c");
                Iterator<String> cIterator = c.keys();
                while (cIterator.hasNext()) {
                    String lockerId = cIterator.next();
                    JSONObject node = c.getJSONObject(lockerId);

                    String lockerName = node.isNull("t") ? null : node.getString("t");
                    JSONArray entries = node.getJSONArray("e");
                    // The locker keys choose which MatchData fields are filled; any other key is
                    // ignored.
                    switch (lockerId) {
                        case "0":
                            management.homeTeamName = lockerName;
                            management.goals = parseEntries(entries);
                            break;
                        case "1":
                            management.guestTeamName = lockerName;
                            management.missedShots = parseEntries(entries);
                            break;
                        case "2":
                            management.startTime = lockerName;
                            management.saves = parseEntries(entries);
                            break;
                        case "90":
                            management.venue = lockerName;
                            management.substitutions = parseEvents(entries);
                            break;
                    }
                }
            }

            // When the settings name no club, the app name stands in for the name and for the
            // drawer display name.
            if (own_club_name == null)
                own_club_name = app_name;

            if (own_club_name_display == null)
                own_club_name_display = app_name;

            // Rebuilt because the date or time format may have been replaced by the "s" section;
            // for example "dd.MM.yyyy" and "HH:mm" give "dd.MM.yyyy HH:mm".
            general_datetime_format = general_date_format + " " + general_time_format;

            long timeSpent = System.currentTimeMillis() - time;
            Logger.log(this, "reloadSettings", "Loading settings took " + timeSpent + "ms to complete");

            // Set only after every section parsed without an exception; any failure above leaves
            // this flag unchanged.
            loaded = true;
        } catch (Exception ex) {
            Logger.log(this, "reloadSettings", "Error loading saved settings");
            ex.printStackTrace();
        }
    }

    private GameInfo[] parseEvents(JSONArray jsonArray) throws JSONException {
        GameInfo[] values = new GameInfo[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject entry = jsonArray.getJSONObject(i);
            values[i] = new GameInfo();
            values[i].title = entry.getString("t");
            values[i].subtitle = entry.getString("s");
            values[i].address = new Address(null, null,
                    entry.getString("st"),
                    entry.getString("z") + " " + entry.getString("c"),
                    entry.has("co") ? entry.getString("co") : null);
            values[i].notes = entry.getString("d");
            if (entry.get("i").getClass() == JSONObject.class) {
                JSONObject icon = entry.getJSONObject("i");
                values[i].club = new StringPair(icon.getString("f"), icon.getString("l"));
            }
        }

        return values;
    }

    private Incident[] parseEntries(JSONArray jsonArray) throws JSONException {
        Incident[] values = new Incident[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject entry = jsonArray.getJSONObject(i);
            values[i] = new Incident();
            HandballUtils.parsePlayer(null, null, values[i], entry);
        }

        return values;
    }

    private static final String FILE_SETTINGS = "settings.json";
    // Maps boxed types to their primitive types, for assigning values to primitive fields
    public static final Map<Class<?>, Class<?>> map = new HashMap<>();

    static {
        map.put(Boolean.class, boolean.class);
        map.put(Byte.class, byte.class);
        map.put(Short.class, short.class);
        map.put(Character.class, char.class);
        map.put(Integer.class, int.class);
        map.put(Long.class, long.class);
        map.put(Float.class, float.class);
        map.put(Double.class, double.class);
    }

    /**
     * Downloads a single file from the remote source directory. The file will only be saved if
     * its timestamp has changed or if it has been deleted locally.
     *
     * @param file   The name of the file and its remote timestamp
     * @param folder The folder of the file
     */
    public static boolean downloadFile(StringPair file, String folder) {
        //Don't try to process empty name
        if (file.key == null)
            return false;

        Logger.debug(SettingsManager.class, "retrieveFiles", "Checking if \"" + file.key + "\" needs to be downloaded to folder " + folder);
        //If the file has already been received and the timestamp has not changed, keep old file
        if (!needsUpdate(file, folder)) {
            return true;
        }

        try {
            String urlString = String.format(Application.getAppContext().getString(R.string.data_url_files), "cronenbergertg", folder != null ? folder : "", file.key, HandballUtils.getDensityBucket());
            Logger.debug(SettingsManager.class, "retrieveFiles", "Downloading file from " + urlString);


            URL url = new URL(urlString);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);

            // Any status other than 200 skips the file, so redirects are not followed into a save.
            if (connection.getResponseCode() != 200) {
                int statusCode = connection.getResponseCode();
                Logger.debug(SettingsManager.class, "retrieveFiles", "Request returned status code " + statusCode + ", continuing...");
                return false;
            }
            // The timestamp is stored only after the file was written, so a failed write is
            // retried on the next run.
            FileUtils.writeFile(connection.getInputStream(), file.key, folder);

            JSONObject timestamps = readSavedFileList();
            timestamps.put(file.key, file.value);
            saveFileList(timestamps);
            Logger.debug(SettingsManager.class, "retrieveFiles", "Successfully received file");
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Downloads all files listed in the loaded settings.
     */
    public static void downloadFiles() {
        Logger.debug(SettingsManager.class, "retrieveFiles", "Starting to receive files...");
        if (getInstance().files == null) {
            Logger.debug(SettingsManager.class, "retrieveFiles", "No files to process...");
            return;
        }

        for (StringPair file : getInstance().files) {
            // Results are ignored, so one failed file does not stop the others.
            downloadFile(file, null);
        }

        Logger.debug(SettingsManager.class, "retrieveFiles", "Finished processing new files...");
    }

    private static void saveFileList(JSONObject timestamps) {
        Prefs.putJson(Application.getAppContext().getString(R.string.save_file_list), timestamps);
    }

    public TeamBackground getAdvertisement(String id) {
        // Null until reloadSettings has reached the ad section.
        if (adsById == null)
            return null;

        return adsById.get(id);
    }
}
