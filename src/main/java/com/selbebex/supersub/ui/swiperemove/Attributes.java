/*
 * Holds the Mode enum, Single or Multiple, that swipe item managers get and set.
 */
package com.selbebex.supersub.ui.swiperemove;

public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}
