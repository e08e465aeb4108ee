package za.meldatix.meraka.eosit.afis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Radio group of side by side options, used for the on/off switches and unit choices.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
