/*
 * String keys naming unit categories plus a test entry; each value is spelled the same as its
 * constant name.
 */
package com.meldelio.rchelitoolbox2.utils;

public class Constant {
    public static final String TEMPERATURE = "TEMPERATURE";
    public static final String WEIGHT = "WEIGHT";
    public static final String SPEED = "SPEED";
    public static final String TEST = "TEST";
    public static final String LENGTH = "LENGTH";
    public static final String TORQUE = "TORQUE";
}
