/*
 * Checks two rules the event classes keep by themselves, without the Engine: which standard
 * ActionRef values count as gestures, and that Java serialization of a FireEvent keeps its unique
 * id while its attributes read back as null.
 */
package fi.fenravo.kit.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import fi.fenravo.kit.analytics.events.FireEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events' and references' own rules. */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

    /** Click and the swipes are gestures; Next and Prev, which have no value, are not. */
    @Test
    public void onlyClickAndSwipesAreGestures() {
        assertTrue(ActionRef.getInstance(ActionRef.StandardActionRef.Click).isGesture());
        assertTrue(ActionRef.getInstance(ActionRef.StandardActionRef.SwipeLeftArticle).isGesture());
        assertFalse(ActionRef.getInstance(ActionRef.StandardActionRef.Share).isGesture());
        assertFalse(ActionRef.getInstance(ActionRef.StandardActionRef.Next).isGesture());
        assertFalse(ActionRef.getInstance(ActionRef.StandardActionRef.Prev).isGesture());
    }

    /** A FireEvent serializes with its id and without its attributes. */
    @Test
    public void aFireEventSerializesWithoutItsAttributes() throws Exception {
        Bundle attributes = new Bundle();
        attributes.putString("key", "value");
        // The round trip runs through in-memory Object streams. The Bundle given to the
        // constructor with one string does not survive it, while the id does.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new FireEvent("fire-1", attributes));
        }
        FireEvent read = (FireEvent) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("fire-1", read.getUniqueId());
        assertNull(read.getEventAttributes());
    }
}
