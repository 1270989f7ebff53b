/*
 * Application subclass that sets up crash reporting, applies the stored UI language and keeps a
 * process-wide localized Context. attachBaseContext wraps the base context in a localized one
 * before onCreate runs. onCreate hands the same preference to AppCompatDelegate, and setLanguage
 * switches both later. A timer sets an inactivity flag, and a static helper forwards handled
 * exceptions to the crash reporter.
 */
package de.renritia.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import de.cronenbergertg.app.R;

import app.util.AppBuildConfig;
import app.util.Logger;

import app.control.AppState;
import app.control.Prefs;

import base.BaseApplication;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

/**
 * Crash reports are sent as key-value lists by HTTP POST, with build details taken from
 * AppBuildConfig.
 */
@AcraCore(buildConfigClass = AppBuildConfig.class, reportFormat = StringFormat.KEY_VALUE_LIST)
@AcraHttpSender(httpMethod = HttpSender.Method.POST, uri = "https://crash-reports.example/crash.php")

public class Application extends BaseApplication implements androidx.work.Configuration.Provider {

    /**
     * Set in attachBaseContext, replaced by setLanguage, and null again after onTerminate.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private Timer inactivityTimer;
    private TimerTask inactivityTask;
    /**
     * Set to true on the timer's thread once the scheduled delay passes, and reset to false by
     * stopInactivityTimer.
     */
    public boolean timedOut;

    /**
     * Returns silently when ACRA was never initialised, which happens when crash sending is
     * switched off in onCreate. Otherwise it tags the report with AppState.clientName as
     * device_uuid before sending.
     */
    public static void reportException(final Exception e) {
        if (!ACRA.isInitialised()) {
            return;
        }

        ACRA.getErrorReporter().putCustomData("device_uuid", AppState.clientName);
        ACRA.getErrorReporter().handleException(e);
    }

    /**
     * A null language means "read the stored preference", while an empty result means "no
     * override" and returns the context unchanged. For example, "de" becomes new Locale("de").
     * Every path that applies a locale returns the result wrapped in a ContextWrapper.
     */
    public static Context createLocalizedContext(Context context, String language) {
        String lang = language;
        if (lang == null) {
            lang = Prefs.getStringFor(context.getString(R.string.pref_key_language), "", context);
        }
        Logger.logClass(Application.class, "updateContext", "Selected language: " + lang);
        if (TextUtils.isEmpty(lang)) {
            return context;
        }

        final Locale locale = new Locale(lang);

        // From Android 13 the locale comes from AppCompatDelegate.setApplicationLocales in
        // onCreate and setLanguage, not from this context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // the context is returned unchanged
            return context;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Works on a copy of the configuration and builds a new context from it.
            // LocaleList.setDefault also changes the process-wide default list as a side effect.
            final Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            final LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);
        } else {
            // Before Android N the configuration object is changed in place and pushed back into
            // the same Resources.
            final Resources resources = context.getResources();
            final Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        // wrap
        return new ContextWrapper(context);
    }

    /**
     * An empty language clears the app locale list and localizes appContext with the current
     * default language instead of leaving it unchanged.
     */
    public static void setLanguage(String lang) {
        if (!TextUtils.isEmpty(lang)) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(lang));
        } else {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
            lang = Locale.getDefault().getLanguage();
        }

        appContext = Application.createLocalizedContext(Application.appContext, lang);
    }

    @Override
    protected void attachBaseContext(final Context base) {
        // Runs before onCreate, so the preference is read through the base context passed in.
        // onCreate later uses the context-free Prefs.getString.
        appContext = Application.createLocalizedContext(base, null);

        super.attachBaseContext(appContext);
    }

    public void startInactivityTimer() {
        this.inactivityTimer = new Timer();
        this.inactivityTask = new TimerTask() {
            @Override
            public void run() {
                Application.this.timedOut = true;
            }
        };

        // 600000 ms is ten minutes. The task runs once and only sets the flag.
        this.inactivityTimer.schedule(this.inactivityTask, 600000);
    }

    /**
     * Cancels the task and the timer when they exist. timedOut is cleared even when no timer was
     * ever started.
     */
    public void stopInactivityTimer() {
        if (this.inactivityTask != null) {
            this.inactivityTask.cancel();
        }

        if (this.inactivityTimer != null) {
            this.inactivityTimer.cancel();
        }

        this.timedOut = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The same language key as createLocalizedContext. An empty value leaves the app locales
        // as they are.
        final String lang = Prefs.getString(this.getString(R.string.pref_key_language), "");
        if (!TextUtils.isEmpty(lang)) {
            Logger.log(this, "onCreate", "Language set to: " + lang);
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(lang));
        }

        // if we want to send crash logs
        if (Prefs.getBoolean(this.getString(R.string.pref_key_send_crash_logs), true)) {
            // Crash sending defaults to true, so ACRA starts unless the user turned it off.
            ACRA.init(this);
        }
    }

    /** WorkManager initializes itself on first use with this default configuration. */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // getAppContext returns null from here on.
        appContext = null;
    }
}
