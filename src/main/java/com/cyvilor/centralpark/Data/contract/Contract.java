/*
 * Shared base for the table contracts. It holds the provider authority, the base content URI and
 * the MIME type prefixes. Its date format produces twelve-digit minute stamps (yyyyMMddHHmm),
 * whose text order matches time order.
 */
package com.cyvilor.centralpark.Data.contract;

import android.net.Uri;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class Contract {

    public static final String CONTENT_AUTHORITY = "com.cyvilor.centralpark";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/";

    public static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
}
