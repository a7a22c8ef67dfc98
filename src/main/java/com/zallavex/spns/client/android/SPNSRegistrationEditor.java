package com.zallavex.spns.client.android;

import java.util.Set;

/**
 * This interface provides the ability to edit registration-related settings
 * of the SPNS library.
 */
public interface SPNSRegistrationEditor {

    /**
     * Commits any changes made to the settings using the editor.
     */
    void commit();

    /**
     * Marks push messaging to be enabled when calling {@link #commit()}.
     *
     * @return This instance.
     */
    SPNSRegistrationEditor enablePush();

    /**
     * Marks push messaging to be disabled when calling {@link #commit()}.
     *
     * @return This instance.
     */
    SPNSRegistrationEditor disablePush();

    /**
     * Marks a change in the tags of the registered device.
     *
     * @param tags set of tags to attach to the device.
     * @return This instance.
     */
    SPNSRegistrationEditor setTags(Set<String> tags);
}
