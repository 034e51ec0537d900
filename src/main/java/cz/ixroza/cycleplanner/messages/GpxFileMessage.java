/*
 * Event carrying a GPX file together with a route post type and a start date, both kept as plain
 * strings.
 */
package cz.ixroza.cycleplanner.messages;

import java.io.File;

public class GpxFileMessage {

    /**
     * GPX file
     */
    private File gpx;

    /**
     * Type of the route post
     */
    private String type;

    /**
     * Start date
     */
    private String date;

    /**
     * No validation: each argument, null included, is stored as given.
     */
    public GpxFileMessage(File gpx, String type, String date) {
        this.gpx = gpx;
        this.type = type;
        this.date = date;
    }

    public File getGpx() {
        return gpx;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
