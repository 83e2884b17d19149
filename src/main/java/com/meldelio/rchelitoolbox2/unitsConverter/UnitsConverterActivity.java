/*
 * Builds a five-row unit converter screen for weight, length, temperature, speed and servo torque,
 * each row an included layout reusing the same child ids. onCreate sets up the rows, fills in
 * sample values, then attaches a GenericEditorAction to each active field plus text watchers. When
 * a field is submitted, PerformConversion works out a base-unit multiplier; the activity, as the
 * OnMultiplierListener, receives it in getMultiplier and rewrites every field of that row from the
 * multiplier and UnitConstant factors, or from the stored temperature pair.
 */
package com.meldelio.rchelitoolbox2.unitsConverter;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.meldelio.rchelitoolbox2.R;
import com.meldelio.rchelitoolbox2.facebookShare.FacebookShare;
import com.meldelio.rchelitoolbox2.utils.Constant;
import com.meldelio.rchelitoolbox2.utils.GenericTextWatcher;

public class UnitsConverterActivity extends AppCompatActivity implements OnMultiplierListener {
    private static final String TAG = UnitsConverterActivity.class.getSimpleName();

    /**
     * Fields of each row in position order 01–04; each position matches the unit label tvUnit0N
     * and the case number PerformConversion uses for it.
     */
    private EditText wEt01, wEt02, wEt03, wEt04;
    private EditText lEt01, lEt02, lEt03, lEt04;
    private EditText tEt01, tEt02, tEt03, tEt04;
    private EditText sEt01, sEt02, sEt03, sEt04;
    private EditText qEt01, qEt02, qEt03, qEt04;

