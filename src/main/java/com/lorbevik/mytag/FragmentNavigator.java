/*
 * Holds a context and four slide animation resource ids; both transition methods have empty bodies
 * and leave the given FragmentTransaction unchanged.
 */
package com.lorbevik.mytag;

import android.content.Context;

public class FragmentNavigator {


    public static int  slideAnimations[]={R.anim.slideleft_in,R.anim.slideleft_out,R.anim.slideright_in ,R.anim.slideright_out} ;

    Context context;

    public FragmentNavigator(Context context){
        this.context=context;
    }

    public void enterTransition (android.support.v4.app.FragmentTransaction fTransaction){
    }

    public void exitTransition(android.support.v4.app.FragmentTransaction fTransaction){
    }
}
