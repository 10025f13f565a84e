/* Stand-in for the UC game SDK: the screen orientations it supports. */
package cn.uc.gamesdk;

public enum UCOrientation {
    LANDSCAPE
}
