package com.helpshift.support;

/** The values of the "enableContactUs" setting that SupportGate.applyConfig takes. */
public final class ContactUsState {
    public static final Integer DISABLED = 0;
    public static final Integer ENABLED = 1;
    /** The contact form is allowed; the conversation screen needs a stored issue or draft. */
    public static final Integer FORM_ENABLED = 2;
    /** No new contact form; the screens of an existing issue or draft stay. */
    public static final Integer FORM_DISABLED = 3;
}
