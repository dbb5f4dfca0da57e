/*
 * Declares no members beyond those of BaseCallbacks and gives them a distinct type.
 */
package com.helpshift.support;

public interface MessageCallbacks extends BaseCallbacks {
}
