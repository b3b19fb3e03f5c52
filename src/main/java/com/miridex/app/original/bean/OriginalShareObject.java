/*
 * Mutable holder for one url string, read and written directly as a public field.
 */
package com.miridex.app.original.bean;

public class OriginalShareObject {
    public String url;
}
