/*
 * Lets list holders bound to XML expose their item list and replace it.
 */
package com.cyvilor.centralpark.Data.model;

import java.util.List;

public interface XmlList<T> {
    List<T> getList();

    void setList(List<T> list);
}
