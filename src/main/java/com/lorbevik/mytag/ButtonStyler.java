/*
 * Sets typefaces loaded from the app's assets on buttons, text fields and text views, and builds
 * white multi-part text that a later call can restyle by character range. The typefaces and the
 * context live in static fields, so each new instance replaces the context that every instance
 * uses, and every apply call reloads its font file from assets. applyDecorativeFont casts the
 * view's text to Spannable, so it must follow setWhiteTextParts, which stores the text as
 * SPANNABLE; the callers shown use exactly that order.
 */
package com.lorbevik.mytag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class ButtonStyler {

    /**
     * Asset file names, relative to the assets folder, passed to Typeface.createFromAsset.
     */
    public static String decorativeFontFile = "Ailerons-Typeface.otf";

    public static String lightFontFile = "helvetica-neue-light.ttf";
    public static String mediumFontFile = "helvetica-neue-medium.ttf";
    public static String italicFontFile = "helvetica-neue-italic.ttf";
    public static String regularFontFile = "helvetica-regular.ttf";

    /**
     * Each apply call of the matching kind overwrites these static typefaces, so they hold the
     * most recently loaded font; no call reads them back as a cache.
     */
    public static Typeface decorativeTypeface ;

    public static Typeface lightTypeface ;
    public static Typeface italicTypeface ;
    LayoutInflater inflater;
    public static Context context;

    /**
     * Assigning the static context through this means the most recently constructed instance
     * decides which assets all instances read.
     */
    public ButtonStyler(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * A null view is returned unchanged, so a missing findViewById result passes through without
     * an exception; every apply method follows the same null rule.
     */
    public Button applyLightFont(Button button) {
        if (button != null) {
            lightTypeface = Typeface.createFromAsset(context.getAssets(), lightFontFile);
            button.setTypeface(lightTypeface);
        }
        return button;
    }
    public EditText applyLightFont(EditText editText) {
        if (editText != null) {
            lightTypeface = Typeface.createFromAsset(context.getAssets(), lightFontFile);
            editText.setTypeface(lightTypeface);
        }
        return editText;
    }
    /**
     * Returns the radio button typed as TextView, so callers that need RadioButton methods must
     * cast the result.
     */
    public TextView applyLightFont(RadioButton radioButton) {
        if (radioButton != null) {
            lightTypeface = Typeface.createFromAsset(context.getAssets(), lightFontFile);
            radioButton.setTypeface(lightTypeface);
        }
        return radioButton;
    }

    public TextView applyItalicFont(TextView textView) {
        if (textView != null) {
            italicTypeface = Typeface.createFromAsset(context.getAssets(), italicFontFile);
            textView.setTypeface(italicTypeface);
        }
        return textView;
    }

    /**
     * start and end are character offsets into the current text, with end exclusive;
     * EXCLUSIVE_INCLUSIVE makes text inserted at end join the decorative range. Example: after
     * setWhiteTextParts with "Add image to your " (18 characters), "MY", "TAG" and a part starting
     * with ".", the range 18 to 24 covers "MYTAG.".
     */
    public TextView applyDecorativeFont(TextView textView,int start,int end) {
        if (textView != null) {
            decorativeTypeface = Typeface.createFromAsset(context.getAssets(), decorativeFontFile);
            // The cast relies on the text having been set with a spannable buffer type, as
            // setWhiteTextParts does.
            Spannable WordtoSpan = (Spannable)textView.getText();
            WordtoSpan.setSpan(new StyledTypefaceSpan("", decorativeTypeface), start, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        }
        return textView;
    }
    /**
     * Each part gets its own white ForegroundColorSpan over its full length before it is appended,
     * so the joined text is white throughout. The part boundaries still fix where each word sits,
     * and callers count decorative offsets from them. An empty part adds nothing.
     */
    public void setWhiteTextParts(TextView textView , String part1,String part2,String part3,String part4){
        SpannableStringBuilder textBuilder=new SpannableStringBuilder();

        SpannableString span1 =new SpannableString(part1);
        span1.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, span1.length(),0);
        textBuilder.append(span1);

        SpannableString span2 =new SpannableString(part2);
        span2.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, span2.length(),0);
        textBuilder.append(span2);

        SpannableString span3 =new SpannableString(part3);
        span3.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, span3.length(),0);
        textBuilder.append(span3);

        SpannableString span4 =new SpannableString(part4);
        span4.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, span4.length(),0);
        textBuilder.append(span4);

        // The SPANNABLE buffer type lets applyDecorativeFont add spans to the stored text
        // afterwards.
        textView.setText(textBuilder, TextView.BufferType.SPANNABLE);

    }

    /**
     * Works like the four-part form with seven parts; the offset of any part for later decoration
     * is the summed length of the parts before it.
     */
    public void setWhiteTextParts(TextView textView , String part1,String part2,String part3,String part4,String part5,String part6,String part7){
        SpannableStringBuilder textBuilder=new SpannableStringBuilder();

        SpannableString span1 =new SpannableString(part1);
        span1.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, span1.length(),0);
        textBuilder.append(span1);

        SpannableString span2 =new SpannableString(part2);
        span2.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, span2.length(),0);
        textBuilder.append(span2);

        SpannableString span3 =new SpannableString(part3);
        span3.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, span3.length(),0);
        textBuilder.append(span3);

        SpannableString span4 =new SpannableString(part4);
        span4.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, span4.length(),0);
        textBuilder.append(span4);

        SpannableString span5 =new SpannableString(part5);
        span5.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, span5.length(),0);
        textBuilder.append(span5);

        SpannableString span6 =new SpannableString(part6);
        span6.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, span6.length(),0);
        textBuilder.append(span6);

        SpannableString span7 =new SpannableString(part7);
        span7.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, span7.length(),0);
        textBuilder.append(span7);

        textView.setText(textBuilder, TextView.BufferType.SPANNABLE);

    }



    /**
     * Plain TextView arguments select this overload, while Button, EditText and RadioButton
     * arguments pick their more specific overloads; null handling is the same.
     */
    public TextView applyLightFont(TextView textView) {
        if (textView != null) {
            lightTypeface = Typeface.createFromAsset(context.getAssets(), lightFontFile);
            textView.setTypeface(lightTypeface);
        }
        return textView;
    }
}
