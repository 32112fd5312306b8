/*
 * Shows a scan button, which opens the scanner once camera permission is present, and a card that
 * opens LocationActivity. onCreateView inflates the layout and binds both views before attaching
 * click listeners, because the listeners are set on the bound fields. onDestroyView unbinds them.
 * The two view fields are the fragment's only state.
 */
package de.priritro.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.priritro.android.R;
import de.priritro.android.activity.LocationActivity;
import de.priritro.android.activity.ScanActivity;
import de.priritro.android.misc.Utils;

public final class NoLocationFragment extends Fragment {

    public static NoLocationFragment getInstance() {
        return new NoLocationFragment();
    }

    @Bind(R.id.button_scan)
    Button mButtonScan;

    @Bind(R.id.no_location_card)
    CardView mCardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This marks the fragment as contributing to the options menu, so the host activity
        // includes it in its menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_no_location, container, false);
        ButterKnife.bind(this, rootView);

        initScanButton();
        initNoLocationCard();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // After this call both fields are null, so nothing may use them until the next
        // onCreateView binds them again.
        ButterKnife.unbind(this);

        super.onDestroyView();
    }


    private void initScanButton() {
        mButtonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();

                // Without camera permission, a click only asks for the permission and does not
                // start ScanActivity.
                if (!Utils.hasCameraPermission(activity)) {
                    Utils.requestCameraPermissionForScan(activity);
                } else {
                    Intent intent = new Intent(activity, ScanActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initNoLocationCard() {
        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LocationActivity.class);
                startActivity(intent);
            }
        });
    }
}
