package com.calmezo.grtc.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The getlocalelist reply; only whether it holds a locale list is read.
 */
public class Locale {

    @Expose
    private List<Locale> locale;

    public List<Locale> getLocale() {
        return locale;
    }
}
