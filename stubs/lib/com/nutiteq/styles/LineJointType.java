// Stand-in for the Nutiteq map SDK (not served here): how line segments are joined.
package com.nutiteq.styles;

public enum LineJointType {
    LINE_JOINT_TYPE_MITER,
    LINE_JOINT_TYPE_ROUND
}
