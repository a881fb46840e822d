/*
 * Lists notification kinds for downloads and imports; toString always returns null.
 */
package org.valrito.noorreader.app;

public class AppNotification {

    public enum AppNotificationType
    {

        ADD_TO_DOWNLOAD_QUEUE,
        IMPORT_COMPLETE,
        DOWNLOAD_ERROR,
        IMPORT_ERROR
    }

    @Override
    public String toString() {
        return null;
    }
}
