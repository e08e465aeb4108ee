package za.meldatix.meraka.eosit.afis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that reports a selection to its listener even when the entry already selected is picked
 * again, so the same share option can be chosen twice in a row.
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        boolean samePosition = position == getSelectedItemPosition();
        super.setSelection(position);
        if (samePosition && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
