/*
 * Inflates the manual head speed calculator layout and wires only its screenshot icon. A tap
 * builds a TakeAScreenshot from the host activity and that activity's android.R.id.content view,
 * so the capture covers the whole activity content, not just this fragment's view.
 */
package com.meldelio.rchelitoolbox2.headSpeedCalc;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelio.rchelitoolbox2.R;
import com.meldelio.rchelitoolbox2.utils.TakeAScreenshot;

/**
 * Displays the 'manual' methodology based calculator for determining gear ratio and head speed
 *
 */
public class HeadSpeedCalcManualFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.head_speed_calc_manual, container, false);

        View ivTakeScreenshot = view.findViewById(R.id.ivTakeScreenshot);
        ivTakeScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TakeAScreenshot takeAScreenShotController = new TakeAScreenshot(getActivity(), getActivity().findViewById(android.R.id.content));
                takeAScreenShotController.takeScreenShot();
            }
        });

        return view;

    }
}
