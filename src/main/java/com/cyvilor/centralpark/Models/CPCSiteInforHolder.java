/*
 * Groups an image view with its image path and file.
 */
package com.cyvilor.centralpark.Models;

import android.widget.ImageView;

import java.io.File;

public class CPCSiteInforHolder {
    public ImageView imgView;
    public String imgPath;
    public File filePath;
}
