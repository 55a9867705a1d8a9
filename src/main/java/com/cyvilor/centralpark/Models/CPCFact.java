/*
 * Plain holder for a fact's text, id, visibility and version strings.
 */
package com.cyvilor.centralpark.Models;

public class CPCFact {
    String fact_text;
    String id;
    String is_visible;
    String version_string;
}
