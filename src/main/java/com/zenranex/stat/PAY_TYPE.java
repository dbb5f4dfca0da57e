/*
 * Payment types for stat reporting; QQ is the only constant.
 */
package com.zenranex.stat;

public enum PAY_TYPE {
    QQ
}
