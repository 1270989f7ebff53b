/*
 * Checks the parsing rules in HandballUtils with no network. parse builds a fixed group, one
 * address, date and time formatters set to Europe/Berlin and a three-team map, then calls
 * parseGame the way LeagueLoadTask does. The other tests cover favourite matching with regex
 * anchors, the ordering and handedness of Player, and TickerEvent equality.
 */
package app.league.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.league.model.Address;
import app.league.model.Game;
import app.league.model.Group;
import app.league.model.Player;
import app.league.model.Sport;
import app.league.model.Team;
import app.league.model.TickerEvent;
import app.util.HandballUtils;

/** Rules the league data load rests on: game JSON with optional keys, favourite-team anchors, squads, ticker events. */
@RunWith(RobolectricTestRunner.class)
public class LeagueDataRulesTest {

    /**
     * Team 1 is the exact club name, team 2 adds a suffix and team 3 adds a different prefix, so
     * each anchor form separates them differently.
     */
    private static HashMap<String, Team> teams() {
        HashMap<String, Team> teams = new HashMap<>();
        teams.put("1", new Team("1", "TG Cronenberg"));
        teams.put("2", new Team("2", "TG Cronenberg 2"));
        teams.put("3", new Team("3", "HSG Cronenberg"));
        return teams;
    }

    private static Game parse(Group.League league, String json) throws Exception {
        Group group = new Group();
        group.teamName = "Men";
        group.clubNameDisplay = "Cronenberger TG";
        // Visitor registration level 2 on the group is what a game without a "ve" key inherits.
        group.visitorRegistration = new Group.VisitorRegistration(2, null, null);
        HashMap<String, Address> addresses = new HashMap<>();
        addresses.put("A1", new Address("A1", "Hauptstr. 1", "42349", "Wuppertal", "GER"));
        SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.GERMANY);
        // Both formatters are set to Berlin so the output does not depend on the host's zone:
        // "2024-03-09T17:00:00+01:00" is winter time there and formats as 17:00.
        date.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        time.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        Game game = new Game();
        // as LeagueLoadTask passes them: the anchored club name, then the name without anchors
        HandballUtils.parseGame(group, league, game, new JSONObject(json), null, date, time, teams(), addresses,
                "not assigned", "^TG Cronenberg$", "TG Cronenberg", "Liga", true);
        return game;
    }

    @Test
    public void gameJsonWithAndWithoutOptionalKeys() throws Exception {
        Group.League sis = new Group.League();
        sis.externalID = "12345001";
        sis.systemInformation[0] = "sis";
        // There is no "id" and no "o", guest id 99 is not in the team map, and referee code "nna"
        // should give the notAssigned text that parse passes in.
        Game bare = parse(sis, "{g:'12', tH:'1', tG:'99', sH:25, sG:20, hH:12, hG:10, cH:2, cG:0, a:'A1', r:'nna'}");
        assertNull(bare.gameID);
        assertEquals("25:20", bare.score.toString());
        assertNull(bare.halfTimeScore2);
        assertEquals("not assigned", bare.referee);
        assertEquals("n/a", bare.guestTeam.name);
        assertEquals(2, bare.visitorRegistrationEnabled);        // the group's level
        // Worked example: "12345001" without its last three characters is "12345", and adding game
        // number "12" gives "1234512".
        assertEquals("1234512", bare.externalID);                // sis: league id without its last 3 chars + game no.
        // The favourite home team's display name is the group's teamName and clubNameDisplay
        // joined by a space.
        assertEquals("Men Cronenberger TG", bare.homeTeam.favoriteName);
        assertTrue(bare.isFavorite);

        // This game has "o" but no "d", so date stays null while originalDate is formatted; h3H is
        // an empty string.
        Game full = parse(new Group.League(), "{g:'13', id:'g13', o:'2024-03-09T17:00:00+01:00', tH:'3', tG:'1',"
                + " sH:0, sG:0, hH:0, hG:0, h2H:3, h2G:4, h3H:'', cH:0, cG:0, a:'A1', e:'X99', r:'Ref', j:'Judge', m:7, ve:0}");
        assertEquals("g13", full.gameID);
        assertNull(full.date);
        assertEquals("09.03.2024 17:00", full.originalDate);    // "o" only stands in for a missing date
        assertEquals("3:4", full.halfTimeScore2.toString());
        assertNull(full.halfTimeScore3);                       // "" means absent
        assertEquals("X99", full.externalID);
        assertEquals("Judge", full.judges);
        assertEquals(7, full.matchDay);
        assertEquals(0, full.visitorRegistrationEnabled);
        // Home team 3 fails the exact pattern, so its favoriteName equals its name; guest team 1
        // matches, so the game involves the favourite but not at home.
        assertEquals("HSG Cronenberg", full.homeTeam.favoriteName);
        assertTrue(full.involvesFavorite());                // the club's own team plays
        assertFalse(full.isHomeFavorite());
    }

    @Test
    public void favouriteTeamMatchingFollowsTheAnchors() throws Exception {
        // Each row gives the pattern and then the expected result for teams 1, 2 and 3; for
        // example, "^TG Cronenberg" also matches team 2 but not team 3.
        String[][] cases = {       // pattern, then whether teams 1, 2, 3 match
                {"^TG Cronenberg$", "1", "0", "0"},
                {"^TG Cronenberg", "1", "1", "0"},
                {"Cronenberg$", "1", "0", "1"},
                {"Cronenberg", "1", "1", "1"},
        };
        for (String[] c : cases) {
            for (int team = 1; team <= 3; team++) {
                // The second argument is the pattern with its anchors stripped, the same pair that
                // parse hands to parseGame.
                boolean match = HandballUtils.isTeamMatch(new JSONObject("{t:'" + team + "'}"), teams(), c[0], HandballUtils.stripRegexAnchors(c[0]));
                assertEquals(c[0] + " / team " + team, c[team].equals("1"), match);
            }
        }
    }

    @Test
    public void playersWithoutNumberSortByTextAndAnUnknownHandednessStaysItsCode() throws Exception {
        Player[] players = {new Player("12", "B", "RL"), new Player(), new Player("7", "A", "LA")};
        players[1].name = "C";
        Arrays.sort(players);
        // The player without a number comes first, and 7 sorts before 12, which shows the numbers
        // compare as numbers; as text "12" would come before "7".
        assertEquals("[, 7, 12]", Arrays.toString(players));

        Group group = new Group();
        group.sport = Sport.SPORT_HANDBALL;
        Player player = new Player();
        // Every other key is empty, so only the unknown handedness code "x" is tested; it must be
        // stored unchanged.
        HandballUtils.parsePlayer(group, null, player, new JSONObject("{nu:'9', na:'Jan', g:'m', p:'', i:'', ni:'', b:'', bp:'',"
                + " ms:'', ha:'x', s:'', w:'', n:'', a:'', c:'', r:'', ga:'', h:'', l:'', m:'', go:''}"));
        assertEquals("x", player.dominantSide);
    }

    @Test
    public void tickerEventsEqualByIdOrCreationTimeAreOneInAHashSet() {
        TickerEvent sent = new TickerEvent(TickerEvent.EventType.TYPE_GOAL, 1, 5), served = new TickerEvent(TickerEvent.EventType.TYPE_GOAL, 1, 5);
        // The ids match but the creation times differ, so equals and hashCode have to accept equal
        // ids even though createdAt differs.
        sent.eventId = served.eventId = 42;
        sent.createdAt = 1000;
        served.createdAt = 2000;
        assertEquals(sent, served);
        assertEquals(1, new HashSet<>(Arrays.asList(sent, served)).size());
    }
}
