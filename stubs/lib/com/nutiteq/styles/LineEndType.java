// Stand-in for the Nutiteq map SDK (not served here): how line ends are drawn.
package com.nutiteq.styles;

public enum LineEndType {
    LINE_END_TYPE_NONE,
    LINE_END_TYPE_ROUND
}
