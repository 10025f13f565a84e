/* Stand-in for the UC game SDK: its log levels. */
package cn.uc.gamesdk;

public enum UCLogLevel {
    DEBUG
}
