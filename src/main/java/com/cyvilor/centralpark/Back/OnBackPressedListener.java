/*
 * Lets a component pop its own navigation and report when no navigation remains.
 */
package com.cyvilor.centralpark.Back;

public interface OnBackPressedListener {

    public void doBack();
    public boolean stackEmpty();
}
