package com.cyvilor.centralpark.Models;

/**
 * Every field, including Z_PK and ZUPDATED_AT, is held as a String.
 */
public class CPCCopy {

    String ZAPP_LOC;
    String Z_ENT;
    String Z_OPT;
    String Z_PK;
    String ZTEXT_STRING; //text body used for display
    String ZUPDATED_AT; //Last time the text was modified
}
