/*
 * Checks UnitsConverterActivity, whose five rows each hold up to four EditText fields for one
 * quantity in different units. submit() sets a field's text and fires the Done editor action, as
 * the keyboard would, and the tests compare the row's texts joined with " | ". setUp puts the
 * temperature statics back before building the activity, because that row reads its start values
 * from them. The tests show that initial values are formatted to fixed decimals while converted
 * values are shown as plain doubles, and that only Done, Search or Enter convert non-blank text.
 */
package com.meldelio.rchelitoolbox2.unitsConverter;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meldelio.rchelitoolbox2.Host;
import com.meldelio.rchelitoolbox2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitsConverterActivityTest {

    /**
     * Rows in order: weight, length, temperature, speed, torque.
     */
    private static final int[] ROWS = {R.id.top1, R.id.top2, R.id.top3, R.id.top4, R.id.top5};
    private static final int[] FIELDS = {R.id.et01, R.id.et02, R.id.et03, R.id.et04};

    private UnitsConverterActivity activity;

    @Before
    public void setUp() {
        Host.start();
        // The temperature row keeps its values in UnitConstant's statics, which outlive a test.
        UnitConstant.TEMP_FAHRENHEIT = 77;
        UnitConstant.TEMP_CELSIUS = 25;
        activity = Robolectric.buildActivity(UnitsConverterActivity.class).setup().get();
    }

    private EditText field(int row, int column) {
        // Row and column are counted from 1.
        return activity.findViewById(ROWS[row - 1]).findViewById(FIELDS[column - 1]);
    }

    private void submit(int row, int column, String text) {
        field(row, column).setText(text);
        field(row, column).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String[] texts(int row, int columns) {
        String[] texts = new String[columns];
        for (int i = 0; i < columns; i++) {
            texts[i] = field(row, i + 1).getText().toString();
        }
        return texts;
    }

    private static String joined(String... texts) {
        return String.join(" | ", texts);
    }

    @Test
    public void doneInOuncesRewritesTheWeightRow() {
        // The starting values have three decimals, or two in the last column.
        assertEquals(joined("1.000", "16.000", "0.454", "453.60"), joined(texts(1, 4)));

        submit(1, 2, "32");

        // 32 oz = 2 lb = 2 × 0.453592 kg; the gram column now uses 453.592, where the start showed
        // 453.60.
        assertEquals(joined("2.0", "32.0", "0.907184", "907.184"), joined(texts(1, 4)));
    }

    @Test
    public void eachFieldConvertsWithItsRowsUnits() {
        // One base unit of each row in each of its columns: 1 lb, 1 inch, 100 km/h, 100 oz/in.
        double[][] units = {
                {1, 16, 0.453592, 453.592},
                {1, 25.4, 0.0833333, 0.0254},
                null,
                {100, 62.1371},
                {100, 7.200773},
        };
        for (int row = 1; row <= units.length; row++) {
            // Temperature has an offset as well as a factor, so it is tested on its own below.
            if (units[row - 1] == null) {
                continue;
            }
            double[] unit = units[row - 1];
            for (int typed = 1; typed <= unit.length; typed++) {
                // Three base units typed into any column must show as three base units in every
                // column of that row, to within 1e-9.
                submit(row, typed, String.valueOf(3 * unit[typed - 1]));
                for (int shown = 1; shown <= unit.length; shown++) {
                    assertEquals("row " + row + " typed in " + typed + ", column " + shown,
                            3 * unit[shown - 1],
                            Double.parseDouble(field(row, shown).getText().toString()), 1e-9);
                }
            }
        }
        submit(4, 1, "50");
        // 50 km/h × 0.621371 = 31.06855 mph.
        assertEquals(joined("50.0", "31.06855"), joined(texts(4, 2)));
        submit(5, 2, "7.200773");
        assertEquals(joined("100.0", "7.200773"), joined(texts(5, 2)));
    }

    @Test
    public void temperatureConvertsBothWays() {
        assertEquals(joined("77.00", "25.00"), joined(texts(3, 2)));

        submit(3, 1, "212");
        // 212 °F is 100 °C, and −40 is the same value on both scales.
        assertEquals(joined("212.0", "100.0"), joined(texts(3, 2)));

        submit(3, 2, "-40");
        assertEquals(joined("-40.0", "-40.0"), joined(texts(3, 2)));
    }

    @Test
    public void onlySubmittedTextConverts() {
        // An emptied field submitted with Done leaves its row as it was.
        submit(1, 2, "");
        assertEquals(joined("1.000", "", "0.454", "453.60"), joined(texts(1, 4)));
        submit(3, 1, " ");
        assertEquals(joined(" ", "25.00"), joined(texts(3, 2)));

        // A typed value converts only on Done, Search or Enter, not on Next.
        field(4, 1).setText("50");
        field(4, 1).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // After Next, the 50 stays unconverted and the mph field keeps its starting 62.14.
        assertEquals(joined("50", "62.14"), joined(texts(4, 2)));
        field(4, 1).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(joined("50.0", "31.06855"), joined(texts(4, 2)));
    }
}
