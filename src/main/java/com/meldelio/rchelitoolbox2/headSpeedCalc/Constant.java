/*
 * Holds the head speed calculator's shared, package-private state as static fields: string keys,
 * default inputs, slider settings, RPM bounds and per-governor factors. Because nearly all fields
 * are static and not final, any class in the package can read or change them, and the values last
 * only as long as the app process.
 */
package com.meldelio.rchelitoolbox2.headSpeedCalc;

public class Constant {
    /**
     * Each key equals its own name, so code can compare labels by string value.
     */
    static final String SINGLE_TAP_CONFIRMED = "SINGLE_TAP_CONFIRMED";
    static final String FIRST_STAGE_EDIT_TEXT = "FIRST_STAGE_EDIT_TEXT";
    static final String SECOND_STAGE_EDIT_TEXT = "SECOND_STAGE_EDIT_TEXT";
    static final String THIRD_STAGE_EDIT_TEXT = "THIRD_STAGE_EDIT_TEXT";
    static final String FOURTH_STAGE_EDIT_TEXT = "FOURTH_STAGE_EDIT_TEXT";
    static final String RATIO_EDIT_TEXT = "RATIO_EDIT_TEXT";
    static final String MOTOR_KV_EDIT_TEXT = "MOTOR_KV_EDIT_TEXT";
    static final String EFFICIENCY_EDIT_TEXT = "EFFICIENCY_EDIT_TEXT";

    /**
     * With no initializer these Stored fields start at 0 or 0.0f until code in the package assigns
     * them.
     */
    static int StorednumberOfCells;
    static int StoredthrottleSliderValue;
    static int StoredmaxRPM;
    static int StoredbatteryAlertResult;
    static float StoredfirstStage;
    static float StoredsecondStage;
    static float StoredthirdStage;
    static float StoredfourthStage;
    static float NitroStoredfirstStage;
    static float NitroStoredsecondStage;
    static float NitroStoredthirdStage;
    static float NitroStoredfourthStage;
    static float StoredkvmNumber;
    static float StoredmotorEfficiency;

    static final int cellCountSliderMaxCells = 20;
    static final int cellCountSliderStepSize = 1;
    static final double KosmikFactor = 0.976171048280423;

    /**
     * Seven entries, the last "Default"; selectedBattery's "65C" is the rating in the entry
     * numbered 2, and batteryAlertResult also starts at 2.
     */
    static final String[] batteryArray = {"1) 70C","2) 65C","3) 60C","4) 50C","5) 40C","6) 30C","Default"};
    static String selectedBattery = "65C";

    static float fourthStage = 58;
    static float thirdStage = 17;
    static float secondStage = 61;
    static float firstStage = 20;
    static float nitroFourthStage = 99;
    static float nitroThirdStage = 12;
    static float nitroSecondStage = 1;
    static float nitroFirstStage = 1;
    static float ratio = 0;
    static float kvmNumber = 520;
    static float maxNumber = 20000;
    static int cellsSliderValue = 12;
    static int throttleSliderValue = 85;
    static int rpmSliderValue = 958;
    static int numberOfCells = 12;
    /**
     * Equals the default 12 cells times fullCellV: 12 × 4.2 = 50.4.
     */
    static float totalVolts = 50.4f;
    static float motorEfficiency = 90;
    static int batteryAlertResult = 2;
    static int governorAlertResult = 0;
    static int presetAlertResult=0;

    static double currentRPM = 2000;
    static double currentEngineRPM = 958;
    static double maxRPM = 4000;
    static double minRPM = 500;
    static int maxEngineRPM = 18000;
    static int minEngineRPM = 5000;
    static double fullCellV = 4.2;
    static double emptyCellV = 3.75;

    static int tSliderStart50Percent = 50;
    static boolean notUsingGovernor = false;
    static boolean displayElectricScreen = true;
    static boolean doNothing = true;
    static boolean sensorsReady = false;

    /**
     * Starts equal to KosmikFactor, while the other factors below start at 1.
     */
    static double governorFactor=KosmikFactor;
    static double CastleFactor=1;
    static double YGEFactor=1;
    static double YGEStoreFactor=1;
    static double ExternalFactor=1;
    static double ScorpionFactor=1;
    static double JiveFactor=1;

}
