/*
 * Static state shared through the pitch gauge: PitchGaugeActivity's sensor callback writes
 * filtered acceleration into ax, ay and az and keeps the prior values in Lastx, Lasty and Lastz,
 * while its 10 ms timer reads ax, ay and az.
 */
package com.meldelio.rchelitoolbox2.pitchGauge;

public class Constant {

    static final float CutoffFreqAtHz = 5F;
    static final float kUpdateFrequency = 220F;

    static boolean soundOn = false;

    static double withinRange = 0.01;
    static double totalAngles = 0;
    static double totaljAngles = 0;


    /**
     * Filtered acceleration in g per axis; being static, a new activity starts from whatever
     * values an earlier one left.
     */
    static double ax = 0;
    static double ay = 0;
    static double az = 0;
    static double Lastx = 0;
    static double Lasty = 0;
    static double Lastz = 0;
    static float offset = 0;
    static float lastAngle = 0;
    static double targetAngle = 0;
    static int i = 0;
    static int j = 0;
    static int iterations = 30;
    static float myRadians = 0;
    static double rectang = 0;
    static double destX = 0;
    static double destY = 0;
    static boolean screenIsOrange = false;
    static boolean storeAnAngle = false;
    static int storeAnAngleCounter = 200;

}
