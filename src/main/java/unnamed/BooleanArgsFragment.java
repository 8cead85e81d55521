/*
 * Creates the fragment with two boolean flags packed into its arguments Bundle by the inherited
 * buildArgumentsWithMap helper.
 */
package unnamed;

import android.os.Bundle;

public class BooleanArgsFragment extends PassengerFragment {

    public static BooleanArgsFragment newInstance(boolean firstBool, boolean secondBool) {
        BooleanArgsFragment fragment = new BooleanArgsFragment();
        Bundle args = buildArgumentsWithMap(firstBool, secondBool);
        fragment.setArguments(args);
        return fragment;
    }
}
