/*
 * Holds one message's id, time, text, title and sender as set by its setters, with getters for the
 * time, text and title, all strings and null until set.
 */
package com.milefen.transtrack.model;

public class FcmMessage {

    private int id;
    private String dateTime;
    private String message;
    private String title;
    private String sender;

    public void setId(int id) {
        this.id = id;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
