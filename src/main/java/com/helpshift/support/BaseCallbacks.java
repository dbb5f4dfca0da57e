package com.helpshift.support;

/** The common type of the callbacks that the support module's screens hand to the core. */
public interface BaseCallbacks {
}
