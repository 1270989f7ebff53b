package app.league.model;

/**
 * One member entry of the club management ("m" in the settings), parsed like a squad member.
 */
public class Incident extends GameDetail {

}
