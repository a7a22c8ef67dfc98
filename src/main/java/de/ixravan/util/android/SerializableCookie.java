package de.ixravan.util.android;

import org.apache.http.cookie.Cookie;

/**
 * A cookie that can be written to an object stream; the async HTTP library's serializable cookie
 * writes its fields and gives back an equal cookie from getCookie().
 */
public class SerializableCookie extends com.loopj.android.http.SerializableCookie {

    /**
     * Kept fixed so cookies written earlier still deserialize into this class.
     */
    private static final long serialVersionUID = 6374381323722046732L;

    public SerializableCookie(Cookie cookie) {
        super(cookie);
    }
}
