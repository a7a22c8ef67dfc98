/*
 * Builds a Resources object whose assets come from a temporary zip laid out like an APK and
 * holding only the given files, so code under test can read asset settings other than the app's
 * own while keeping the context's display metrics and configuration.
 */
package testsupport;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Resources whose assets are only the given files, for settings other than the app's own. */
public final class Assets {

    private Assets() {
    }

    /** names and texts alternate: name, text, name, text... */
    public static Resources with(Context context, String... namesAndTexts) throws Exception {
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Steps two at a time; an odd count throws ArrayIndexOutOfBoundsException on the last
            // name, after the temporary file is already created.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                // Entries go under assets/ because AssetManager serves only that folder of an APK
                // as assets, so a file given as name "x" is opened as "x".
                zip.putNextEntry(new ZipEntry("assets/" + namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources resources = context.getResources();
        return new Resources(assets, resources.getDisplayMetrics(), resources.getConfiguration());
    }
}
