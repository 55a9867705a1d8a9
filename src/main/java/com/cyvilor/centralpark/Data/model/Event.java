/*
 * Data class read from each event element by Simple XML; strict=false lets elements it does not
 * map be skipped. Every element is optional, so any field may be missing after parsing: the object
 * fields are then null and locationId is 0. Screens read it through getters, and only parsing sets
 * locationId.
 */
package com.cyvilor.centralpark.Data.model;

import java.io.Serializable;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One event of the events feed. Serializable, as it is passed between screens in intents and
 * written in the events-by-week file. date is "MM-dd-yyyy"; start and end times are "hh:mm a".
 */
@Root(name = "event", strict = false)
public class Event implements Serializable {
    /**
     * Integer rather than int, so a missing eventID is null.
     */
    @Element(name = "eventID", required = false)
    private Integer eventId;
    /**
     * data=true makes Simple XML write the title as CDATA when it serializes an Event; description
     * and location_text are handled the same way.
     */
    @Element(data = true, name = "title", required = false)
    private String title;
    /**
     * Parsed by the DateFormatTransformer that SimpleXmlRequest binds to Date.
     */
    @Element(name = "date", required = false)
    private Date date;
    /**
     * Kept as text; null means no start time, which ListEvent shows as "All Day".
     */
    @Element(name = "start_time", required = false)
    private String startTime;
    @Element(name = "end_time", required = false)
    private String endTime;
    @Element(name = "event_url", required = false)
    private String url;
    @Element(data = true, name = "description", required = false)
    private String description;
    @Element(data = true, name = "location_text", required = false)
    private String locationText;
    /**
     * 0 when the event is not held at one of the park's locations.
     */
    @Element(name = "locationID", required = false)
    private int locationId;

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    /**
     * There is no setter; the value only comes from parsing.
     */
    public int getLocationId() {
        return locationId;
    }
}
