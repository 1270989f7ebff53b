/*
 * Reports a StringPair target with a success flag once work completes.
 */
package app.league.loader;

import app.league.model.StringPair;

public interface ResultCallback {

    void onResult(StringPair pair, boolean success);

}
