package de.renritia.activity.visit;

import app.main.StyledActionBarActivity;

/**
 * Visitor registration for one game, handed over as the extra package name + ".game": hosts the
 * contact data form and the registration (issue #14 brings in the form and its fragments).
 */
public class VisitGameActivity extends StyledActionBarActivity {
}
