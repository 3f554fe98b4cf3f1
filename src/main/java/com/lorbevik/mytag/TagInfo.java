package com.lorbevik.mytag;

/**
 * A tag as the server lists it: address, type and colour (zero until assigned).
 */
public class TagInfo {
    String address;
    int type;
    int color;
}
