package com.calmezo.grtc.models;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.ui.fragments.BaseTabFragment;

public class Tab {

    /**
     * The Text code.
     */
    public String textCode;
    /**
     * The Icon.
     */
    public int icon;
    /**
     * The Selected.
     */
    public int selected;
    /**
     * The Text.
     */
    public String text;

    /**
     * The Toolbar title.
     */
    public String toolbarTitle;

    /**
     * The Clazz.
     */
    public Class<? extends BaseTabFragment> clazz;

    /**
     * Instantiates a new Tab.
     *
     * @param text      the text
     * @param icon      the icon
     * @param selected  the selected
     * @param clazz     the clazz
     * @param pageTitle the page title
     */
    public Tab(String text, int icon, int selected, Class<? extends BaseTabFragment> clazz, String pageTitle) {
        this.textCode = text;
        // textCode keeps the lookup key while text holds the label found for it. The cast throws
        // ClassCastException if that label is not a String.
        this.text = GrtcApplication.getLanguageLabels().get(text);
        this.icon = icon;
        this.selected = selected;
        this.clazz = clazz;
        // pageTitle is stored as given, not looked up like text.
        this.toolbarTitle = pageTitle;
    }

}
