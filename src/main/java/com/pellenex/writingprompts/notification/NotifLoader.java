/*
 * Declares an empty class with only a no-argument constructor.
 */
package com.pellenex.writingprompts.notification;

public class NotifLoader {

    public NotifLoader() {
    }
}
