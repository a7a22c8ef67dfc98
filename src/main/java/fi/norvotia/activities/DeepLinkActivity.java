/*
 * Turns an incoming link into an intent for MainActivity, launches it and then closes itself. The
 * link's host and path are joined and matched as a route. Links that are empty or point to the
 * front page, and section links, go to MainActivity with extras describing the section. Article
 * links go through MainActivity's article-opening intent. Any link that doesn't match, or that
 * throws while being read, falls back to a plain MainActivity start.
 */
package fi.norvotia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = null;
        try {
            String hostAndPath = this.getIntent().getData().getHost()
                    + this.getIntent().getData().getPath();
            Log.d("DeepLinkActivity", "url: " + this.getIntent().getData());
            Log.d("DeepLinkActivity", "path: " + hostAndPath);

            if (hostAndPath.equals("") || hostAndPath.equals("/") || hostAndPath.equals("/etusivu")) {
                i = new Intent(getApplicationContext(), MainActivity.class);
            }
            else {
                if (hostAndPath.startsWith("section")) {
                    i = new Intent(getApplicationContext(), MainActivity.class);
                    // Two or more segments mean site then section: section/itviikko/uutiset gives
                    // site "it-viikko" and section "uutiset".
                    if (this.getIntent().getData().getPathSegments().size() > 1) {
                        String section = this.getIntent().getData().getPathSegments().get(0);
                        if (section.equals("itviikko")) {
                            section = "it-viikko";
                        }
                        i.putExtra("site", section);
                        i.putExtra("section", this.getIntent().getData().getPathSegments().get(1));
                        i.putExtra("fallback_url",
                                "http://www.business-news.example");
                    } else {
                        // With no path segments this get(0) throws. The intent from the line above
                        // is already assigned, so it is still launched as a plain MainActivity
                        // start with the flags below.
                        String section = this.getIntent().getData().getPathSegments().get(0);
                        if (section.equals("digitoday")) {
                            i.putExtra("main_section", section);
                        } else if (section.equals("itviikko")
                                || section.equals("it-viikko")) {
                            i.putExtra("main_section", "it-viikko");
                        } else {
                            i.putExtra("section", section);
                            i.putExtra("fallback_url",
                                    "http://www.business-news.example/"
                                            + section);
                        }
                    }

                }
                else if (hostAndPath.startsWith("article")) {
                    String id = this.getIntent().getData().getPathSegments().get(0);
                    i = MainActivity.getArticleOpeningIntent(getApplicationContext(),
                            id, "applink", false, true, null);
                }
            }
        }
        catch (Exception e) {
            // This also catches a missing data URI, which leaves i null and leads to the fallback
            // start.
            Log.d("DeepLinkActivity", "error: " + e);
            e.printStackTrace();
        }
        if (i != null) {
            i.putExtra("ref", "deeplink");
            // Starts MainActivity in a fresh task, clearing whatever the task held before.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
        // Finishing keeps this routing screen out of the back stack.
        finish();
    }
}
