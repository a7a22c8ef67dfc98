package fi.fenravo.kit.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import fi.fenravo.kit.analytics.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * File Utility methods
 *
 */
public class PropertiesUtils {
	
    
    /**
     * Load properties file from package assets folder
     * 
     * @param filename
     * @return
     */
    public static Properties readProperties(String filename, Context context) {
	
    	// Reads from the assets folder of the given context's package.
    	Resources resources = context.getResources();
        	AssetManager assetManager = resources.getAssets();
        	
        	// Returns null when the file cannot be opened or read, so callers must check for null.
        	Properties props = null;
        	try (InputStream inputStream = assetManager.open(filename)) {
        		props = new Properties();
        		props.load(inputStream);
        		// The parsed properties are logged only when Engine.DEBUG is on.
        		if(Engine.DEBUG) Log.d("PropertiesUtils", "read " + filename + ": " + props);
        	} catch (IOException e) {
        		Log.e("PropertiesUtils", "Failed to open " + filename + " property file");
        		e.printStackTrace();
        		props = null;
        	}
        	return props;
    }
    
    
}
