/*
 * Supplies one lazily created DataManager whose team index is never reported invalid.
 */
package app.control;

/**
 * Empty placeholder for the {@link DataManager}.
 *
 */
public class EmptyDataSource extends DataManager {

    private static EmptyDataSource instance = null;

    /**
     * Protected, so instances come only from getInstance or subclasses.
     */
    protected EmptyDataSource() {
    }

    public static DataManager getInstance() {
        if(instance == null) {
            instance = new EmptyDataSource();
        }
        return instance;
    }

    @Override
    public boolean isTeamIndexInvalid() {
        return false;
    }
}
