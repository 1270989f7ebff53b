/*
 * Identifies a team by its id and name together, which drive both equality and hashing, while
 * ordering uses only the name.
 */
package app.league.model;

import java.io.Serializable;

public class Team implements Serializable, Comparable<Team> {

    public String id;
    public String name;
    public String favoriteName;

    public Team(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int compareTo(Team another) {
        return name.compareTo(another.name);
    }

    /**
     * True for the club's own team, whose favoriteName differs from its name.
     */
    public boolean isFavorite() {
        // A null favoriteName also counts as favorite, since name.equals(null) is false.
        return !name.equals(favoriteName);
    }

    @Override
    public boolean equals(Object another) {
        // Both id and name must match, in line with hashCode. Two teams with the same name but
        // different ids compare as 0 yet are not equal.
        return another instanceof Team && (id.equals(((Team)another).id) && name.equals(((Team)another).name));
    }

    @Override
    public int hashCode() {
        return (id + name).hashCode();
    }

    public String toString() {
        return name + " (" + id + ")";
    }

}
