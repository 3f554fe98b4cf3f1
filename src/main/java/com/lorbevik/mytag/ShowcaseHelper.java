/*
 * Holds the activity and a shared overlay colour and feeds them, together with a target view and a
 * text, into chains of calls on the a.a.a classes. Every chain passes the same green colour
 * string, R.style.MyTitleStyle with 49, d(1), b(6) and a(false). showTargetPair builds two objects
 * and hands both to one a.a.a.e. showTarget and showSideTarget each finish a single chain with two
 * trailing a() calls.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class ShowcaseHelper {

    Activity activity ;
    Context context ;
    /**
     * Parsed once per helper and passed to c() in all three chains.
     */
    int overlayColor = Color.parseColor("#80000000");

    public ShowcaseHelper(Context context, Activity activity )
    {
        this.context = context ;
        this.activity = activity ;
    }

    /**
     * Chains two builders on one a.a.a.e: first view with text, then secondView with secondText,
     * in that order.
     */
    public void showTargetPair( View view , View secondView, String text, String secondText )
    {
        new a.a.a.e()
                .a(new a.a.a.f.a_2(activity)
                        .a(view)
                        .a(a.a.a.g.ROUNDED_RECTANGLE)
                        .a(Color.parseColor("#4CAD41"))
                        .a(false)
                        .a(text)
                        .d(1)
                        .a(R.style.MyTitleStyle, 49 )
                        .b(6)
                        .c(overlayColor)
                        .a()
                )
                .a(new a.a.a.f.a_2(activity)
                        .a(secondView)
                        .a(a.a.a.g.ROUNDED_RECTANGLE)
                        .a(Color.parseColor("#4CAD41"))
                        .a(false)
                        .a(secondText).d(1).a(R.style.MyTitleStyle, 49 ).b(6).c(overlayColor).a()).a();
    }

    /**
     * Uses the same settings as one step of showTargetPair, but calls a() directly on the built
     * object instead of passing it to a.a.a.e.
     */
    public void showTarget( View view , String text)
    {
        new a.a.a.f.a_2(activity)
                .a(view)
                .a(a.a.a.g.ROUNDED_RECTANGLE)
                .a(Color.parseColor("#4CAD41"))
                .a(false)
                .d(1)
                .a( text )
                .a(R.style.MyTitleStyle, 49 )
                .b(6)
                .c(overlayColor)
                .a()
                .a();
    }

    /**
     * Unlike showTarget, this sets no a.a.a.g shape, adds a(0.6), and calls the builder methods in
     * a different order.
     */
    public void showSideTarget( View view, String text)
    {
        new a.a.a.f.a_2(activity)
                .a(view)
                .a( text)
                .d(1)
                .a(false)
                .a(Color.parseColor("#4CAD41"))
                .b(6)
                .a(0.6)
                .a(R.style.MyTitleStyle, 49 )
                .c( overlayColor )
                .a()
                .a();
    }
}
