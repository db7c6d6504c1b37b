/*
 * Gathers what a new mood post carries: text content, photo strings, longitude and latitude, a
 * place name and a MoodPermission for its visibility. The photo list and permission object are
 * kept by reference as passed in. Coordinates are floats, whose spacing near 116 is about
 * 0.0000076, so a longitude of 116.397128 reads back only to roughly five decimal places.
 */
package com.welvitor.grabredenvelope.bean;

import java.util.List;

public class PostMood {

    private List<Comment> comments;
    private List<Likes> likes;
    private String content;
    private List<String> photos;
    private float lng;
    private float lat;
    private String poiName;
    private MoodPermission perMission;

    public void finalize() throws Throwable {

    }

    public void setperMission(MoodPermission newVal) {
        perMission = newVal;
    }

    public String getcontent() {
        return content;
    }

    public void setcontent(String newVal) {
        content = newVal;
    }

    public List<String> getphotos() {
        return photos;
    }

    public void setphotos(List<String> newVal) {
        photos = newVal;
    }

    public float getlng() {
        return lng;
    }

    public void setlng(float newVal) {
        lng = newVal;
    }

    public float getlat() {
        return lat;
    }

    public void setlat(float newVal) {
        lat = newVal;
    }

    public MoodPermission getperMission() {
        return perMission;
    }


    public String getpoiName() {
        return poiName;
    }

    public void setpoiName(String newVal) {
        poiName = newVal;
    }

}
