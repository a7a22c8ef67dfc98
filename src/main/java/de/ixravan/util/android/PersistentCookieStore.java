/*
 * Keeps an in-memory cookie list mirrored to a file named .cookie.ser in the given directory. The
 * constructor creates the directory and file if needed, then loads saved cookies. Each change
 * rewrites the whole file as SerializableCookie records, and readCookies rebuilds the list from
 * them until the stream ends.
 */
package de.ixravan.util.android;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Implementation of CookieStore that keeps cookies around between sessions
 */
public class PersistentCookieStore implements CookieStore {

    /**
     * Guarded by its own monitor, which every mutating method locks; the whole list is rewritten to
     * disk after each change.
     */
    private List<Cookie> cookies;

    private File cookieFile;

    public PersistentCookieStore(File cookieDir) throws IOException {

        cookies = new ArrayList<Cookie>();

        cookieDir.mkdirs();
        cookieFile = new File(cookieDir.getAbsolutePath() + File.separator + ".cookie.ser");
        if (!cookieFile.exists()) {
            cookieFile.createNewFile();
            // Writes a stream header with no records, so loading a new file yields zero cookies.
            writeCookies();
        }

        readCookies();
    }

    /**
     * Callers already holding the list monitor re-enter it here without deadlock, since Java
     * monitors are reentrant.
     */
    protected void writeCookies() {
        try {
            synchronized (cookies) {
                // Truncates the file first: a failure mid-loop leaves a partial file, and
                // readCookies() then keeps only the cookies read before the bad record. The file is
                // closed on failure too.
                try (FileOutputStream fos = new FileOutputStream(cookieFile);
                     ObjectOutputStream oos = new ObjectOutputStream(fos)) {
    
                    for (Cookie c : cookies) {
                        SerializableCookie sc = new SerializableCookie(c);
                        oos.writeObject(sc);
                    }
    
                    oos.flush();
                }
            }
        } catch (IOException e) {
            // Errors are only printed; the in-memory list keeps the change even when the file does
            // not.
            e.printStackTrace();
        }
    }

    protected void readCookies() {
        if (cookieFile.exists()) {
            synchronized (cookies) {
                cookies.clear(); // Start with a clean set of cookies

                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(new FileInputStream(cookieFile));
                    while (true) {
                        SerializableCookie sc = (SerializableCookie) ois.readObject();
                        // A null record also ends loading, like the end of the file.
                        if (sc == null) {
                            break;
                        }
                        cookies.add(sc.getCookie());
                    }
                } catch (EOFException ignored) {
                    // end of the stored cookies
                } catch (Exception e) {
                    // Any other failure, such as an unreadable record, keeps the cookies read
                    // before it.
                    e.printStackTrace();
                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addCookie(Cookie cookie) {
        // Rejected before locking, so a null never reaches the list or the file.
        if (cookie == null) {
            throw new NullPointerException("parameter cookie may not be null");
        }

        synchronized (cookies) {
            cookies.add(cookie);
            writeCookies();
        }
    }

    @Override
    public void clear() {
        synchronized (cookies) {
            cookies.clear();
            writeCookies();
        }
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean ret = false;
        // A null date removes nothing and returns false.
        if (date == null) {

        } else {
            synchronized (cookies) {
                for (int i = 0; i < cookies.size(); i++) {
                    Date expired = cookies.get(i).getExpiryDate();
                    if (expired != null && expired.before(date)) {
                        cookies.remove(i);
                        // Removal shifts the next cookie into slot i; with [expired a, b], a is
                        // removed, i goes to -1 then 0, and b is checked.
                        i--;
                        ret = true;
                    }
                }
                // Rewrites the file only when at least one cookie was removed.
                if (ret) {
                    writeCookies();
                }
            }
        }

        return ret;
    }

    @Override
    public List<Cookie> getCookies() {
        synchronized (cookies) {
            // A copy taken under the lock, so callers can iterate it while other threads change
            // the store.
            return new ArrayList<Cookie>(cookies);
        }
    }
}
