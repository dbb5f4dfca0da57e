package com.helpshift.support;

/** The switch case of each 1-based screen that SupportGate.isEnabled is asked about. */
final class ScreenSwitchMap {
    static final int[] cases = {1, 2, 3, 4, 5};
}
