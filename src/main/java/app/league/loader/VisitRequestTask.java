/*
 * Sends a visitor's contact data, plus any extra persons, to a server as a form-encoded HTTPS POST
 * on a background thread, then reports the outcome to a TickerEventListener on the main thread.
 * doInBackground builds the URL and body, sends the request, and stores the status code and the
 * JSON reply's "message" and "data" in fields. onPostExecute reads those fields and picks one
 * listener callback by status code. AsyncTask always runs onPostExecute after doInBackground, so
 * this hand-off needs no locking.
 */
package app.league.loader;

import android.os.AsyncTask;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import app.control.AppState;
import app.league.model.ContactData;
import app.util.HandballUtils;
import app.util.Logger;

public class VisitRequestTask extends AsyncTask<String, Void, Void> {

    private TickerEventListener callback;
    private ContactData contact;
    private String action;

    /**
     * Set by doInBackground and read only by onPostExecute. If an IOException stops the request,
     * responseCode stays 0 and message stays null, so onPostExecute takes its default branch.
     */
    private int responseCode;
    private String message;
    private String token;
    private int registrationId;
    private JSONObject data;
    private String blockId;

    /**
     * A null blockId or token is later sent as an empty string, and a registrationId of zero or
     * less is sent as an empty value.
     */
    public VisitRequestTask(TickerEventListener callback, ContactData contact, String action, String blockId, String token, int registrationId) {
        super();

        this.callback = callback;
        this.contact = contact;
        this.action = action;
        this.blockId = blockId;
        this.token = token;
        this.registrationId = registrationId;
    }

    @Override
    protected Void doInBackground(String... _args) {

        try {
            Logger.log(this, "doInBackground", "Trying to send contact data...");

            // The URL template gets a fixed first argument, the action, and the first three
            // execute arguments, each URL-encoded. Callers must pass at least three strings.
            URL url = new URL(String.format(Application.getAppContext().getString(R.string.contact_data_url), "cronenbergertg",
                    HandballUtils.urlEncode(action),
                    HandballUtils.urlEncode(_args[0]),
                    HandballUtils.urlEncode(_args[1]),
                    HandballUtils.urlEncode(_args[2])));
            Logger.log(this, "doInBackground", "URL: " + url.toString());

            // Builds array-style form fields indexed from zero. For two persons it yields
            // "&additional_persons[0][name]=…&additional_persons[0][gg]=…&additional_persons[1][name]=…&additional_persons[1][gg]=…".
            // With no persons it stays empty.
            StringBuilder additionalPersons = new StringBuilder();
            int i = 0;
            for (ContactData.ContactPerson person : contact.additionalPersons) {

                additionalPersons.append("&additional_persons[");
                additionalPersons.append(i);
                additionalPersons.append("][name]=");
                additionalPersons.append(HandballUtils.urlEncode(person.name));

                additionalPersons.append("&additional_persons[");
                additionalPersons.append(i);
                additionalPersons.append("][gg]=");
                additionalPersons.append(HandballUtils.urlEncode(person.gg));
                ++i;
            }

            // The persons string is passed as the last argument without further encoding, because
            // its values were already encoded above.
            String postData = String.format(Application.getAppContext().getString(R.string.contact_data_url_post), HandballUtils.urlEncode(AppState.clientName),
                    HandballUtils.urlEncode(blockId != null ? blockId : ""),
                    HandballUtils.urlEncode(token != null ? token : ""),
                    HandballUtils.urlEncode(registrationId > 0 ? "" + registrationId : ""),
                    HandballUtils.urlEncode(contact.name),
                    HandballUtils.urlEncode(contact.street),
                    HandballUtils.urlEncode(contact.zip),
                    HandballUtils.urlEncode(contact.city),
                    HandballUtils.urlEncode(contact.phone),
                    HandballUtils.urlEncode(contact.email),
                    HandballUtils.urlEncode(contact.gg),
                    additionalPersons.toString());

            Logger.log(this, "doInBackground", "POST: " + postData);

            // The cast requires an https URL. Redirects are not followed, so a 3xx status reaches
            // onPostExecute and ends in its default branch.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
            connection.setConnectTimeout(10000);
            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "UTF-8");
            connection.setRequestProperty("Content-Length", "" + postData.getBytes().length);
            connection.setUseCaches(false);

            Logger.log(this, "doInBackground", "Before sending request");
            // Writing the body sends the request, which must happen before getResponseCode reads
            // the reply.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(postData);
            wr.flush();
            wr.close();

            Logger.log(this, "doInBackground", "Before checking response status");

            responseCode = connection.getResponseCode();

            Logger.log(this, "doInBackground", "Received response code: " + responseCode + " - message: " + connection.getResponseMessage());

            // For a status of 400 or more the error stream is read, so the JSON bodies of 422 and
            // 429 replies can still be parsed.
            InputStream in = new BufferedInputStream(connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream());
            Reader r = new InputStreamReader(in, "UTF-8");

            int read;
            StringWriter result = new StringWriter();
            char[] buffer = new char[10240];
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = r.read(buffer)) > 0) {
                result.write(buffer, 0, read);
            }

            String resultData = result.toString();
            Logger.log(this, "doInBackground", "Received response data: " + resultData);

            // If "message" is read but "data" is missing, message keeps its value and data stays
            // null. If the text is not JSON, both stay null.
            try {
                JSONObject json = new JSONObject(resultData);
                message = json.getString("message");
                data = json.getJSONObject("data");
            } catch (Exception ignored) {
            }

            connection.disconnect();

            Logger.log(this, "doInBackground", "Finished sending contact data...");

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void _unused) {

        try {
            // Only 200, 422 and 429 get their own callbacks. Every other code, including 0 after a
            // network error, reports failure with whatever message was parsed.
            switch (responseCode) {

                case HttpURLConnection.HTTP_OK:

                    // On success the message field holds a numeric id. A non-numeric value throws
                    // and ends in onRequestFailed with a null message.
                    int eventId = Integer.parseInt(message);
                    // Defaults used when "data" or its keys are absent: no seat codes and no
                    // expiration.
                    String[] seatCodes = new String[]{};
                    Integer expiration = null;
                    if (data != null) {
                        if (!data.isNull("seats")) {

                            JSONArray pSeats = data.getJSONArray("seats");
                            seatCodes = new String[pSeats.length()];
                            for (int i = 0; i < pSeats.length(); ++i) {
                                seatCodes[i] = pSeats.getString(i);
                            }
                        }

                        if (!data.isNull("expiration")) {
                            expiration = data.getInt("expiration");
                        }
                    }

                    callback.onRequestSucceeded(contact, action, eventId, seatCodes, expiration);
                    break;

                case 422:

                    // For status 422 the message is parsed as an integer and passed to
                    // onDuplicateRegistration.
                    callback.onDuplicateRegistration(contact, Integer.parseInt(message));
                    break;

                case 429:

                    // For status 429 the expiration is optional and passed on as null when absent.
                    Integer spotExpiration = null;
                    if (data != null && !data.isNull("expiration")) {
                        spotExpiration = data.getInt("expiration");
                    }

                    callback.onLimitReached(contact, Integer.parseInt(message), spotExpiration);
                    break;

                default:

                    // Unhandled response code
                    callback.onRequestFailed(action, message);
                    break;
            }
        } catch (Exception ignored) {
            // Any parse or JSON error in the branches above is reported as a failure without a
            // message.
            callback.onRequestFailed(action, null);
        }
    }
}
