package com.umeng.message.entity;

/**
 * Stand-in for the Umeng push SDK's message (the Umeng push service can't be reached here):
 * the fields the app reads from a push message.
 */
public class UMessage {

    public String custom;
    public String text;
    public String title;
    public String img;

    @Override
    public String toString() {
        return "UMessage{title=" + title + ", text=" + text + ", img=" + img + ", custom=" + custom + "}";
    }
}
