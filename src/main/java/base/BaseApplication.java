package base;

/** Base of the app's Application: keeps the running instance for code that has no Context. */
public class BaseApplication extends android.app.Application {

    private static BaseApplication instance;

    public BaseApplication() {
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }
}