    /**
     * Must run after setContentView, because every lookup goes through the row containers
     * top1–top5, and before onCreate touches any field.
     */
    private void initVariable() {
        TextView textViewBannerName = findViewById(R.id.tvBannerName);
        textViewBannerName.setText("Hobby Units Converter");
        textViewBannerName.setTextColor(ContextCompat.getColor(this, R.color.colorHomeScreen));
        // The share label is revealed here; onCreate attaches its click handler.
        findViewById(R.id.tvShare).setVisibility(View.VISIBLE);

        ((TextView)findViewById(R.id.top1).findViewById(R.id.tvName)).setText("Weight");
        // Searching the row container first makes the shared child ids et01–et04 resolve within
        // that row only.
        wEt01 = findViewById(R.id.top1).findViewById(R.id.et01);
        // The raw input type requests a numeric keyboard with a decimal point, while the
        // DigitsKeyListener below limits typed characters to digits and '.', so no minus sign can
        // be entered in this row.
        wEt01.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        wEt01.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        wEt02 = findViewById(R.id.top1).findViewById(R.id.et02);
        wEt02.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        wEt02.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        wEt03 = findViewById(R.id.top1).findViewById(R.id.et03);
        wEt03.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        wEt03.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        wEt04 = findViewById(R.id.top1).findViewById(R.id.et04);
        wEt04.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        wEt04.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        ((TextView)findViewById(R.id.top1).findViewById(R.id.tvUnit01)).setText("lbs");
        ((TextView)findViewById(R.id.top1).findViewById(R.id.tvUnit02)).setText("oz");
        ((TextView)findViewById(R.id.top1).findViewById(R.id.tvUnit03)).setText("kgs");
        ((TextView)findViewById(R.id.top1).findViewById(R.id.tvUnit04)).setText("grms");


        ((TextView)findViewById(R.id.top2).findViewById(R.id.tvName)).setText("Length");
        lEt01 = findViewById(R.id.top2).findViewById(R.id.et01);
        lEt01.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        lEt01.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        lEt02 = findViewById(R.id.top2).findViewById(R.id.et02);
        lEt02.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        lEt02.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        lEt03 = findViewById(R.id.top2).findViewById(R.id.et03);
        lEt03.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        lEt03.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        lEt04 = findViewById(R.id.top2).findViewById(R.id.et04);
        lEt04.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        lEt04.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        ((TextView)findViewById(R.id.top2).findViewById(R.id.tvUnit01)).setText("inches");
        ((TextView)findViewById(R.id.top2).findViewById(R.id.tvUnit02)).setText("mm");
        ((TextView)findViewById(R.id.top2).findViewById(R.id.tvUnit03)).setText("feet");
        ((TextView)findViewById(R.id.top2).findViewById(R.id.tvUnit04)).setText("meters");


        ((TextView)findViewById(R.id.top3).findViewById(R.id.tvName)).setText("Temperature");
        tEt01 = findViewById(R.id.top3).findViewById(R.id.et01);
        tEt01.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Temperature fields also accept '-', since readings below zero are valid in both scales.
        tEt01.setKeyListener(DigitsKeyListener.getInstance("0123456789-."));
        tEt02 = findViewById(R.id.top3).findViewById(R.id.et02);
        tEt02.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tEt02.setKeyListener(DigitsKeyListener.getInstance("0123456789-."));
        tEt03 = findViewById(R.id.top3).findViewById(R.id.et03);
        // Temperature has only two units, so the third and fourth fields are hidden; INVISIBLE
        // keeps their space so this row lines up with the four-field rows.
        tEt03.setVisibility(View.INVISIBLE);
        tEt04 = findViewById(R.id.top3).findViewById(R.id.et04);
        tEt04.setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.top3).findViewById(R.id.tvUnit01)).setText("fahren.");
        ((TextView)findViewById(R.id.top3).findViewById(R.id.tvUnit02)).setText("celsius");
        // Their unit labels are hidden too, so no label sits beside an empty slot.
        findViewById(R.id.top3).findViewById(R.id.tvUnit03).setVisibility(View.INVISIBLE);
        findViewById(R.id.top3).findViewById(R.id.tvUnit04).setVisibility(View.INVISIBLE);


        ((TextView)findViewById(R.id.top4).findViewById(R.id.tvName)).setText("Speed");
        sEt01 = findViewById(R.id.top4).findViewById(R.id.et01);
        sEt01.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        sEt01.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        sEt02 = findViewById(R.id.top4).findViewById(R.id.et02);
        sEt02.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        sEt02.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        sEt03 = findViewById(R.id.top4).findViewById(R.id.et03);
        sEt03.setVisibility(View.INVISIBLE);
        sEt04 = findViewById(R.id.top4).findViewById(R.id.et04);
        sEt04.setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.top4).findViewById(R.id.tvUnit01)).setText("km/h");
        ((TextView)findViewById(R.id.top4).findViewById(R.id.tvUnit02)).setText("mph");
        findViewById(R.id.top4).findViewById(R.id.tvUnit03).setVisibility(View.INVISIBLE);
        findViewById(R.id.top4).findViewById(R.id.tvUnit04).setVisibility(View.INVISIBLE);


        ((TextView)findViewById(R.id.top5).findViewById(R.id.tvName)).setText("Servo Torque");
        qEt01 = findViewById(R.id.top5).findViewById(R.id.et01);
        qEt01.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        qEt01.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        qEt02 = findViewById(R.id.top5).findViewById(R.id.et02);
        qEt02.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        qEt02.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        qEt03 = findViewById(R.id.top5).findViewById(R.id.et03);
        qEt03.setVisibility(View.INVISIBLE);
        qEt04 = findViewById(R.id.top5).findViewById(R.id.et04);
        qEt04.setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.top5).findViewById(R.id.tvUnit01)).setText("oz/in");
        ((TextView)findViewById(R.id.top5).findViewById(R.id.tvUnit02)).setText("kg/cm");
        findViewById(R.id.top5).findViewById(R.id.tvUnit03).setVisibility(View.INVISIBLE);
        findViewById(R.id.top5).findViewById(R.id.tvUnit04).setVisibility(View.INVISIBLE);
    }

    /**
     * The position argument must equal the unit label order, because PerformConversion divides by
     * the factor for that position; the hidden third and fourth fields get no listener.
     */
    private void initGenericEditorAction() {
        wEt01.setOnEditorActionListener(new GenericEditorAction(this, wEt01, Constant.WEIGHT, 1));
        wEt02.setOnEditorActionListener(new GenericEditorAction(this, wEt02, Constant.WEIGHT, 2));
        wEt03.setOnEditorActionListener(new GenericEditorAction(this, wEt03, Constant.WEIGHT, 3));
        wEt04.setOnEditorActionListener(new GenericEditorAction(this, wEt04, Constant.WEIGHT, 4));

        lEt01.setOnEditorActionListener(new GenericEditorAction(this, lEt01, Constant.LENGTH, 1));
        lEt02.setOnEditorActionListener(new GenericEditorAction(this, lEt02, Constant.LENGTH, 2));
        lEt03.setOnEditorActionListener(new GenericEditorAction(this, lEt03, Constant.LENGTH, 3));
        lEt04.setOnEditorActionListener(new GenericEditorAction(this, lEt04, Constant.LENGTH, 4));

        // Position 1 is the Fahrenheit field and 2 the Celsius field, matching the labels set in
        // initVariable.
        tEt01.setOnEditorActionListener(new GenericEditorAction(this, tEt01, Constant.TEMPERATURE, 1));
        tEt02.setOnEditorActionListener(new GenericEditorAction(this, tEt02, Constant.TEMPERATURE, 2));

        sEt01.setOnEditorActionListener(new GenericEditorAction(this, sEt01, Constant.SPEED, 1));
        sEt02.setOnEditorActionListener(new GenericEditorAction(this, sEt02, Constant.SPEED, 2));

        qEt01.setOnEditorActionListener(new GenericEditorAction(this, qEt01, Constant.TORQUE, 1));
        qEt02.setOnEditorActionListener(new GenericEditorAction(this, qEt02, Constant.TORQUE, 2));
    }

    /**
     * Only the weight, length, temperature and speed fields get a watcher here.
     */
    private void initGenericTextWatcher() {
        wEt01.addTextChangedListener(new GenericTextWatcher(wEt01));
        wEt02.addTextChangedListener(new GenericTextWatcher(wEt02));
        wEt03.addTextChangedListener(new GenericTextWatcher(wEt03));
        wEt04.addTextChangedListener(new GenericTextWatcher(wEt04));

        lEt01.addTextChangedListener(new GenericTextWatcher(lEt01));
        lEt02.addTextChangedListener(new GenericTextWatcher(lEt02));
        lEt03.addTextChangedListener(new GenericTextWatcher(lEt03));
        lEt04.addTextChangedListener(new GenericTextWatcher(lEt04));

        tEt01.addTextChangedListener(new GenericTextWatcher(tEt01));
        tEt02.addTextChangedListener(new GenericTextWatcher(tEt02));

        sEt01.addTextChangedListener(new GenericTextWatcher(sEt01));
        sEt02.addTextChangedListener(new GenericTextWatcher(sEt02));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_units_converter);

        // Views must be bound before the click handler and the default texts below use them.
        initVariable();

        // Opens a FacebookShare dialog bound to this activity.
        findViewById(R.id.tvShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FacebookShare(UnitsConverterActivity.this).showDialog();
            }
        });

        // Sample values form one consistent set per row, e.g. 1 lb = 16 oz ≈ 0.454 kg ≈ 453.6 g,
        // so the screen starts already converted.
        wEt01.setText("1.000");
        wEt02.setText("16.000");
        wEt03.setText("0.454");
        wEt04.setText("453.60");

        lEt01.setText("1.000");
        lEt02.setText("25.40");
        lEt03.setText("0.083");
        lEt04.setText("0.025");

        // 77 and 25 match UnitConstant's initial TEMP_FAHRENHEIT and TEMP_CELSIUS.
        tEt01.setText("77.00");
        tEt02.setText("25.00");

        sEt01.setText("100");
        sEt02.setText("62.14");

        // 100 oz-in is torque's base amount; 7.2 is the kg-cm factor rounded.
        qEt01.setText("100");
        qEt02.setText("7.2");

        // Listeners are attached only after the default texts are set, so those setText calls
        // reach neither the editor actions nor the text watchers.
        initGenericEditorAction();
        initGenericTextWatcher();
    }

    @Override
    public void getMultiplier(Object multiplier, Object rowLabel) {
        // The callback's values arrive as Object; the casts need a Double multiplier and a String
        // row label.
        updateEditTexts((Double) multiplier, (String) rowLabel);
    }

    /**
     *  Receiving the multiplier value back from PerformConversion
     */
    private void updateEditTexts(Double multiplier, String rowLabel) {
        // Every field of the row, including the one just edited, is rewritten as multiplier times
        // its unit factor, in String.valueOf's full double form rather than the rounded defaults;
        // multiplier 2.0 gives 2.0 lbs, 32.0 oz, 0.907184 kgs and 907.184 grms. A label matching
        // no case changes nothing.
        switch(rowLabel) {
            case Constant.WEIGHT:
                // WEIGHT_POUNDS is 1.0, so the first field shows the multiplier itself.
                wEt01.setText(String.valueOf(multiplier * UnitConstant.WEIGHT_POUNDS));
                wEt02.setText(String.valueOf(multiplier * UnitConstant.WEIGHT_OUNCES));
                wEt03.setText(String.valueOf(multiplier * UnitConstant.WEIGHT_KGS));
                wEt04.setText(String.valueOf(multiplier * UnitConstant.WEIGHT_GRAMS));
                break;
            case Constant.LENGTH:
                lEt01.setText(String.valueOf(multiplier * UnitConstant.LENGTH_INCHES));
                lEt02.setText(String.valueOf(multiplier * UnitConstant.LENGTH_MM));
                lEt03.setText(String.valueOf(multiplier * UnitConstant.LENGTH_FEET));
                lEt04.setText(String.valueOf(multiplier * UnitConstant.LENGTH_METERS));
                break;
            // Temperature ignores the multiplier and shows the pair PerformConversion just stored
            // through getCelsius or getFahrenheit.
            case Constant.TEMPERATURE:
                tEt01.setText(String.valueOf(UnitConstant.TEMP_FAHRENHEIT));
                tEt02.setText(String.valueOf(UnitConstant.TEMP_CELSIUS));
                break;
            case Constant.SPEED:
                // Example: multiplier 0.5 shows 50.0 km/h and 31.06855 mph.
                sEt01.setText(String.valueOf(multiplier * UnitConstant.SPEED_KMPH));
                sEt02.setText(String.valueOf(multiplier * UnitConstant.SPEED_MPH));
                break;
            case Constant.TORQUE:
                qEt01.setText(String.valueOf(multiplier * UnitConstant.TORQUE_OZIN));
                qEt02.setText(String.valueOf(multiplier * UnitConstant.TORQUE_KGCM));
                break;
        }
    }
}
