/*
 * Loads Typeface objects from font files in the app's assets and keeps them in a
 * SoftReferenceStorage keyed by asset path, shared through one lazily created instance built on
 * the application context.
 */
package com.calmezo.grtc.widgets;

import android.content.Context;
import android.graphics.Typeface;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.utils.SoftReferenceStorage;

public class CustomFonts extends SoftReferenceStorage<String, Typeface> {
    
    private Context context;
    private static CustomFonts instance;

    public CustomFonts(Context context) {
        this.context = context;
    }

    /**
     * Retorna el Typeface con solo el nombre de la font
     */
    public static Typeface getTypeface(Context context, String font) {
    	// Turns a bare font name into its asset path, so "roboto_regular" becomes the key
    	// "fonts/roboto_regular.ttf".
    	return getInstance().get("fonts/" + font + ".ttf");
    }
    
    /**
     * Retorna la instancia a la clase de fonts.
     */
    public static CustomFonts getInstance() {
    	if(instance == null) {
    		instance = new CustomFonts(GrtcApplication.getContext());
    	}
    	return instance;
    }

    @Override
    protected Typeface createValueForKey(String key) {
        return Typeface.createFromAsset(context.getAssets(), key);
    }
    
    
}
