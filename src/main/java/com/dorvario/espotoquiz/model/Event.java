/*
 * Holds one event as four plain strings that are set and read through getters and setters. No
 * value is parsed or checked, so start and end keep whatever text they were given.
 */
package com.dorvario.espotoquiz.model;

/**
 * One row of the event list: title, start, end and description as shown.
 */
public class Event {
    /**
     * Every field stays null until its setter is called.
     */
    private String title;
    private String start;
    private String end;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
