/*
 * Sends one form-encoded POST to the GET_EVENT use case URL on a background AsyncTask. The body
 * carries the token, selected event, app identifier, app version and language, all read from
 * preferences. The response body is read line by line and only written to the debug log; the task
 * result is always null, and nothing runs on the main thread afterwards.
 */
package com.dorvario.espotoquiz;

import android.os.AsyncTask;
import android.util.Log;

import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.client.UseCase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TestRequest {

    private static final String LOG_TAG = TestRequest.class.getSimpleName();

    public static final String PARAM_TOKEN          = "token";
    public static final String PARAM_EVENT_ID       = "eventId";
    public static final String PARAM_APP_IDENTIFIER = "appId";
    public static final String PARAM_APP_VERSION    = "appVersion";
    public static final String PARAM_LANG           = "lang";

    private UseCase useCase = UseCase.GET_EVENT;

    private Map<String, String> params;

    public TestRequest() {
        this.params = new HashMap<>();
        init();
    }

    public void send(){
        // Each call creates a new task, because one AsyncTask instance can be executed only once.
        new SendRequestAsyncTask().execute();
    }

    private void init(){
    }

    private class SendRequestAsyncTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {

            Map<String, String> values = new HashMap<>();

            Integer eventId = SettingsPreference.getSelectedEvent();

            values.put(PARAM_TOKEN, SettingsPreference.getToken());
            // eventId is an Integer, so String.valueOf(Object) is chosen, and a null id is sent as
            // the text null instead of throwing.
            values.put(PARAM_EVENT_ID, String.valueOf(eventId));
            values.put(PARAM_APP_IDENTIFIER, DorvarioQuizApplication.APP_IDENTIFIER);
            values.put(PARAM_APP_VERSION, DorvarioQuizApplication.APP_VERSION);
            values.put(PARAM_LANG, SettingsPreference.getSelectedLanguage());

            // only the parameter names are logged, the token must not appear in logs
            Log.d(LOG_TAG, "----parameters: "+values.keySet().toString());

            String data = "";
            // Builds key=value& pairs in HashMap order, which is unspecified, and leaves a
            // trailing ampersand; values are written without URL encoding, giving for example
            // token=abc&lang=de&...
            for (String key : values.keySet()) {

                data += key + "=" + values.get(key) + "&";
            }


            String address = useCase.getUrl();

            URL url;
            HttpURLConnection urlConnection;

            try {
                url = new URL(address);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");

                urlConnection.setRequestProperty("Accept-Language", "UTF-8");
                // setDoOutput(true) must be called before getOutputStream can write the request
                // body.
                urlConnection.setDoOutput(true);

                StringBuilder sb = new StringBuilder();

                // The writer uses the platform default charset.
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(data);
                writer.flush();
                writer.close();

                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " + address);
                System.out.println("Post parameters : " + values.keySet());
                System.out.println("Response Code : " + responseCode);

                // For an HTTP error status getInputStream throws IOException, so the body is not
                // read and the catch below logs the exception.
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                in.close();

                String result = sb.toString();

                Log.d(LOG_TAG, "----response: "+result);
            }
            catch (IOException e) {
                Log.e(LOG_TAG, "", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {

        }
    }

}
