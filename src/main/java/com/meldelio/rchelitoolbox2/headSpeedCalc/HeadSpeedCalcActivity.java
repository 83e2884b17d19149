/*
 * Computes rotor head RPM and engine or motor RPM for either an electric or a nitro setup, from
 * gear stages or a direct ratio, motor KV, efficiency, cell count, throttle and an RPM slider. All
 * working values live in static fields of Constant that every method here reads and writes, and
 * the electric/nitro switch picks which of two stage sets the ratio comes from. onCreate loads
 * saved strings through MySharedPreferences, falls back to defaults wherever a stored value is 0,
 * and writes values back as strings after edits. Most handlers end by recomputing through
 * updateRPM, updateRpmSlider and updateThrottleSlider. Slider changes are acted on only after
 * onCreate sets sensorsReady, and only for the slider the user last touched.
 */
package com.meldelio.rchelitoolbox2.headSpeedCalc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.meldelio.rchelitoolbox2.R;
import com.meldelio.rchelitoolbox2.facebookShare.FacebookShare;
import com.meldelio.rchelitoolbox2.utils.GenericTextWatcher;
import com.meldelio.rchelitoolbox2.utils.MySharedPreferences;

import java.text.DecimalFormat;

/**
 * Serves as its own listener for clicks, finished-edit callbacks, root-view touches and seek bar
 * changes. The switch in onClick, the switch in onHeadSpeedEndEditing and the id checks in
 * onProgressChanged tell these sources apart.
 */
