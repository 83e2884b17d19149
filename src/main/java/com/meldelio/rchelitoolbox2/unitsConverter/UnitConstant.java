/*
 * Holds, per quantity, how many of each unit equal one base amount (1 lb, 1 inch, 100 km/h, 100
 * oz-in), and keeps the latest temperature pair in mutable statics that the activity reads.
 */
package com.meldelio.rchelitoolbox2.unitsConverter;

public class UnitConstant {

    public static final double WEIGHT_POUNDS = 1.0;
    public static final double WEIGHT_OUNCES = 16.0;
    public static final double WEIGHT_KGS = 0.453592;
    public static final double WEIGHT_GRAMS = 453.592;
    public static final double LENGTH_INCHES = 1.0;
    public static final double LENGTH_MM = 25.4;
    public static final double LENGTH_FEET = 0.0833333;
    public static final double LENGTH_METERS = 0.0254;
    public static final double SPEED_KMPH = 100.0;
    public static final double SPEED_MPH = 62.1371;
    public static final double TORQUE_KGCM = 7.200773;
    public static final double TORQUE_OZIN = 100.0;

    /**
     * Written by both conversion methods; the initial 77/25 pair matches the screen's default
     * texts.
     */
    public static double TEMP_FAHRENHEIT = 77;
    public static double TEMP_CELSIUS = 25;

    public static void getCelsius(double fahrenheit) {
        // Example: 212 gives (212 − 32) × 5/9 = 100.
        double celsius = (fahrenheit - 32) * (5.0 / 9);
        TEMP_FAHRENHEIT = fahrenheit;
        TEMP_CELSIUS = celsius;
    }

    public static void getFahrenheit(double celsius) {
        // Example: 25 gives 1.8 × 25 + 32 = 77.
        double fahrenheit = (9.0 / 5) * celsius + 32;
        TEMP_FAHRENHEIT = fahrenheit;
        TEMP_CELSIUS = celsius;
    }
}
