/*
 * Holds a tweet's creation time and text as public strings.
 */
package com.cyvilor.centralpark.Models;

public class Tweet {
    public String created_at;
    public String text;
}
