package com.helpshift.support;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * A central singleton location for the support module.
 * <br>
 * <br>Holds the session storage and the contact us configuration.
 *
 */
public final class SupportGate {

    /**
     * Both fields are set only by init(); isEnabled() reads them when a screen depends on a stored
     * issue or draft, so init() must run before those queries.
     */
    private static SupportCore sdk;
    private static SessionStorage storage;

    /**
     * Starts as ENABLED and changes only when applyConfig() gets an Integer or Boolean
     * "enableContactUs" value.
     */
    private static Integer contactUsState = ContactUsState.ENABLED ;

    /**
     * Initializes a session for use of the support module.
     *
     * @param context Calling context
     */
    public static void init(Context context) {
        // Only the first call creates the core; later calls keep it and ignore their context.
        if (sdk == null) {
            sdk = new SupportCore(context);
            storage = sdk.storage;
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(LifecycleTracker.getInstance());
        }
    }

    /**
     * Applies a configuration for this app session.
     *
     * @param config Configuration options
     */
    public static void applyConfig(HashMap config) {
        // A null config is treated as empty, which leaves contactUsState unchanged.
        if (config == null) {
            config = new HashMap();
        }
        Object contactUsControl = config.get("enableContactUs");
        // Integers are stored as given, without checking the range; a value matching no known
        // state leaves every screen except case 1 enabled.
        if (contactUsControl instanceof Integer) {
            contactUsState = (Integer) config.get("enableContactUs");
        } else if (contactUsControl instanceof Boolean) {
            contactUsState = ((Boolean) contactUsControl)? ContactUsState.ENABLED : ContactUsState.DISABLED;
        }
    }



    /**
     * Returns true if a screen is enabled, false if not.
     *
     * @param screen 1-based screen number to query
     */
    public static boolean isEnabled(int screen) {
        // Defaults to true, so cases not listed in the inner switches stay enabled.
        boolean isScreenEnabled = true;

        // screen is 1-based; 0 or a value past the array length throws
        // ArrayIndexOutOfBoundsException. Case 1 is disabled in every state.
        switch(ScreenSwitchMap.cases[screen - 1]) {
            case 1:
                isScreenEnabled = false;
                break;
            default:
                if (contactUsState.equals(ContactUsState.ENABLED)) {
                    // control on, enable all contact us screens
                    isScreenEnabled = true;
                } else if (contactUsState.equals(ContactUsState.DISABLED)) {
                    // control killed, disable all contact us screens
                    isScreenEnabled = false;
                } else if (contactUsState.equals(ContactUsState.FORM_ENABLED)) {
                    // contact form allowed; case 5 needs a stored issue or draft
                    switch(ScreenSwitchMap.cases[screen - 1]) {
                        case 2:
                            isScreenEnabled = true;
                            break;
                        case 3:
                            isScreenEnabled = true;
                            break;
                        case 4:
                            isScreenEnabled = true;
                            break;
                        case 5:
                            // The screen is enabled if either the publish id or the draft is
                            // non-empty. This needs init(), or sdk is null here.
                            String publishId = storage.getPublishId(sdk.getProfileId());
                            String messageDraft = storage.getMessageDraft(sdk.getProfileId());
                            isScreenEnabled = !(TextUtils.isEmpty(publishId) && TextUtils.isEmpty(messageDraft));
                            break;
                    }
                } else if (contactUsState.equals(ContactUsState.FORM_DISABLED)) {
                    // contact form disabled; cases 4 and 5 need a stored issue or draft
                    switch(ScreenSwitchMap.cases[screen - 1]) {
                        case 2:
                            isScreenEnabled = false;
                            break;
                        case 3:
                            isScreenEnabled = true;
                            break;
                        case 4:
                        case 5:
                            String publishId = storage.getPublishId(sdk.getProfileId());
                            String messageDraft = storage.getMessageDraft(sdk.getProfileId());
                            isScreenEnabled = !(TextUtils.isEmpty(publishId) && TextUtils.isEmpty(messageDraft));
                            break;
                    }
                } // else it's just set to enabled, no need to throw
        }
        return isScreenEnabled;
    }

}
