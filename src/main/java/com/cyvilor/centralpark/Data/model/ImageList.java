/*
 * Holds the image entries read from an images root; strict is left at its default here, so unknown
 * child elements are not skipped.
 */
package com.cyvilor.centralpark.Data.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "images")
public class ImageList implements XmlList<ImageContents> {
    @ElementList(inline = true)
    private List<ImageContents> list;
    @Override
    public List<ImageContents> getList() { return list; }
    @Override
    public void setList(List<ImageContents> list) { this.list = list; }
}