public class HeadSpeedCalcActivity extends AppCompatActivity
        implements View.OnClickListener, OnHeadSpeedEndEditingListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = HeadSpeedCalcActivity.class.getSimpleName();

    /**
     * Checked selects electric mode, which reads fourthStage through firstStage, KV and cell
     * count. Unchecked selects nitro mode, which reads the nitro stage set and maxEngineRPM.
     */
    private Switch electricNitroSwitch;
    /**
     * Checked shows all four stage fields. Unchecked hides the second and first fields, and
     * numStagesSwitchToggled folds the gearing into a single stage.
     */
    private Switch numStagesSwitch;
    private Button loadPresetButton;
    private Button batteryTypeButton;
    private Button btBattery;

    private EditText firstStageTextField;
    private EditText fourthStageTextField;
    private EditText kvmNumberTextField;
    private EditText motorEfficiencyTextField;
    private EditText ratioTextField;
    private EditText secondStageTextField;
    private EditText thirdStageTextField;

    private ImageView iv_manual;

    private GestureDetector mDetector;

    private ImageView iv_gear_image;

    private boolean showManual = false;

    private SeekBar rpmSlider;
    /**
     * Each SeekBar has an iOSseekBar wrapper beside it. The code reads and sets slider values and
     * limits through the wrapper, while onProgressChanged still receives the raw SeekBar events.
     */
    private iOSseekBar rpmSliderIOS;

    private SeekBar cellCountSlider;
    private iOSseekBar cellCountSliderIOS;

    private  SeekBar throttleSlider;
    private iOSseekBar  throttleSliderIOS;

    private TextView headRPM;
    private TextView engineMotorRPM;
    private TextView lipoCellCount;
    private TextView maxNumCells;
    private TextView minNumCells;

    private TextView maxRpmSliderLabel;
    private TextView minRpmSliderLabel;
    private TextView MaxRPMatZeroLabel;
    private TextView sliderRPMlabel;
    private TextView throttlePercent;
    private TextView totalVoltsLabel;

    MySharedPreferences myPreference;

    private boolean displayElectricScreen = false;
    private boolean isRatioTextFieldClicked = false;
    private boolean iskvmNumberTextFieldChanged = false;
    private boolean ismotorEfficiencyTextFieldChanged = false;

    private int maximumNumberOfCells = Constant.cellCountSliderMaxCells;

    // Labels Telling
    private TextView motorKVLabel;
    private TextView efficiencyLabel;
    private TextView batteryLabel;

    /**
     * After any slider touch, exactly one of these three flags is true. onProgressChanged forwards
     * a change only for the flagged slider, so sliders moved from code while another one is
     * dragged do not run their own handlers.
     */
    private boolean isThrottleSliderTouched = false;
    private boolean isCellCountSliderTouched = false;
    private boolean isRpmSliderTouched = false;

    /**
     * Looks up every view and wires the sliders and switches. onCreate calls it after
     * getStoredValues and before any code that touches a view, because these fields stay null
     * until it runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initVariables() {
        this.loadPresetButton = findViewById(R.id.bt_load_default);
        this.loadPresetButton.setOnClickListener(this);

        this.iv_gear_image = findViewById(R.id.iv_gear_image);
        this.iv_manual = findViewById(R.id.iv_manual);

        this.throttleSlider = findViewById(R.id.sbThrottle);
        this.throttleSliderIOS = new iOSseekBar(this.throttleSlider,50.0,100.0,80.0,1.0);
        this.throttleSlider.setOnSeekBarChangeListener(this);
        // The touch listener returns false so the SeekBar still handles the touch itself. The
        // listener only records which slider the user is driving.
        this.throttleSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isThrottleSliderTouched = true;
                isCellCountSliderTouched = false;
                isRpmSliderTouched = false;
                return false;
            }
        });


        this.cellCountSlider = findViewById(R.id.sbVolts);
        // This wrapper is built with Constant.cellCountSliderMaxCells, the same constant that
        // cellCountSliderValueDidChange clamps the cell count to.
        this.cellCountSliderIOS = new iOSseekBar(this.cellCountSlider,1.0,Constant.cellCountSliderMaxCells,12.0,1.0);
        this.cellCountSlider.setOnSeekBarChangeListener(this);
        this.cellCountSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isThrottleSliderTouched = false;
                isCellCountSliderTouched = true;
                isRpmSliderTouched = false;
                return false;
            }
        });

        this.rpmSlider = findViewById(R.id.sbRPMs);
        this.rpmSliderIOS = new iOSseekBar(this.rpmSlider,500.0,4000.0,1950.0,1.0);
        this.rpmSlider.setOnSeekBarChangeListener(this);
        this.rpmSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isThrottleSliderTouched = false;
                isCellCountSliderTouched = false;
                isRpmSliderTouched = true;
                return false;
            }
        });

        this.electricNitroSwitch = findViewById(R.id.sw_left);
        // setChecked(true) runs before the listener is attached, so the start-up state does not
        // trigger electricNitroSwitchChanged. Inside the listener, setChecked with the value the
        // switch already holds does not fire again, because CompoundButton only notifies on an
        // actual change.
        this.electricNitroSwitch.setChecked(true);
        this.electricNitroSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                electricNitroSwitch.setChecked(isChecked);
                electricNitroSwitchChanged(isChecked);
            }
        });

        this.numStagesSwitch = findViewById(R.id.sw_right);
        this.numStagesSwitch.setChecked(true);
        this.numStagesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                numStagesSwitch.setChecked(isChecked);
                // The gear image is activated in two-stage mode, matching what both branches of
                // loadPresetButtonPressed do.
                iv_gear_image.setActivated(!isChecked);
                numStagesSwitchToggled(isChecked);
            }
        });

        this.ratioTextField = findViewById(R.id.et_ratio);
        this.fourthStageTextField = findViewById(R.id.et_fourth_stage);
        this.thirdStageTextField = findViewById(R.id.et_third_stage);
        this.secondStageTextField = findViewById(R.id.et_second_stage);
        this.firstStageTextField = findViewById(R.id.et_first_stage);
        this.kvmNumberTextField = findViewById(R.id.etKVM);
        this.motorEfficiencyTextField = findViewById(R.id.etEfficiency);

        this.batteryTypeButton = findViewById(R.id.btBattery);
        // onCreate later overwrites this text with the last three characters of the stored battery
        // entry.
        this.batteryTypeButton.setText("65C");


        this.headRPM = findViewById(R.id.tv_dynamic_title);
        this.throttlePercent = findViewById(R.id.tvThrottlePercent);
        this.totalVoltsLabel = findViewById(R.id.tv_volts_value);


        this.minNumCells = findViewById(R.id.tvVolts_sliderMinValue);
        this.maxNumCells = findViewById(R.id.tvVolts_sliderMaxValue);
        this.lipoCellCount = findViewById(R.id.tv_no_of_cells);
        this.motorKVLabel = findViewById(R.id.motorKVLabel);
        this.efficiencyLabel = findViewById(R.id.efficiencyLabel);
        this.batteryLabel = findViewById(R.id.batteryLabel);

        this.sliderRPMlabel = findViewById(R.id.tvRPMValue);
        this.minRpmSliderLabel = findViewById(R.id.tvRPM_sliderMinValue);
        this.maxRpmSliderLabel = findViewById(R.id.tvRPM_sliderMaxValueUp);
        this.MaxRPMatZeroLabel = findViewById(R.id.tvRPM_sliderMaxValueDown);
        this.engineMotorRPM = findViewById(R.id.tvEngineMotorRPMValue);
        // Touches on the window's root view go to onTouch, which passes them to the
        // GestureDetector created on the next line. mDetector must therefore exist before the
        // first touch arrives.
        getWindow().getDecorView().getRootView().setOnTouchListener(this);
        this.mDetector = new GestureDetector(this, new MyGestureListener(this));
        this.motorKVLabel = findViewById(R.id.motorKVLabel);
    }

    /**
     * Attaches a GenericTextWatcher and a HeadSpeedCalcEditorAction to each of the seven edit
     * fields. Each editor action carries a Constant label, and onHeadSpeedEndEditing switches on
     * those same labels to pick a handler. onCreate calls this only after it has written KV and
     * efficiency into their fields, so those start-up writes happen before any watcher is
     * attached.
     */
    private void initGenericListeners() {

        fourthStageTextField.addTextChangedListener(new GenericTextWatcher(fourthStageTextField));
        thirdStageTextField.addTextChangedListener(new GenericTextWatcher(thirdStageTextField));
        secondStageTextField.addTextChangedListener(new GenericTextWatcher(secondStageTextField));
        firstStageTextField.addTextChangedListener(new GenericTextWatcher(firstStageTextField));
        kvmNumberTextField.addTextChangedListener(new GenericTextWatcher(kvmNumberTextField));
        motorEfficiencyTextField.addTextChangedListener(new GenericTextWatcher(motorEfficiencyTextField));
        ratioTextField.addTextChangedListener(new GenericTextWatcher(ratioTextField));

        this.iv_manual.setOnClickListener(this);
        this.batteryTypeButton.setOnClickListener(this);
        this.fourthStageTextField.setOnEditorActionListener(
                new HeadSpeedCalcEditorAction(this, Constant.FOURTH_STAGE_EDIT_TEXT));
        this.thirdStageTextField.setOnEditorActionListener(
                new HeadSpeedCalcEditorAction(this, Constant.THIRD_STAGE_EDIT_TEXT));
        this.secondStageTextField.setOnEditorActionListener(
                new HeadSpeedCalcEditorAction(this, Constant.SECOND_STAGE_EDIT_TEXT));
        this.firstStageTextField.setOnEditorActionListener(
                new HeadSpeedCalcEditorAction(this, Constant.FIRST_STAGE_EDIT_TEXT));
        this.kvmNumberTextField.setOnEditorActionListener(
                new HeadSpeedCalcEditorAction(this, Constant.MOTOR_KV_EDIT_TEXT));
        this.motorEfficiencyTextField.setOnEditorActionListener(
                new HeadSpeedCalcEditorAction(this, Constant.EFFICIENCY_EDIT_TEXT));
        this.ratioTextField.setOnEditorActionListener(
                new HeadSpeedCalcEditorAction(this, Constant.RATIO_EDIT_TEXT));
    }

    /**
     * Reads fourteen keys into Constant's Stored fields. Each key must hold a numeric string,
     * since Float.parseFloat and Integer.parseInt throw on anything else, and the keys read with
     * parseInt must hold whole numbers. The key names match what updateStoredValues writes, except
     * StoredmaxRPM, which only cellCountSliderValueDidChange saves.
     */
    private void getStoredValues() {
        Constant.StoredfourthStage = Float.parseFloat(myPreference.getData("StoredfourthStage"));
        Constant.StoredthirdStage = Float.parseFloat(myPreference.getData("StoredthirdStage"));
        Constant.StoredsecondStage = Float.parseFloat(myPreference.getData("StoredsecondStage"));
        Constant.StoredfirstStage = Float.parseFloat(myPreference.getData("StoredfirstStage"));
        Constant.StoredkvmNumber = Float.parseFloat(myPreference.getData("StoredkvmNumber"));
        Constant.StoredthrottleSliderValue = Integer.parseInt(myPreference.getData("StoredthrottleSliderValue"));
        Constant.StorednumberOfCells = Integer.parseInt(myPreference.getData("StorednumberOfCells"));
        Constant.StoredmotorEfficiency = Float.parseFloat(myPreference.getData("StoredmotorEfficiency"));
        Constant.StoredbatteryAlertResult = Integer.parseInt(myPreference.getData("StoredbatteryAlertResult"));
        Constant.StoredmaxRPM = Integer.parseInt(myPreference.getData("StoredmaxRPM"));
        Constant.NitroStoredfourthStage = Float.parseFloat(myPreference.getData("NitroStoredfourthStage"));
        Constant.NitroStoredthirdStage = Float.parseFloat(myPreference.getData("NitroStoredthirdStage"));
        Constant.NitroStoredsecondStage = Float.parseFloat(myPreference.getData("NitroStoredsecondStage"));
        Constant.NitroStoredfirstStage = Float.parseFloat(myPreference.getData("NitroStoredfirstStage"));
    }

    /**
     * Saves thirteen values as strings under the key names getStoredValues reads: both stage sets,
     * plus KV, throttle, cell count, efficiency and battery choice. maxEngineRPM is not saved
     * here.
     */
    private void updateStoredValues(){
        myPreference.saveData("StoredfourthStage",String.valueOf(Constant.fourthStage));
        myPreference.saveData("StoredthirdStage",String.valueOf(Constant.thirdStage));
        myPreference.saveData("StoredsecondStage",String.valueOf(Constant.secondStage));
        myPreference.saveData("StoredfirstStage",String.valueOf(Constant.firstStage));
        myPreference.saveData("StoredkvmNumber",String.valueOf(Constant.kvmNumber));
        myPreference.saveData("StoredthrottleSliderValue",String.valueOf(Constant.throttleSliderValue));
        myPreference.saveData("StorednumberOfCells",String.valueOf(Constant.numberOfCells));
        myPreference.saveData("StoredmotorEfficiency",String.valueOf(Constant.motorEfficiency));
        myPreference.saveData("StoredbatteryAlertResult",String.valueOf(Constant.batteryAlertResult));

        myPreference.saveData("NitroStoredfourthStage",String.valueOf(Constant.nitroFourthStage));
        myPreference.saveData("NitroStoredthirdStage",String.valueOf(Constant.nitroThirdStage));
        myPreference.saveData("NitroStoredsecondStage",String.valueOf(Constant.nitroSecondStage));
        myPreference.saveData("NitroStoredfirstStage",String.valueOf(Constant.nitroFirstStage));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_speed_calc);

        myPreference = MySharedPreferences.getInstance(this);
        // Stored values must be read before the default checks below, which treat a stored 0 as
        // nothing to restore.
        getStoredValues();

        findViewById(R.id.tvShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a share dialog that uses this activity as its context.
                new FacebookShare(HeadSpeedCalcActivity.this).showDialog();
            }
        });

        initVariables();

        // A stored 0 falls back to the default, so a value of 0 is never restored. The defaults
        // 58/17/61/20 give a ratio of (58/17)·(61/20) ≈ 3.412 × 3.05 ≈ 10.41.
        if (Constant.StoredfourthStage == 0.0f) {
            Constant.fourthStage = 58.0f;
        } else {
            Constant.fourthStage = Constant.StoredfourthStage;
        }
        if (Constant.StoredthirdStage == 0.0f){
            Constant.thirdStage = 17.0f;
        }else {
            Constant.thirdStage = Constant.StoredthirdStage;
        }
        if (Constant.StoredsecondStage == 0.0f){
            Constant.secondStage = 61.0f;
        }else {
            Constant.secondStage = Constant.StoredsecondStage;

        }
        if (Constant.StoredfirstStage == 0.0f){
            Constant.firstStage = 20.0f;
        }
        else {
            Constant.firstStage = Constant.StoredfirstStage;
        }
        if (Constant.StoredkvmNumber == 0.0f){
            Constant.kvmNumber = 520.0f;

        }else {
            Constant.kvmNumber = Constant.StoredkvmNumber;
        }
        if (Constant.StoredthrottleSliderValue == 0.0f){
            Constant.throttleSliderValue = 80;
        }
        else {
            Constant.throttleSliderValue = Constant.StoredthrottleSliderValue;

        }
        if (Constant.StorednumberOfCells == 0.0f) {
            Constant.numberOfCells = 12;
        }
        else {
            Constant.numberOfCells = Constant.StorednumberOfCells;

        }
        // The RPM formulas use cellsSliderValue, not numberOfCells, so it is seeded here from the
        // restored cell count.
        Constant.cellsSliderValue = Constant.numberOfCells;
        if (Constant.StoredmotorEfficiency == 0.0f){
            Constant.motorEfficiency = 90.0f;
        }
        else {
            Constant.motorEfficiency = Constant.StoredmotorEfficiency;

        }
        // When no value is stored, the start-up maximum engine RPM is 15000. The nitro preset in
        // loadPresetButtonPressed uses 18590 instead.
        if (Constant.StoredmaxRPM == 0){
            Constant.maxEngineRPM = 15000;

        }else {
            Constant.maxEngineRPM = Constant.StoredmaxRPM;

        }
        if (Constant.StoredbatteryAlertResult == 0.0f) {
            Constant.batteryAlertResult = 2;
        }
        else {
            Constant.batteryAlertResult = Constant.StoredbatteryAlertResult;

        }
        // batteryAlertResult is 1-based, so it must lie between 1 and batteryArray.length, and
        // each entry needs at least three characters for the substring. The default of 2 selects
        // the second entry.
        String batteryEntry = Constant.batteryArray[Constant.batteryAlertResult - 1];
        batteryTypeButton.setText(batteryEntry.substring(batteryEntry.length() - 3, batteryEntry.length()));
        // A nitro stage is replaced only when a non-zero value was stored. Otherwise it keeps the
        // value Constant already holds.
        if (Constant.NitroStoredfourthStage != 0.0f) {
            Constant.nitroFourthStage = Constant.NitroStoredfourthStage;
        }
        if (Constant.NitroStoredthirdStage != 0.0f) {
            Constant.nitroThirdStage = Constant.NitroStoredthirdStage;
        }
        if (Constant.NitroStoredsecondStage != 0.0f) {
            Constant.nitroSecondStage = Constant.NitroStoredsecondStage;
        }
        if (Constant.NitroStoredfirstStage != 0.0f) {
            Constant.nitroFirstStage = Constant.NitroStoredfirstStage;
        }
        // The restored throttle and cell count go onto their sliders and labels.
        throttleSliderIOS.setValue(Constant.throttleSliderValue);
        throttlePercent.setText(Constant.throttleSliderValue + "%");
        cellCountSliderIOS.setValue(Constant.cellsSliderValue);
        lipoCellCount.setText(Constant.cellsSliderValue + " Cells");
        // The pattern #.0 shows cells × fullCellV with one decimal place.
        totalVoltsLabel.setText("Volts: " + new DecimalFormat("#.0").format(Constant.cellsSliderValue * Constant.fullCellV));



        // The ratio must be set before maxRPM below, which divides KV by it. With the defaults it
        // is about 10.41.
        Constant.ratio = ((Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage));

        // KV and efficiency are shown without decimals, so the defaults appear as 520 and 90.
        kvmNumberTextField.setText(new DecimalFormat("#").format(Constant.kvmNumber));
        motorEfficiencyTextField.setText(new DecimalFormat("#").format(Constant.motorEfficiency));

        // Writes the resolved values back immediately, so any default chosen above is what gets
        // stored from now on, rather than the 0.
        updateStoredValues();

        // maxRPM here is the full-throttle head RPM on a full pack. With the defaults, KV/ratio =
        // 520/10.41 ≈ 49.97, so 12 cells give 599.6 × fullCellV × governorFactor. minRPM is 35% of
        // that; updateRPM and updateRpmSlider recompute both shortly after.
        Constant.maxRPM = ((Constant.fullCellV * Constant.cellsSliderValue) *
                ((double) Constant.kvmNumber / Constant.ratio)) *
                (Constant.governorFactor);

        Constant.minRPM = (Constant.maxRPM * 0.35);

        initGenericListeners();

        // Recomputes the same four-stage product as above. updateRPM also recomputes it from the
        // stage set of the current mode.
        Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);

        // Order matters here. updateTextFields shows the stages, updateRPM stores currentRPM, and
        // updateRpmSlider sizes the RPM slider and moves it to that currentRPM.
        updateTextFields();
        updateRPM();
        updateRpmSlider();

        Constant.governorAlertResult = 1;
        // setLabelsToElectric names the three labels. The second updateTextFields and updateRPM
        // pass then redraws the fields and the head RPM text from the same values.
        setLabelsToElectric();
        updateTextFields();
        updateRPM();

        // Only from this point does onProgressChanged act, so slider moves made by the set-up code
        // above do not run the slider handlers.
        Constant.sensorsReady = true;

    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id to the manual, the battery dialog or the preset action. The KV and
        // efficiency ids only raise their changed flags.
        switch (v.getId()) {
            case R.id.iv_manual:
                loadManual();
                break;

            case R.id.btBattery:
                showBatteryDialog();
                break;

            case R.id.bt_load_default:
                this.loadPresetButtonPressed();
                break;
            case R.id.etEfficiency:
                this.ismotorEfficiencyTextFieldChanged = true;
                break;
            case R.id.etKVM:
                this.iskvmNumberTextFieldChanged = true;
                break;
        }

    }
    /**
     * Reads no field text. It redraws the fields, the head RPM and the RPM slider from the values
     * already in Constant.
     */
    private void touchesBegan() {
        this.updateTextFields();
        this.updateRPM();
        this.updateRpmSlider();
    }
    private void showBatteryDialog() {
        // Uses a plain ListView over batteryArray as the dialog's custom view. The dialog
        // reference is final so the item listener can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Battery Type");
        builder.setMessage("Select the closest type of Battery you are using");
        ListView modeList = new ListView(this);
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_selectable_list_item, android.R.id.text1, Constant.batteryArray);
        modeList.setAdapter(modeAdapter);
        builder.setView(modeList);
        final Dialog dialog = builder.create();
        dialog.show();
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedValue = parent.getItemAtPosition(position).toString();
                // The last list entry always maps to "65C". Every other entry supplies its own
                // last three characters, so those entries must end in a three-character rating.
                // The pick is saved as its 1-based index; "Default" is saved as "2) 65C".
                if (selectedValue.equals(Constant.batteryArray[Constant.batteryArray.length - 1])) {
                    Constant.selectedBattery = "65C";
                    Constant.batteryAlertResult = 2;
                } else {
                    Constant.selectedBattery = selectedValue.substring(selectedValue.length() - 3, selectedValue.length());
                    Constant.batteryAlertResult = position + 1;
                }
                batteryTypeButton.setText(Constant.selectedBattery);
                updateStoredValues();
                dialog.dismiss();
            }
        });
        // These refreshes run as soon as the dialog opens, not after a choice. Picking an item
        // only sets and saves the battery and the button text.
        this.updateTextFields();
        this.updateRPM();
        this.updateRpmSlider();
    }

    /**
     * Handles a finished edit of the fourth-stage field; empty text is ignored. Otherwise the text
     * must parse as a float, because Float.parseFloat throws on anything else. Zero or negative
     * becomes 1 so the ratio, a divisor in the RPM formulas, never reaches 0. Example: entering 0
     * in electric mode with 17/61/20 gives (1/17)·(61/20) ≈ 0.18.
     */
    private void fourthFieldTextChanged() {
        if (fourthStageTextField.getText().toString().isEmpty()) {
            return;
        }
        // Only the current mode's stage set changes, and only this stage's key is saved. The other
        // mode's stages stay as they are.
        if (electricNitroSwitch.isChecked()) {
            Constant.fourthStage = Float.parseFloat(fourthStageTextField.getText().toString());
            if (Constant.fourthStage <= 0) {
                Constant.fourthStage = 1;
                fourthStageTextField.setText(new DecimalFormat("#.##").format(1));
            }
            Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);
            myPreference.saveData("StoredfourthStage",String.valueOf(Constant.fourthStage));
        } else {
            Constant.nitroFourthStage = Float.parseFloat(fourthStageTextField.getText().toString());
            if (Constant.nitroFourthStage <= 0) {
                Constant.nitroFourthStage = 1;
                fourthStageTextField.setText(new DecimalFormat("#.##").format(1));
            }
            Constant.ratio = (Constant.nitroFourthStage / Constant.nitroThirdStage) * (Constant.nitroSecondStage / Constant.nitroFirstStage);
            myPreference.saveData("NitroStoredfourthStage",String.valueOf(Constant.nitroFourthStage));
        }
        // The ratio field shows at most two decimals. The three refreshes then rewrite every field
        // from Constant.
        this.ratioTextField.setText(new DecimalFormat("#.##").format(Constant.ratio));
        this.updateTextFields();
        this.updateRPM();
        this.updateRpmSlider();
    }

    /**
     * Follows the same steps as fourthFieldTextChanged, but for a divisor stage. Clamping 0 to 1
     * keeps fourth/third finite; with 58, 61 and 20 the result is 58/1 · 61/20 = 176.9.
     */
    private void thirdFieldTextChanged() {
        if (thirdStageTextField.getText().toString().isEmpty()) {
            return;
        }
        if (electricNitroSwitch.isChecked()) {
            Constant.thirdStage = Float.parseFloat(thirdStageTextField.getText().toString());
            if (Constant.thirdStage <= 0) {
                Constant.thirdStage = 1;
                thirdStageTextField.setText(new DecimalFormat("#.##").format(1));
            }
            Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);
            myPreference.saveData("StoredthirdStage",String.valueOf(Constant.thirdStage));
        } else {
            Constant.nitroThirdStage = Float.parseFloat(thirdStageTextField.getText().toString());
            if (Constant.nitroThirdStage <= 0) {
                Constant.nitroThirdStage = 1;
                thirdStageTextField.setText(new DecimalFormat("#.##").format(1));
            }
            Constant.ratio = (Constant.nitroFourthStage / Constant.nitroThirdStage) * (Constant.nitroSecondStage / Constant.nitroFirstStage);
            myPreference.saveData("NitroStoredthirdStage",String.valueOf(Constant.nitroThirdStage));
        }
        this.ratioTextField.setText(new DecimalFormat("#.##").format(Constant.ratio));
        this.updateTextFields();
        this.updateRPM();
        this.updateRpmSlider();
    }

    /**
     * Follows the same steps for the second stage, which is a numerator. With 58/17 and a first
     * stage of 20, a second stage of 40 gives 3.412 × 2 ≈ 6.82.
     */
    private void secondFieldTextChanged() {
        if (secondStageTextField.getText().toString().isEmpty()) {
            return;
        }
        if (electricNitroSwitch.isChecked()) {
            Constant.secondStage = Float.parseFloat(secondStageTextField.getText().toString());
            if (Constant.secondStage <= 0) {
                Constant.secondStage = 1;
                secondStageTextField.setText(new DecimalFormat("#.##").format(1));
            }
            Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);
            myPreference.saveData("StoredsecondStage",String.valueOf(Constant.secondStage));
        } else {
            Constant.nitroSecondStage = Float.parseFloat(secondStageTextField.getText().toString());
            if (Constant.nitroSecondStage <= 0) {
                Constant.nitroSecondStage = 1;
                secondStageTextField.setText(new DecimalFormat("#.##").format(1));
            }
            Constant.ratio = (Constant.nitroFourthStage / Constant.nitroThirdStage) * (Constant.nitroSecondStage / Constant.nitroFirstStage);
            myPreference.saveData("NitroStoredsecondStage",String.valueOf(Constant.nitroSecondStage));
        }
        ratioTextField.setText(new DecimalFormat("#.##").format(Constant.ratio));
        this.updateTextFields();
        this.updateRPM();
        this.updateRpmSlider();
    }

    /**
     * Follows the same steps for the first stage, a divisor. A 0 is raised to 1, giving 58/17 ·
     * 61/1 ≈ 208.12.
     */
    private void firstFieldTextChanged() {
        if (firstStageTextField.getText().toString().isEmpty()) {
            return;
        }
        if (electricNitroSwitch.isChecked()) {
            Constant.firstStage = Float.parseFloat(firstStageTextField.getText().toString());
            if (Constant.firstStage <= 0) {
                Constant.firstStage = 1;
                firstStageTextField.setText(new DecimalFormat("#.##").format(1));
            }
            Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);
            myPreference.saveData("StoredfirstStage",String.valueOf(Constant.firstStage));
        } else {
            Constant.nitroFirstStage = Float.parseFloat(firstStageTextField.getText().toString());
            if (Constant.nitroFirstStage <= 0){
                Constant.nitroFirstStage = 1;
                firstStageTextField.setText(new DecimalFormat("#.##").format(1));
            }
            Constant.ratio = (Constant.nitroFourthStage / Constant.nitroThirdStage) * (Constant.nitroSecondStage / Constant.nitroFirstStage);
            myPreference.saveData("NitroStoredfirstStage",String.valueOf(Constant.nitroFirstStage));
        }
        ratioTextField.setText(new DecimalFormat("#.##").format(Constant.ratio));
        this.updateTextFields();
        this.updateRPM();
        this.updateRpmSlider();
    }

    /**
     * A typed ratio replaces the current mode's stage set with an equivalent single stage: fourth
     * = ratio × 10, third = 10, second = first = 1. The product then equals the typed value, which
     * matters because updateRPM recomputes the ratio from the stages. For example, 8.5 becomes
     * 85/10 · 1/1 = 8.5.
     */
    private void ratioTextFieldChanged() {
        if (ratioTextField.getText().toString().isEmpty()) {
            return;
        }
        Constant.ratio = Float.parseFloat(ratioTextField.getText().toString());
        if (Constant.ratio <= 0.0) {
            Constant.ratio = 1;
            ratioTextField.setText(new DecimalFormat("#.##").format(1));
        }
        if (electricNitroSwitch.isChecked()) {
            Constant.fourthStage = Constant.ratio * 10;
            Constant.thirdStage = 10;
            Constant.secondStage = 1;
            Constant.firstStage = 1;
        } else {
            Constant.nitroFourthStage = Constant.ratio * 10;
            Constant.nitroThirdStage = 10;
            Constant.nitroSecondStage = 1;
            Constant.nitroFirstStage = 1;
        }

        // All four stages change here, so the whole set is saved together instead of through the
        // per-stage keys.
        updateStoredValues();
        ratioTextField.setText(new DecimalFormat("#.##").format(Constant.ratio));
        this.updateTextFields();
        this.updateRPM();
        this.updateRpmSlider();
    }

    /**
     * KV is clamped to at least 1 and saved unrounded, but the field is rewritten with pattern #.
     * So 520.6 is kept as 520.6 while the field shows 521. KV only affects results shown in
     * electric mode.
     */
    private void kvmNumberTextFieldChanged() {
        if (kvmNumberTextField.getText().toString().isEmpty()) {
            return;
        }
        Constant.kvmNumber = Float.parseFloat(kvmNumberTextField.getText().toString());
        if (Constant.kvmNumber <= 0) {
            Constant.kvmNumber = 1;
            kvmNumberTextField.setText(new DecimalFormat("#.##").format(1));
        }

        myPreference.saveData("StoredkvmNumber",String.valueOf(Constant.kvmNumber));

        this.kvmNumberTextField.setText(new DecimalFormat("#").format(Constant.kvmNumber));
        this.updateTextFields();
        this.updateRPM();
        this.updateRpmSlider();
    }

    /**
     * Efficiency is a percentage that the formulas divide by 100; it is clamped to at least 1 and
     * shown without decimals. It always scales maximumRPMatZero, but scales head RPM and the
     * slider maximum only when Constant.notUsingGovernor is set.
     */
    private void motorEfficiencyTextFieldChanged() {
        if (motorEfficiencyTextField.getText().toString().isEmpty()) {
            return;
        }
        Constant.motorEfficiency = Float.parseFloat(motorEfficiencyTextField.getText().toString());
        if (Constant.motorEfficiency <= 0) {
            Constant.motorEfficiency = 1;
            motorEfficiencyTextField.setText(new DecimalFormat("#.##").format(1));
        }
        if (electricNitroSwitch.isChecked()) {
            Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);
        } else {
            Constant.ratio = (Constant.nitroFourthStage / Constant.nitroThirdStage) * (Constant.nitroSecondStage / Constant.nitroFirstStage);
        }
        myPreference.saveData("StoredmotorEfficiency",String.valueOf(Constant.motorEfficiency));

        this.motorEfficiencyTextField.setText(new DecimalFormat("#").format(Constant.motorEfficiency));

        this.updateTextFields();
        this.updateRPM();
        this.updateRpmSlider();
    }

    /**
     * Switching to two stages hides the second and first fields and folds the current ratio into
     * fourth = ratio × 10 over third = 10, with the other two stages set to 1. The overall ratio
     * is unchanged, so 10.41 becomes 104.06/10. Switching back to four stages only shows the
     * fields again, and the stages keep the folded values.
     */
    private void numStagesSwitchToggled(boolean isChecked) {
        if (isChecked) {
            this.secondStageTextField.setVisibility(View.VISIBLE);
            this.firstStageTextField.setVisibility(View.VISIBLE);
        } else {
            this.secondStageTextField.setVisibility(View.INVISIBLE);
            this.firstStageTextField.setVisibility(View.INVISIBLE);
            if (electricNitroSwitch.isChecked()) {
                Constant.fourthStage = Constant.ratio * 10;
                Constant.thirdStage = 10;
                Constant.secondStage = 1;
                Constant.firstStage = 1;
                Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);
            } else {
                Constant.nitroFourthStage = Constant.ratio * 10;
                Constant.nitroThirdStage = 10;
                Constant.nitroSecondStage = 1;
                Constant.nitroFirstStage = 1;
                Constant.ratio = (Constant.nitroFourthStage / Constant.nitroThirdStage) * (Constant.nitroSecondStage / Constant.nitroFirstStage);
            }
        }
        this.ratioTextField.setText(new DecimalFormat("#.##").format(Constant.ratio));

        updateStoredValues();
        this.updateTextFields();
        this.updateRPM();
        this.updateRpmSlider();
    }


    /**
     * Rewrites the four stage fields from the current mode's set using up to two decimals, so 10.0
     * shows as 10. The ratio field shows Constant.ratio as last computed, not a product of the
     * values written here.
     */
    private void updateTextFields() {
        if (electricNitroSwitch.isChecked()) {
            this.fourthStageTextField.setText(new DecimalFormat("#.##").format(Constant.fourthStage));
            this.thirdStageTextField.setText(new DecimalFormat("#.##").format(Constant.thirdStage));
            this.secondStageTextField.setText(new DecimalFormat("#.##").format(Constant.secondStage));
            this.firstStageTextField.setText(new DecimalFormat("#.##").format(Constant.firstStage));
            this.ratioTextField.setText(new DecimalFormat("#.##").format(Constant.ratio));
        } else {
            this.fourthStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroFourthStage));
            this.thirdStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroThirdStage));
            this.secondStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroSecondStage));
            this.firstStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroFirstStage));
            this.ratioTextField.setText(new DecimalFormat("#.##").format(Constant.ratio));
        }
    }


    /**
     * The cell count comes from the wrapper value, not from progress. This first block runs in
     * both modes, so cellsSliderValue follows the slider even in nitro mode.
     */
    private void cellCountSliderValueDidChange(int progress) {
        Constant.cellsSliderValue = (int) this.cellCountSliderIOS.getValue();
        this.lipoCellCount.setText(Constant.cellsSliderValue + " Cells");
        this.totalVoltsLabel.setText("Volts: " + new DecimalFormat("#.0").format(Constant.cellsSliderValue * Constant.fullCellV));
        Constant.totalVolts = (float) (Constant.cellsSliderValue * Constant.fullCellV);
        this.updateRPM();
        this.updateRpmSlider();
        // The electric branch clamps the count to between 1 and cellCountSliderMaxCells and
        // redraws. It then records the count as numberOfCells and saves everything, so the stored
        // cell count changes only in electric mode.
        if (electricNitroSwitch.isChecked()) {
            Constant.cellsSliderValue = (int) this.cellCountSliderIOS.getValue();
            if (Constant.cellsSliderValue < 1) {
                Constant.cellsSliderValue = 1;
            }
            if (Constant.cellsSliderValue > Constant.cellCountSliderMaxCells) {
                Constant.cellsSliderValue = Constant.cellCountSliderMaxCells;
            }
            this.lipoCellCount.setText(Constant.cellsSliderValue + " Cells");
            this.totalVoltsLabel.setText("Volts: " + new DecimalFormat("#.0").format(Constant.cellsSliderValue * Constant.fullCellV));
            Constant.totalVolts = (float) (Constant.cellsSliderValue * Constant.fullCellV);
            this.updateRPM();
            this.updateRpmSlider();
            displayElectricScreen = true;
            this.totalVoltsLabel.setText("Volts: " + new DecimalFormat("#.0").format(Constant.cellsSliderValue * Constant.fullCellV));
            this.lipoCellCount.setText(Constant.cellsSliderValue + " Cells");
            this.minNumCells.setText("1");
            Constant.numberOfCells = Constant.cellsSliderValue;
            updateStoredValues();
        } else {
            // In nitro mode the slider selects the maximum engine RPM
            Constant.maxEngineRPM = (int) ((progress - 1) * 1315.7894736842106 + 5000.0);
            myPreference.saveData("StoredmaxRPM",String.valueOf(Constant.maxEngineRPM));

            this.lipoCellCount.setText("RPM:" + Constant.maxEngineRPM);
            this.totalVoltsLabel.setText("Max Engine");
            Constant.totalVolts = ((float) Constant.cellsSliderValue * (float) Constant.fullCellV);
            this.updateRPM();
            this.updateRpmSlider();
        }
    }

    private void throttleSliderValueDidChange(int progress) {
        // The int cast drops any fraction of the wrapper value. updateRpmSlider then moves the RPM
        // slider to the head RPM for the new throttle.
        Constant.throttleSliderValue =(int) this.throttleSliderIOS.getValue();
        this.throttlePercent.setText(Constant.throttleSliderValue + "%");
        this.updateRPM();
        this.updateRpmSlider();
    }

    /**
     * Dragging the RPM slider drives the throttle, not the other way round. updateRPM redraws the
     * head RPM text, and updateThrottleSlider derives the throttle percent from the slider
     * position.
     */
    private void rpmSliderValueDidChange(int progress) {
        if (electricNitroSwitch.isChecked()) {
            Constant.rpmSliderValue = (int) this.rpmSliderIOS.getValue();
            this.sliderRPMlabel.setText(new DecimalFormat("#").format(Constant.rpmSliderValue));
            this.updateRPM();
            this.updateThrottleSlider();
        } else {
            // The int cast truncates the head RPM before #.0 adds a decimal, so 15000 / 8.25 =
            // 1818.18 becomes 1818.0.
            this.maxRpmSliderLabel.setText(new DecimalFormat("#.0").format((int)(Constant.maxEngineRPM/ Constant.ratio)));
            this.updateRPM();
            this.updateThrottleSlider();
        }
    }

    /**
     * Computes the same mode-dependent product that updateRPM and updateRpmSlider compute inline;
     * stages 99/12/1/1 give 8.25.
     */
    private void updateRatio() {
        if (electricNitroSwitch.isChecked()) {
            Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);
        } else {
            Constant.ratio = (Constant.nitroFourthStage / Constant.nitroThirdStage) * (Constant.nitroSecondStage / Constant.nitroFirstStage);
        }
    }

    /**
     * Main recalculation. It recomputes the ratio for the current mode and writes the head RPM,
     * the engine or motor RPM and the slider end labels. It also stores the head RPM in currentRPM
     * for updateRpmSlider.
     */
    private void updateRPM() {
        if (electricNitroSwitch.isChecked()) {
            Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);
        } else {
            Constant.ratio = (Constant.nitroFourthStage / Constant.nitroThirdStage) * (Constant.nitroSecondStage / Constant.nitroFirstStage);
        }
        // maximumRPMatZero uses emptyCellV per cell and efficiency but ignores throttle.
        // numberToPrint uses fullCellV and throttle: with 12 cells, KV/ratio 49.97 and 80%
        // throttle it is 479.7 × fullCellV × governorFactor.
        double maximumRPMatZero = Constant.cellsSliderValue * Constant.emptyCellV * ((double) Constant.kvmNumber / Constant.ratio) * Constant.governorFactor * (Constant.motorEfficiency / 100.0);
        double numberToPrint = Constant.cellsSliderValue * Constant.fullCellV * ((double) Constant.kvmNumber / Constant.ratio) * (Constant.throttleSliderValue / 100.0) * Constant.governorFactor;
        if(Constant.notUsingGovernor) {
            numberToPrint *= (Constant.motorEfficiency / 100.0);
        }
        if (electricNitroSwitch.isChecked()) {
            // Dividing by the throttle fraction gives the full-throttle head RPM, so 1600 at 80%
            // gives a maxRPM of 2000. The head RPM text turns red once it exceeds
            // maximumRPMatZero.
            Constant.maxRPM = (numberToPrint) / (Constant.throttleSliderValue / 100.0);
            this.headRPM.setText(new DecimalFormat("#").format(numberToPrint) + " RPM @ " + Constant.throttleSliderValue + "%");
            if (numberToPrint > maximumRPMatZero) {
                this.headRPM.setTextColor(Color.RED);
                this.MaxRPMatZeroLabel.setTextColor(Color.RED);
            } else {
                this.headRPM.setTextColor(Color.BLACK);
                this.MaxRPMatZeroLabel.setTextColor(Color.BLACK);
            }
            // This 35% value lasts only until updateRpmSlider sets minRPM to 0 on its electric
            // path.
            Constant.minRPM = Constant.maxRPM * 0.35;

            this.minRpmSliderLabel.setText(new DecimalFormat("#").format(Constant.minRPM));
            this.maxRpmSliderLabel.setText(new DecimalFormat("#").format(Constant.maxRPM) + " f");
            this.MaxRPMatZeroLabel.setText(new DecimalFormat("#").format(maximumRPMatZero) + " e");
            this.MaxRPMatZeroLabel.setVisibility(View.VISIBLE);
        } else {
            this.maxRpmSliderLabel.setText(new DecimalFormat("#").format(Constant.maxEngineRPM));
            this.MaxRPMatZeroLabel.setVisibility(View.INVISIBLE);

            // minEngineRPM is maxEngineRPM × tSliderStart50Percent / 100, and the max-at-empty
            // label is hidden in nitro mode.
            this.minRpmSliderLabel.setText(new DecimalFormat("#").format(Constant.minEngineRPM));
            Constant.minEngineRPM = (int) (Constant.maxEngineRPM * (Constant.tSliderStart50Percent / 100.0));
            // In nitro mode head RPM comes from engine RPM alone: 15000 at 80% with a ratio of
            // 8.25 gives 12000 / 8.25 ≈ 1455.
            numberToPrint = Constant.maxEngineRPM * (Constant.throttleSliderValue / 100.0);
            numberToPrint = numberToPrint / Constant.ratio;
            this.headRPM.setText(new DecimalFormat("#").format(numberToPrint) + " RPM @ " + Constant.throttleSliderValue + "%");
            this.headRPM.setTextColor(Color.BLACK);
            this.MaxRPMatZeroLabel.setTextColor(Color.BLACK);
        }
        // Engine or motor RPM is head RPM times the ratio, which in the nitro example above gives
        // 12000 again.
        this.engineMotorRPM.setText(new DecimalFormat("#").format(Constant.ratio * numberToPrint));
        Constant.currentRPM = numberToPrint;
    }


    /**
     * Sets the RPM slider's range and position for the current mode. In electric mode the range
     * runs from 0 up to the full-pack, full-throttle head RPM.
     */
    private void updateRpmSlider() {
        if (electricNitroSwitch.isChecked()) {
            Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);
            Constant.maxRPM = (Constant.cellsSliderValue * Constant.fullCellV) * ((double) Constant.kvmNumber / Constant.ratio) * Constant.governorFactor;
            if(Constant.notUsingGovernor) {
                Constant.maxRPM *= (Constant.motorEfficiency / 100.0);
            }
            this.rpmSliderIOS.setMaximumValue(Constant.maxRPM);
            this.maxRpmSliderLabel.setText(new DecimalFormat("#").format((Constant.maxRPM)));
            Constant.minRPM = (Constant.cellsSliderValue * Constant.fullCellV);
            Constant.minRPM = Constant.minRPM * ((double) Constant.kvmNumber / Constant.ratio);
            // The minimum RPM is forced to zero
            Constant.minRPM = Constant.minRPM * Constant.governorFactor * 0.0;
            if (Constant.notUsingGovernor) {
                Constant.minRPM *= (Constant.motorEfficiency / 100.0);
            }
            this.rpmSliderIOS.setMinimumValue(Constant.minRPM);
            this.minRpmSliderLabel.setText(new DecimalFormat("#").format(Constant.minRPM));

            // currentRPM is applied before and after updateRPM. The first call uses the value from
            // the last refresh; the second uses the value updateRPM has just computed.
            this.rpmSliderIOS.setValue(Constant.currentRPM);
            this.updateRPM();
            this.rpmSliderIOS.setValue(Constant.currentRPM);
            this.sliderRPMlabel.setText(new DecimalFormat("#").format((Constant.currentRPM)));
        } else {
            // The nitro range runs from maxEngineRPM × tSliderStart50Percent / 100 up to
            // maxEngineRPM. The thumb goes to currentRPM, which is throttle fraction ×
            // maxEngineRPM / ratio.
            Constant.ratio = (Constant.nitroFourthStage / Constant.nitroThirdStage) * (Constant.nitroSecondStage / Constant.nitroFirstStage);
            Constant.currentEngineRPM = (Constant.throttleSliderValue / 100.0) * Constant.maxEngineRPM;
            Constant.currentRPM = Constant.currentEngineRPM / Constant.ratio;
            this.rpmSliderIOS.setMaximumValue(Constant.maxEngineRPM);
            this.rpmSliderIOS.setMinimumValue(Constant.maxEngineRPM * (Constant.tSliderStart50Percent / 100.0));
            this.rpmSliderIOS.setValue(Constant.currentRPM);
            this.maxRpmSliderLabel.setText(new DecimalFormat("#").format((float) Constant.maxEngineRPM));
            this.minRpmSliderLabel.setText(new DecimalFormat("#").format((float) Constant.minEngineRPM));
            // maxRPM takes maxEngineRPM here, so the nitro branch of updateThrottleSlider divides
            // the slider value by the engine maximum.
            Constant.maxRPM = Constant.maxEngineRPM;
            this.updateRPM();
        }
    }

    /**
     * Returns the full-pack, full-throttle head RPM for the current cell count. It is the same
     * product as updateRpmSlider's electric maximum, without the efficiency factor.
     */
    private double maxRPMatSetCells() {
        return Constant.kvmNumber * (Constant.cellsSliderValue * Constant.fullCellV) * Constant.governorFactor / Constant.ratio;
    }

    private void updateThrottleSlider() {
        if (electricNitroSwitch.isChecked()) {
            // This is the inverse of the full-pack, full-throttle head speed, using fullCellV per
            // cell. Example: slider at 1500 with KV/ratio 50, 12 cells and governorFactor 1 gives
            // 1500 / 2520 × 100 = 59.5, which becomes throttle 59 after the int cast.
            double newThrottle = ((double) Constant.kvmNumber / Constant.ratio) * (Constant.fullCellV * Constant.cellsSliderValue);
            newThrottle *= Constant.governorFactor;
            // The slider value is truncated to an int before the division.
            newThrottle = ((int)this.rpmSliderIOS.getValue() / newThrottle) * 100;
            // With notUsingGovernor set, dividing by efficiency undoes the factor updateRPM
            // applies, so 59.52 / 0.9 ≈ 66.1, stored as 66.
            if(Constant.notUsingGovernor) {
                newThrottle /= Constant.motorEfficiency / 100.0;
            }
            Constant.throttleSliderValue = (int)newThrottle;
            this.throttlePercent.setText(new DecimalFormat("#").format(Constant.throttleSliderValue) + "%");
            this.throttleSliderIOS.setValue(Constant.throttleSliderValue);
        } else {
            // In nitro mode the throttle is the slider value as a share of maxRPM, so 12000 of
            // 15000 gives 80.
            Constant.rpmSliderValue = (int)this.rpmSliderIOS.getValue();
            double newThrottle = Constant.rpmSliderValue / Constant.maxRPM;
            newThrottle *= 100;
            Constant.throttleSliderValue = (int) newThrottle;
            this.throttlePercent.setText(new DecimalFormat("#").format(Constant.throttleSliderValue) + "%");
            this.throttleSliderIOS.setValue(Constant.throttleSliderValue);
        }
    }

    /**
     * Sets the fixed label texts; updateTellingLabels writes numbers into the same three views.
     */
    private void setLabelsToElectric() {
        this.motorKVLabel.setText("Motor KV");
        this.efficiencyLabel.setText("Efficiency");
        this.batteryLabel.setText("Battery");
    }

    /**
     * Redraws every gearing field from Constant and resets cellsSliderValue from numberOfCells. In
     * two-stage mode it shows 1 in the second and first fields and takes the ratio from
     * fourth/third alone. The closing calls alternate updateRpmSlider and updateThrottleSlider
     * twice, so each sees the other's latest result.
     */
    private void updateAllParameters() {
        Constant.cellsSliderValue = Constant.numberOfCells;
        if (electricNitroSwitch.isChecked()) {
            if (numStagesSwitch.isChecked()) {
                fourthStageTextField.setText(new DecimalFormat("#.##").format(Constant.fourthStage));
                thirdStageTextField.setText(new DecimalFormat("#.##").format(Constant.thirdStage));
                secondStageTextField.setText(new DecimalFormat("#.##").format(Constant.secondStage));
                firstStageTextField.setText(new DecimalFormat("#.##").format(Constant.firstStage));
                Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);
            } else {
                fourthStageTextField.setText(new DecimalFormat("#.##").format(Constant.fourthStage));
                thirdStageTextField.setText(new DecimalFormat("#.##").format(Constant.thirdStage));
                secondStageTextField.setText(new DecimalFormat("#.##").format(1));
                firstStageTextField.setText(new DecimalFormat("#.##").format(1));
                Constant.ratio = (Constant.fourthStage / Constant.thirdStage);
            }
            lipoCellCount.setText(Constant.cellsSliderValue + " Cells");
        } else {
            if (numStagesSwitch.isChecked()) {
                fourthStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroFourthStage));
                thirdStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroThirdStage));
                secondStageTextField.setText(new DecimalFormat("#.##").format(Constant.secondStage));
                firstStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroFirstStage));
                Constant.ratio = (Constant.nitroFourthStage / Constant.nitroThirdStage) * (Constant.nitroSecondStage / Constant.nitroFirstStage);
            } else {
                fourthStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroFourthStage));
                thirdStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroThirdStage));
                secondStageTextField.setText(new DecimalFormat("#.##").format(1));
                firstStageTextField.setText(new DecimalFormat("#.##").format(1));
                Constant.ratio = (Constant.fourthStage / Constant.thirdStage);
            }
        }
        ratioTextField.setText(new DecimalFormat("#.##").format(Constant.ratio));

        lipoCellCount.setText(Constant.cellsSliderValue + " Cells");
        this.updateRPM();
        this.updateRpmSlider();
        this.updateThrottleSlider();
        this.updateRpmSlider();
        this.updateThrottleSlider();
    }


    /**
     * Restores the defaults of the current mode only. The electric preset uses stages 58/17/61/22,
     * giving 3.412 × 2.773 ≈ 9.46, unlike the first stage of 20 that onCreate defaults to.
     */
    private void loadPresetButtonPressed() {
        if (electricNitroSwitch.isChecked()) {
            Constant.fourthStage = 58.0f;
            Constant.thirdStage = 17.0f;
            Constant.secondStage = 61.0f;
            Constant.firstStage = 22.0f;
            Constant.kvmNumber = 520.0f;
            Constant.throttleSliderValue = 80;
            Constant.numberOfCells = 12;
            Constant.motorEfficiency = 90.0f;
            Constant.batteryAlertResult = 2;
            Constant.cellsSliderValue = Constant.numberOfCells;
            kvmNumberTextField.setText(new DecimalFormat("#").format(Constant.kvmNumber));
            motorEfficiencyTextField.setText(new DecimalFormat("#").format(Constant.motorEfficiency));
            totalVoltsLabel.setText("Volts: " + new DecimalFormat("#.0").format(Constant.cellsSliderValue * Constant.fullCellV));
            cellCountSliderIOS.setValue(Constant.cellsSliderValue);
            batteryTypeButton.setText("65C");
            fourthStageTextField.setText(new DecimalFormat("#.##").format(Constant.fourthStage));
            thirdStageTextField.setText(new DecimalFormat("#.##").format(Constant.thirdStage));
            secondStageTextField.setText(new DecimalFormat("#.##").format(Constant.secondStage));
            firstStageTextField.setText(new DecimalFormat("#.##").format(Constant.firstStage));
            Constant.ratio = (Constant.fourthStage / Constant.thirdStage) * (Constant.secondStage / Constant.firstStage);
            ratioTextField.setText(new DecimalFormat("#.##").format(Constant.ratio));
            lipoCellCount.setText(Constant.cellsSliderValue + " Cells");
            firstStageTextField.setVisibility(View.VISIBLE);
            secondStageTextField.setVisibility(View.VISIBLE);
            iv_gear_image.setActivated(false);
            // setChecked fires numStagesSwitchToggled only if the switch state actually changes.
            // Moving to four stages just shows the fields and refreshes.
            numStagesSwitch.setChecked(true);
        } else {
            Constant.nitroFourthStage = 99.0f;
            Constant.nitroThirdStage = 12.0f;
            Constant.nitroSecondStage = 1.0f;
            Constant.nitroFirstStage = 1.0f;
            Constant.throttleSliderValue = 80;
            fourthStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroFourthStage));
            thirdStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroThirdStage));
            secondStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroSecondStage));
            firstStageTextField.setText(new DecimalFormat("#.##").format(Constant.nitroFirstStage));
            Constant.ratio = (Constant.nitroFourthStage / Constant.nitroThirdStage) * (Constant.nitroSecondStage / Constant.nitroFirstStage);
            ratioTextField.setText(new DecimalFormat("#.##").format(Constant.ratio));
            this.displayElectricScreen = false;
            this.totalVoltsLabel.setText("Max Engine");
            // A stored maximum engine RPM takes precedence over the preset 18590.
            if (Constant.StoredmaxRPM == 0){
                Constant.maxEngineRPM = 18590;
            }else {
                Constant.maxEngineRPM = Constant.StoredmaxRPM;
            }
            this.lipoCellCount.setText("RPM:" + Constant.maxEngineRPM);
            this.minNumCells.setText("");
            this.maxNumCells.setText("");
            this.firstStageTextField.setVisibility(View.INVISIBLE);
            this.secondStageTextField.setVisibility(View.INVISIBLE);
            this.iv_gear_image.setActivated(true);
            // If the switch was on, this runs numStagesSwitchToggled(false). That refolds the
            // nitro stages from ratio 8.25 into 82.5/10 · 1/1, keeping the same ratio before they
            // are saved below.
            this.numStagesSwitch.setChecked(false);
        }

        // updateStoredValues saves both stage sets, so the current values of the other mode are
        // written as well.
        updateStoredValues();
        this.updateRPM();
        this.updateRpmSlider();
        this.updateThrottleSlider();
    }

    /**
     * Swaps the cell-count area between cells and volts in electric mode and maximum engine RPM in
     * nitro mode, then refreshes. The final updateTextFields shows the stage set of the newly
     * chosen mode.
     */
    private void electricNitroSwitchChanged(boolean isChecked) {
        if (isChecked) {
            this.displayElectricScreen = true;
            this.totalVoltsLabel.setText("Volts: " + new DecimalFormat("#.0").format(Constant.cellsSliderValue * Constant.fullCellV));
            this.lipoCellCount.setText(Constant.cellsSliderValue + " Cells");
            this.minNumCells.setText("1");
            this.maxNumCells.setText("20");
            this.updateRPM();
            this.updateRpmSlider();
        } else {
            this.displayElectricScreen = false;
            this.totalVoltsLabel.setText("Max Engine");
            this.lipoCellCount.setText("RPM:18590");
            // A stored maximum engine RPM takes precedence; otherwise this path uses 15000, and
            // the label is rewritten with the resolved value.
            if (Constant.StoredmaxRPM == 0){
                Constant.maxEngineRPM = 15000;
            }else {
                Constant.maxEngineRPM = Constant.StoredmaxRPM;
            }
            this.lipoCellCount.setText("RPM:" + Constant.maxEngineRPM);
            this.minNumCells.setText("");
            this.maxNumCells.setText("");
            this.cellCountSliderIOS.setValue(Constant.cellsSliderValue);
            this.updateRPM();
            this.updateRpmSlider();
            this.updateThrottleSlider();
            this.updateRPM();
        }
        this.updateTextFields();
    }

    /**
     * Copies all four stage fields into the current mode's stage set before the per-field handler
     * runs. If any field is empty, nothing is copied. Values are not clamped here; a 0 is raised
     * to 1 only by the handler that runs next, and only for the edited field.
     */
    private void updateEditTextValues() {
        if (this.fourthStageTextField.getText().toString().isEmpty() ||
                this.thirdStageTextField.getText().toString().isEmpty() ||
                this.secondStageTextField.getText().toString().isEmpty() ||
                this.firstStageTextField.getText().toString().isEmpty()) {
            return;
        }
        // The parsed values go into the stage set of the mode in use.
        if (electricNitroSwitch.isChecked()) {
            Constant.fourthStage = Float.parseFloat(this.fourthStageTextField.getText().toString());
            Constant.thirdStage = Float.parseFloat(this.thirdStageTextField.getText().toString());
            Constant.secondStage = Float.parseFloat(this.secondStageTextField.getText().toString());
            Constant.firstStage = Float.parseFloat(this.firstStageTextField.getText().toString());
        } else {
            Constant.nitroFourthStage = Float.parseFloat(this.fourthStageTextField.getText().toString());
            Constant.nitroThirdStage = Float.parseFloat(this.thirdStageTextField.getText().toString());
            Constant.nitroSecondStage = Float.parseFloat(this.secondStageTextField.getText().toString());
            Constant.nitroFirstStage = Float.parseFloat(this.firstStageTextField.getText().toString());
        }
        this.updateRPM();
    }

    /**
     * Receives finished edits and the confirmed single tap. editTextlabel must be a non-null
     * String, because it is cast and then switched on. Every label first copies the stage fields,
     * then runs its own handler, and always ends with a full redraw.
     */
    @Override
    public void onHeadSpeedEndEditing(Object doneEditing, Object editTextlabel) {
        this.updateEditTextValues();
        switch ((String) editTextlabel) {
            case Constant.FOURTH_STAGE_EDIT_TEXT:
                this.fourthFieldTextChanged();
                break;

            case Constant.THIRD_STAGE_EDIT_TEXT:
                this.thirdFieldTextChanged();
                break;

            case Constant.SECOND_STAGE_EDIT_TEXT:
                this.secondFieldTextChanged();
                break;

            case Constant.FIRST_STAGE_EDIT_TEXT:
                this.firstFieldTextChanged();
                break;

            case Constant.RATIO_EDIT_TEXT:
                this.ratioTextFieldChanged();
                break;

            case Constant.MOTOR_KV_EDIT_TEXT:
                this.kvmNumberTextFieldChanged();
                break;

            case Constant.EFFICIENCY_EDIT_TEXT:
                this.motorEfficiencyTextFieldChanged();
                break;
            // This case is the only route to touchesBegan in this class.
            case Constant.SINGLE_TAP_CONFIRMED:
                this.touchesBegan();
                break;
        }
        this.updateTextFields();
        this.updateRPM();
        this.updateRpmSlider();
    }

    /**
     * Adds HeadSpeedCalcManualFragment over the activity's content view through the platform
     * android.app fragment manager. addToBackStack(null) lets Back remove it, and each call adds
     * one more instance under the same tag.
     */
    private void loadManual() {
        HeadSpeedCalcManualFragment manualFragment = new HeadSpeedCalcManualFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(android.R.id.content, manualFragment, "FRAGMENT_TAG");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Passes every root-view touch to mDetector and returns whether the detector consumed the
     * event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.mDetector.onTouchEvent(motionEvent);
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener. The start and stop of a drag need no handling,
     * because the touch listeners already record which slider is in use.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Ignores every change until sensorsReady is set. After that it forwards only the change of
     * the slider last touched; fromUser is not consulted, and the touch flags alone decide.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (Constant.sensorsReady){
            if (seekBar.getId() == R.id.sbThrottle) {
                if (isThrottleSliderTouched){
                    this.throttleSliderValueDidChange(progress);
                }
            }
            if (seekBar.getId() == R.id.sbVolts) {
                if (isCellCountSliderTouched){
                    this.cellCountSliderValueDidChange(progress);
                }
            }
            if (seekBar.getId() == R.id.sbRPMs) {
                if (isRpmSliderTouched){
                    this.rpmSliderValueDidChange(progress);
                }
            }
        }
    }

    /**
     * Writes rpmSliderValue, maxRPM and minRPM, rounded to whole numbers, into the battery,
     * efficiency and KV label views.
     */
    void updateTellingLabels (){
        this.batteryLabel.setText(new DecimalFormat("#").format((double)Constant.rpmSliderValue) );
        this.efficiencyLabel.setText(new DecimalFormat("#").format(Constant.maxRPM) );
        this.motorKVLabel.setText(new DecimalFormat("#").format(Constant.minRPM) );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
