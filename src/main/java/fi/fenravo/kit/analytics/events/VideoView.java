/*
 * A ContentView for a video, built as an Appear event with zero visibility time, no navPos and a
 * null hierarchy array.
 */
package fi.fenravo.kit.analytics.events;

import fi.fenravo.kit.analytics.ActionRef;

public class VideoView extends ContentView {
    public VideoView(String title, String id, ContentView contentRef, ActionRef actionRef) {
        super(title, contentRef, actionRef, null, 0, ViewEventType.Appear, null);
        // The title fills the superclass id argument, and this line then replaces the id field, so
        // getId returns id rather than title.
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
