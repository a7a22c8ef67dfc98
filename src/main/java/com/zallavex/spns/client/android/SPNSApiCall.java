/*
 * Base for one HTTP request to the push service API, run as a background task. call() marks
 * registration data dirty and checks connectivity. It then opens a connection to a URL built from
 * a configurable base plus a registration-ID path, and sends an optional UTF-8 JSON body with
 * Basic authorization. Only a configurable range of response codes is accepted; the body is read
 * and handed to the subclass for a result. Subclasses adjust the method, body, path, accepted
 * codes and dirty-flag handling through package-private hooks, and failures at any stage surface
 * as SPNSCommunicationException.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

abstract class SPNSApiCall<ResultType> extends SPNSBackgroundTask<ResultType>
{
    private static final String BASE_URL = "https://push-api.example/api/";

    /**
     * Size of the writer and reader buffers and of the character buffer used to read the response.
     */
    private static final int BUFFER_SIZE = 8192;

    private static final Charset charset;

    static
    {
        charset = Charset.forName("UTF-8");
    }

    private final String secret;

    SPNSApiCall(final Context context, final SPNSPreferences preferences) throws SPNSConfigurationException
    {
        super(context, preferences);
        // Read once when the call is created; later changes to the stored secret do not affect
        // this call's Authorization header.
        secret = preferences.getSPNSSecret();
    }

    @Override
    public final ResultType call() throws SPNSCommunicationException
    {
        if (SPNSLog.LOG_ENABLED)
        {
            Log.d("SPNS", String.format("Performing the %s API call", getName()));
        }

        final SPNSPreferences preferences = getPreferences();
        // Remembered before the flag is touched so a successful call can restore the previous
        // state.
        final boolean initialDirtyDataFlag = preferences.hasDirtyData();

        // The flag is raised before any network work; when raised, it stays raised if the call
        // fails at any later point, because only the success path resets it.
        setDirtyDataFlag();

        // Runs before the connection is opened, so with no active network the call fails without
        // any HTTP attempt.
        checkNetworkConnection();

        HttpURLConnection connection;
        try
        {
            final Uri url = getUrl();
            connection = setupConnection(url);
        }
        catch (final IOException | RuntimeException e)
        {
            // Also catches the IllegalStateException thrown when no registration ID is stored,
            // turning it into a communication failure.
            throw new SPNSCommunicationException("Failed to initialize HTTP connection for SPNS API call", e);
        }

        try
        {
            sendRequestBody(connection);
            // The status is checked before the body is read, so a rejected response ends the call
            // without reading the body.
            validateResponseCode(connection);

            final String message = getResponseBody(connection);

            final ResultType result = processResultForSuccess(message);

            resetDirtyDataFlag(initialDirtyDataFlag);

            return result;
        }
        catch (final Exception e)
        {
            // Wraps every failure, including the SPNSCommunicationException from a rejected
            // response code, with the original cause attached.
            throw new SPNSCommunicationException("Error while performing SPNS API call.", e);
        }
        finally
        {
            // Runs on success and failure alike, releasing the connection opened above.
            connection.disconnect();
        }
    }

    Uri getUrl()
    {
        final Uri baseUrl = getBaseUri();

        final Uri.Builder builder = baseUrl.buildUpon();
        buildUri(builder);

        return builder.build();
    }

    Uri getBaseUri()
    {
        // A stored apiUrl property overrides the built-in base URL.
        return Uri.parse(getPreferences().getProperty("apiUrl", BASE_URL));
    }

    /**
     * The default path appends apids and the registration ID, so with the built-in base the
     * request goes to api/apids/ followed by the ID; subclasses may override this to build other
     * paths.
     */
    void buildUri(final Uri.Builder builder)
    {
        builder.appendPath("apids");

        final String registrationId = getRegistrationId();
        builder.appendPath(registrationId);
    }

    String getRegistrationId()
    {
        final SPNSPreferences preferences = getPreferences();
        final String registrationId = preferences.getRegistrationId();

        // Null and empty IDs are treated alike, since neither can form the URL path.
        if (registrationId == null || registrationId.length() == 0)
        {
            throw new IllegalStateException("The registration ID is not available.");
        }

        return registrationId;
    }

    String getRequestMethod()
    {
        return "GET";
    }

    /**
     * A null or empty body means nothing is written to the connection.
     */
    String getPostBody() throws Exception
    {
        return null;
    }

    boolean isResponseCodeAcceptable(final int responseCode)
    {
        // Accepts only 2xx: 200 and 204 pass, while 199, 301 and 404 fail.
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * Default true, so every call marks data dirty unless a subclass opts out.
     */
    boolean shouldSetDirtyDataFlag()
    {
        return true;
    }

    /**
     * Default false, so on success the flag returns to its value from before the call instead of
     * being cleared.
     */
    boolean shouldClearDirtyDataFlagOnSuccess()
    {
        return false;
    }

    protected abstract String getName();

    /**
     * The default ignores the response body and yields null.
     */
    ResultType getResultForSuccess(final String responseBody) throws Exception
    {
        return null;
    }

    private void checkNetworkConnection() throws SPNSCommunicationException
    {
        final Context context = getContext();
        final String permission = "android.permission.ACCESS_NETWORK_STATE";

        // Connectivity is verified only when the app holds ACCESS_NETWORK_STATE; without it, the
        // check is skipped and the call proceeds.
        if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
        {
            final String service = Context.CONNECTIVITY_SERVICE;
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(service);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // A null active network means no network at all; a network that exists but is not
            // connected is rejected too.
            if (networkInfo == null || !networkInfo.isConnected())
            {
                throw new SPNSCommunicationException("No active network connection, not performing the API call");
            }
        }
        else if (SPNSLog.LOG_ENABLED)
        {
            Log.d(
                    "SPNS",
                    String.format("Cannot check network connection, the %s permission is not granted", permission));
        }
    }

    private HttpURLConnection setupConnection(final Uri url) throws IOException
    {
        //noinspection ConstantConditions
        if (SPNSLog.LOG_ENABLED)
        {
            Log.d("SPNS", String.format("Setting up HTTP connection for the SPNS API request at %s", url));
        }

        URL openUrl = null;

        try
        {
            openUrl = new URL(url.toString());
        }
        catch (final MalformedURLException e)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to build SPNS API URL", e);
            }

            throw e;
        }

        HttpURLConnection connection = null;

        try
        {
            connection = (HttpURLConnection) openUrl.openConnection();
        }
        catch (final IOException e)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to open connection for the SPNS API request", e);
            }

            throw e;
        }

        try
        {
            final String requestMethod = getRequestMethod();
            connection.setRequestMethod(requestMethod);
        }
        catch (final ProtocolException | RuntimeException e)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to set SPNS API request method", e);
            }

            throw e;
        }

        // Basic authorization uses the fixed user name secret and the stored secret as password,
        // Base64-encoded without line wrapping. Any whitespace in the encoded form is removed
        // before it goes into the header.
        final String stringToEncode = "secret:" + secret;
        final int flags = Base64.NO_WRAP;
        final String encodedBytes = Base64.encodeToString(stringToEncode.getBytes(), flags);
        final String credentials = encodedBytes.replaceAll("\\s", "");
        final String authHeader = "Basic " + credentials;

        connection.setRequestProperty("Authorization", authHeader);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        // Redirects are followed and responses are not cached, so each call reaches the server
        // afresh.
        connection.setInstanceFollowRedirects(true);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        return connection;
    }

    private void sendRequestBody(final HttpURLConnection connection) throws Exception
    {
        String postBody = null;

        try
        {
            postBody = getPostBody();
        }
        catch (final Exception e)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to build SPNS API request body", e);
            }

            throw e;
        }

        if (postBody != null && postBody.length() > 0)
        {
            try
            {
                if (SPNSLog.LOG_ENABLED)
                {
                    Log.d("SPNS", String.format("Setting the HTTP request body: %s", postBody));
                }

                // Output is enabled only when a body exists; calls without a body never open the
                // output stream.
                connection.setDoOutput(true);

                final OutputStream os = connection.getOutputStream();
                final Writer writer = new BufferedWriter(new OutputStreamWriter(os, charset), BUFFER_SIZE);

                writer.write(postBody);
                // Flushing pushes the buffered text into the connection's stream before the
                // response is requested.
                writer.flush();
            }
            catch (final IOException e)
            {
                if (SPNSLog.LOG_ENABLED)
                {
                    Log.e("SPNS", "Failed to send POST data", e);
                }

                throw e;
            }
        }
    }

    private String getResponseBody(final HttpURLConnection connection) throws IOException
    {
        try
        {
            final InputStream is = connection.getInputStream();
            final Reader reader = new BufferedReader(new InputStreamReader(is, charset), BUFFER_SIZE);

            // Each pass fills the buffer from the reader. flip limits the buffer to the characters
            // just read so they can be appended, and clear readies it for the next read. read
            // returns -1 once the stream ends.
            final CharBuffer buffer = CharBuffer.allocate(BUFFER_SIZE);
            final StringBuilder builder = new StringBuilder();

            while (reader.read(buffer) != -1)
            {
                buffer.flip();
                builder.append(buffer);
                buffer.clear();
            }

            // An empty response yields an empty string, which is still passed to the result hook.
            final String message = builder.toString();

            //noinspection ConstantConditions
            if (SPNSLog.LOG_ENABLED && message.length() > 0)
            {
                Log.d("SPNS", String.format("Received response body: %s", message));
            }

            return message;
        }
        catch (final IOException e)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to read API response", e);
            }

            throw e;
        }
    }

    private void validateResponseCode(final HttpURLConnection connection)
            throws SPNSCommunicationException, IOException
    {
        final int responseCode = connection.getResponseCode();

        if (SPNSLog.LOG_ENABLED)
        {
            Log.d("SPNS", String.format("The HTTP response code is: %d", responseCode));
        }

        if (!isResponseCodeAcceptable(responseCode))
        {
            final String messageTemplate = "Invalid HTTP response code: %d";
            final String message = String.format(messageTemplate, responseCode);
            throw new SPNSCommunicationException(message);
        }
    }

    private void setDirtyDataFlag()
    {
        final SPNSPreferences preferences = getPreferences();

        if (shouldSetDirtyDataFlag())
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.d("SPNS", "Setting the dirty data flag");
            }

            preferences.setDirtyData(true);
        }
    }

    /**
     * Example: the flag was false before the call and setDirtyDataFlag raised it. On success
     * without the clear hook it returns to false, while a flag that was already true stays true.
     * With the clear hook it becomes false either way.
     */
    private void resetDirtyDataFlag(final boolean initialDirtyDataFlag)
    {
        final SPNSPreferences preferences = getPreferences();

        if (shouldClearDirtyDataFlagOnSuccess())
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.d("SPNS", "Clearing the dirty data flag");
            }

            preferences.setDirtyData(false);
        }
        else
        {
            if (SPNSLog.LOG_ENABLED)
            {
                // The log line is written only when this call raised the flag, though the restore
                // below happens in both cases.
                final boolean shouldSetDirtyDataFlag = shouldSetDirtyDataFlag();

                if (shouldSetDirtyDataFlag)
                {
                    Log.d("SPNS", String.format("Resetting the dirty data flag: %b", initialDirtyDataFlag));
                }
            }

            preferences.setDirtyData(initialDirtyDataFlag);
        }
    }

    /**
     * Logs and rethrows the subclass's exception unchanged, so call() wraps it like any other
     * failure and the dirty flag is not reset.
     */
    private ResultType processResultForSuccess(final String message) throws Exception
    {
        try
        {
            return getResultForSuccess(message);
        }
        catch (final Exception e)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to produce result for successful API call", e);
            }

            throw e;
        }
    }
}
