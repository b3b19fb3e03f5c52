/*
 * Maps a contact-us JSON response with fastjson. It holds an error number and a list of contact
 * groups, and each group has a name, a type and a list of entries.
 */
package com.miridex.app.timelimit.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class ContactUsModel {

    @JSONField(name = "errno")
    public int errno;

    @JSONField(name = "data")
    public ArrayList<DataObject> data;

    public static class DataObject {

        /**
         * Group and entry fields start as "" or as an empty list, so keys missing from the JSON
         * leave non-null values. The top-level data list stays null when absent.
         */
        @JSONField(name = "con_name")
        public String conName = "";

        @JSONField(name = "type")
        public String type = "";

        @JSONField(name = "info")
        public ArrayList<InfoObject> info = new ArrayList<InfoObject>();
    }

    public static class InfoObject {

        @JSONField(name = "con_type")
        public String conType = "";

        @JSONField(name = "contact")
        public String contact = "";
    }
}
