/*
 * Holds the list of event entries that Simple XML reads from an events root; strict is false, so
 * unknown child elements are skipped.
 */
package com.cyvilor.centralpark.Data.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "events", strict = false)
public class EventList implements XmlList<Event> {
    @ElementList(inline = true)
    private List<Event> list;

    @Override
    public List<Event> getList() {
        return list;
    }

    @Override
    public void setList(List<Event> list) {
        this.list = list;
    }
}
