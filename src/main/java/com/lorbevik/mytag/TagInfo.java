package com.lorbevik.mytag;

/**
 * Address with two integer values. Zero until assigned.
 */
public class TagInfo {
    String address;
    int level;
    int interval;
}
