/*
 * Holds one contact's name, number and the paths to its picture and video, with private fields and
 * no setters. Gson rebuilds these objects by reflection from the array stored in the "caller"
 * preference, so the field names are the JSON keys, and renaming one leaves saved contacts
 * unreadable.
 */
package com.ralnelor.fakecall.bts.extratools;

/**
 * A contact saved by CreateContactBActivity, stored with Gson in the "caller" list. The image and
 * video are file paths picked from the gallery.
 */
public class Contact {
    private String name;
    private String number;
    private String imagePath;
    private String videoPath;

    public Contact(String name, String number, String imagePath, String videoPath) {
        this.name = name;
        this.number = number;
        this.imagePath = imagePath;
        this.videoPath = videoPath;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
