/*
 * Plain serializable pair of key and value strings.
 */
package app.league.model;

import java.io.Serializable;

public class NamedPair implements Serializable {

    public String key;
    public String value;

}
