/*
 * Serializable holder for a single team given as a string pair.
 */
package app.league.model;

import java.io.Serializable;

public class ResultHolder implements Serializable {

    public StringPair team;

}
