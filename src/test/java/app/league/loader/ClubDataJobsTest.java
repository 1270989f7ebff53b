/*
 * Runs the settings and league-data download jobs end to end against ClubServer under Robolectric.
 * AsyncTask work runs inline and the main looper is drained after each start, so a load has
 * finished before the assertions run. Host chains the callbacks: onDataLoaded asks for the
 * selected team's games, setLoading reloads tables only when something changed, and
 * onTablesReloaded marks the end. DataManager and SettingsManager are singletons shared by all
 * tests, so each test loads settings before any league data. The error test sets the server to
 * fail and resets it in finally.
 */
package app.league.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.cronenbergertg.app.R;

import app.control.DataManager;
import app.control.FileUtils;
import app.control.SettingsManager;
import app.league.model.Group;
import app.league.model.Sport;
import app.league.model.TableRow;

import stubs.ClubServer;

/** The download jobs against the stand-in club server: settings (+ files) and league data. */
@RunWith(RobolectricTestRunner.class)
public class ClubDataJobsTest {

    /** Joins the tasks as LeagueController does: data loaded -> the team's leagues -> table rows. */
    private static class Host implements DataLoadHost, TickerListener, TableHost {
        /**
         * The singleton, so loading, loadFailed, seasonData and json persist across Host instances
         * and across tests.
         */
        final DataManager data = DataManager.getInstance();
        /**
         * Set by the first and last callbacks, so a test can tell how far the chain got.
         */
        boolean dataLoaded, tablesReloaded;

        public DataManager getTickerData() { return data; }
        /**
         * Runs even when the download failed; team games are requested only on success, and only
         * for the one selected team.
         */
        public void onDataLoaded(boolean changed) {
            dataLoaded = true;
            data.loading = false;
            if (!data.loadFailed)
                data.loadTeamGames(this, new Group[]{data.getSelectedTeam()});
        }
        /**
         * An unchanged or failed team-games load ends the chain here, so onTablesReloaded is never
         * called and tablesReloaded stays false.
         */
        public void setLoading(boolean changed) {
            data.loading = false;
            if (!data.loadFailed && changed)
                data.loadTables(this);
        }
        public void setListAdapters() { }
        public void onTablesReloaded() { data.loading = false; tablesReloaded = true; }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        ClubServer.start();
    }

    @Before
    public void runTasksInline() {
        // Background work runs on the calling thread; anything the task posts to the paused main
        // looper still needs the idle() calls below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void loadSettings() {
        // The empty callback is enough, because the idle() that follows lets SettingsManager fill
        // before the method returns.
        new SettingsLoadTask(() -> { }).execute();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Host loadLeagueData() {
        Host host = new Host();
        // initTeams and teamIndex 0 select the first team, which onDataLoaded later passes to
        // loadTeamGames.
        host.data.initTeams();
        host.data.teamIndex = 0;
        // The data URL is the data_url format filled with the club key, as the app builds it.
        host.data.loadFile(host, String.format(RuntimeEnvironment.getApplication().getString(R.string.data_url), "cronenbergertg"), "");
        // Draining the looper runs the whole chain (data, team games, tables) before the host is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void settingsLoadParsesGroupsLeaguesSponsorsAndDownloadsFiles() {
        loadSettings();

        assertTrue(SettingsManager.isLoaded());
        SettingsManager settings = SettingsManager.getInstance();
        assertEquals(2, settings.groups.length);
        Group men = settings.groups[0];
        assertEquals("men1", men.groupID);
        assertEquals(Sport.SPORT_HANDBALL, men.sport);
        assertEquals("vlm", men.leagues[0].leagueID);
        assertEquals("sis", men.leagues[0].systemInformation[0]);
        assertEquals("sponsor_table", men.tableSponsor.image);
        assertNotNull(men.teamLoadingSponsors.getSponsor());
        assertEquals(2, settings.sponsors.length);
        // Reading the image back shows that the settings load also downloaded the files it lists.
        assertNotNull(FileUtils.readPngImage("sponsor_table"));   // one of the files settings "f" lists
        assertTrue(FileUtils.fileExists("data_from_1.png", null));
    }

    @Test
    public void leagueDataLoadFillsResultsScheduleAndStandings() {
        loadSettings();
        // With seasonData null, calling loadTeamGames before any data load must not throw, and the
        // full load that follows must still succeed.
        DataManager.getInstance().seasonData = null;   // team games asked for before any data load
        DataManager.getInstance().loadTeamGames(new Host(), SettingsManager.getInstance().groups);
        Host host = loadLeagueData();

        DataManager data = host.data;
        assertTrue(host.tablesReloaded);
        assertFalse(data.loadFailed);
        assertFalse(data.seasonData.rows.isEmpty());               // standings
        assertFalse(data.seasonData.results.isEmpty());           // results
        assertFalse(data.seasonData.schedule.isEmpty());              // upcoming games
        assertNotNull(data.seasonData.firstValue().players);       // squad
        int own = 0;
        // Only the favourite team gets a favoriteName that differs from its name, so exactly one
        // row should differ.
        for (TableRow row : data.seasonData.rows)
            if (!row.team.name.equals(row.team.favoriteName)) own++;
        assertEquals("the club's own row", 1, own);
        // The list rows are built one per standings entry and one per result.
        assertEquals(data.seasonData.rows.size(), data.standingRows.size());
        assertEquals(data.seasonData.results.size(), data.resultRows.size());
        assertTrue("saved for the next start", FileUtils.fileExists("DataManager.json", null));
    }

    @Test
    public void serverErrorFallsBackToTheSavedFile() {
        loadSettings();
        try {
            // Every request now gets status 500; finally sets it back to 0 so later tests get
            // normal answers.
            ClubServer.failWith(500);
            Host host = loadLeagueData();
            assertTrue(host.dataLoaded);
            // With no DataManager.json yet there is nothing to fall back to, so the load counts as
            // failed.
            assertTrue("nothing saved yet", host.data.loadFailed);

            // A minimal saved file with empty "g" and "l" objects; the server still fails, so the
            // next load must read this file instead.
            FileUtils.writeString("DataManager.json", "{\"g\":{}, \"l\":{}}");
            host = loadLeagueData();
            assertTrue(host.data.fromSavedFile);                   // marks data read from the saved file
            assertTrue(host.data.json.has("g"));
        } finally {
            ClubServer.failWith(0);
        }
    }
}
