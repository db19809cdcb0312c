/*
 * Read-only Gson model of four colour strings, such as "#0B6E4F", that Color.parseColor accepts.
 * Gson fills the private fields directly, and ModelPreferencesManager stores the whole object as
 * JSON.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta;

public class AppColorCodes {
    private String navBgColor;
    private String textTitleColor;
    private String textFieldPlaceholderColor;
    private String iconsAndButtonsColor;

    public String getNavBgColor() {
        return navBgColor;
    }

    public String getTextTitleColor() {
        return textTitleColor;
    }

    public String getTextFieldPlaceholderColor() {
        return textFieldPlaceholderColor;
    }

    public String getIconsAndButtonsColor() {
        return iconsAndButtonsColor;
    }
}
