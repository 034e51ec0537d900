// Stand-in for the Nutiteq map SDK (not served here): the kind of tap.
package com.nutiteq.ui;

public enum ClickType {
    CLICK_TYPE_SINGLE,
    CLICK_TYPE_DOUBLE
}
