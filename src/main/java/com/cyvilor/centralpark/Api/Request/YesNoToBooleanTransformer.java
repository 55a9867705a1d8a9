/*
 * Maps XML "yes"/"no" text to a Boolean and back. The text is trimmed and compared
 * case-insensitively, so any text other than "yes" reads as false.
 */
package com.cyvilor.centralpark.Api.Request;

import java.util.Locale;

import org.simpleframework.xml.transform.Transform;

public class YesNoToBooleanTransformer implements Transform<Boolean> {

    @Override
    public Boolean read(String value) throws Exception {
        return value.trim().toLowerCase(Locale.getDefault()).equals("yes");
    }

    @Override
    public String write(Boolean value) throws Exception {
        return value ? "Yes" : "No";
    }
}
