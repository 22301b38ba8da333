/*
 * Shows an information card whose title, icon and explanation text come from string resource IDs
 * given to newInstance and carried in the fragment's argument Bundle. onCreate copies those IDs
 * into fields, onCreateView inflates the layout and writes the three texts, and a tap on the outer
 * layout toggles the explanation, plus the optional image, between visible and gone. SHOWED holds
 * the current toggle state between taps.
 */
package fr.dalvonia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.dalvonia.R;
import fr.dalvonia.utils.FontTextView;

public class InformationFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance (writer) and onCreate (reader); the same key must be used
     * on both sides or the value reads back as 0 or false.
     */
    private static String INFORMATION_FRAGMENT_TITLE_ID = "INFORMATION_FRAGMENT_TITLE_ID";
    private static String INFORMATION_FRAGMENT_TEXT_ID = "INFORMATION_FRAGMENT_TEXT_ID";
    private static String INFORMATION_FRAGMENT_ICON_ID = "INFORMATION_FRAGMENT_ICON_ID";
    private static String INFORMATION_FRAGMENT_IMAGE_ID = "INFORMATION_FRAGMENT_IMAGE_ID";

    private FontTextView iconTextView;
    private FontTextView titleTextView;
    private FontTextView explicationsTextView;
    private View resetAccelerometerimage;
    private boolean showResetAccelerometerImage;

    private int titleID;
    private int explicationsID;
    private int iconID;

    /**
     * Starts false, so the first tap takes the branch that makes the explanation visible.
     */
    private boolean SHOWED = false;

    /**
     * Values go into the argument Bundle rather than fields because the framework keeps arguments
     * when it rebuilds a fragment; the three ints are later passed to setText(int), so they must
     * be string resource IDs.
     */
    public static InformationFragment newInstance(int title, int explications, int icon, boolean accelerometerImage) {
        InformationFragment fragment = new InformationFragment();

        Bundle args = new Bundle();
        args.putInt(INFORMATION_FRAGMENT_TITLE_ID, title);
        args.putInt(INFORMATION_FRAGMENT_TEXT_ID, explications);
        args.putInt(INFORMATION_FRAGMENT_ICON_ID, icon);
        args.putBoolean(INFORMATION_FRAGMENT_IMAGE_ID, accelerometerImage);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and thus its fields, across activity recreation; only the view is
        // rebuilt.
        setRetainInstance(true);

        // Récupérer les infos passées à newInstance
        titleID = getArguments().getInt(INFORMATION_FRAGMENT_TITLE_ID);
        explicationsID = getArguments().getInt(INFORMATION_FRAGMENT_TEXT_ID);
        iconID = getArguments().getInt(INFORMATION_FRAGMENT_ICON_ID);
        // Reads false if the key is absent, and then the image is never touched.
        showResetAccelerometerImage = getArguments().getBoolean(INFORMATION_FRAGMENT_IMAGE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View infosView = inflater.inflate(R.layout.information_fragment, container, false);

        // Initialization
        titleTextView = (FontTextView) infosView.findViewById(R.id.information_fragment_title);
        iconTextView = (FontTextView) infosView.findViewById(R.id.information_fragment_icon);
        explicationsTextView = (FontTextView) infosView.findViewById(R.id.information_fragment_explications);
        resetAccelerometerimage = infosView.findViewById(R.id.information_fragment_image);

        // Set listeners
        infosView.findViewById(R.id.information_fragment_layout).setOnClickListener(this);

        // Define text
        titleTextView.setText(titleID);
        // setText(int) looks the ID up as a string resource and throws if no such resource exists.
        explicationsTextView.setText(explicationsID);
        iconTextView.setText(iconID);

        return infosView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.information_fragment_layout:
                // Example: SHOWED false, tap → explanation VISIBLE and SHOWED true; tap again →
                // GONE and SHOWED false.
                if (SHOWED) {
                    explicationsTextView.setVisibility(View.GONE);
                    SHOWED = false;
                    // When the flag is off, the image keeps whatever visibility the layout gives
                    // it.
                    if (showResetAccelerometerImage) {
                        resetAccelerometerimage.setVisibility(View.GONE);
                    }
                } else {
                    explicationsTextView.setVisibility(View.VISIBLE);
                    SHOWED = true;
                    if (showResetAccelerometerImage) {
                        resetAccelerometerimage.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }
}
