package za.meldatix.meraka.eosit.afis.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Switch;

import za.meldatix.meraka.eosit.afis.R;

/**
 * Popup for choosing the map layer and the burned-area toggle. Layer 0 is satellite, 1 is normal
 * and 2 is hybrid, matching the switches set in onCreate.
 */
public class LayersActivity extends Activity {

	boolean burnedSum;
	int layer;

	// Looked up in onCreate, once the content view exists
	Switch burnedSumSwitch;
	Switch hybridRbtn;
	Switch normalRbtn;
	Switch satelliteRbtn;

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("LayersActivity", "onResume");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (burnedSumSwitch.isChecked()) {
			burnedSum = true;
		} else {
			burnedSum = false;
		}

		// If several switches are checked, the later checks win, so hybrid beats normal and
		// normal beats satellite. If none is checked, layer keeps the value read in onCreate.
		if (satelliteRbtn.isChecked()) {
			layer = 0;
		}

		if (normalRbtn.isChecked()) {
			layer = 1;
		}
		
		if (hybridRbtn.isChecked()) {
			layer = 2;
		}

		Log.i("LayersActivity", "layer = " + layer);
		Log.i("LayersActivity", "burnedSum = " + burnedSum);
		// Stored under the same keys that onCreate reads from the intent extras.
		savedInstanceState.putSerializable("burnedSumB", burnedSum);
		savedInstanceState.putInt("layer", layer);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);

		burnedSumSwitch = (Switch) findViewById(R.id.burnedSumSwitch);
		hybridRbtn = (Switch) findViewById(R.id.hybridRbtn);
		normalRbtn = (Switch) findViewById(R.id.normalRbtn);
		satelliteRbtn = (Switch) findViewById(R.id.satelliteRbtn);

		burnedSum = (Boolean) getIntent().getSerializableExtra("burnedSumB");
		// Without a "layer" extra, the normal layer (1) is shown.
		layer = getIntent().getIntExtra("layer", 1);
		Log.i("LayersActivity", "layer = " + layer);
		Log.i("LayersActivity", "burnedSum = " + burnedSum);

		burnedSumSwitch.setChecked(burnedSum);

		// Any value outside 0 to 2 leaves all three switches as laid out.
		switch (layer) {
		case 0:
			satelliteRbtn.setChecked(true);
			normalRbtn.setChecked(false);
			hybridRbtn.setChecked(false);
			break;
		case 1:
			satelliteRbtn.setChecked(false);
			normalRbtn.setChecked(true);
			hybridRbtn.setChecked(false);
			break;
		case 2:
			satelliteRbtn.setChecked(false);
			normalRbtn.setChecked(false);
			hybridRbtn.setChecked(true);
			break;

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.maplayers, menu);
		Log.i("LayersActivity", "onCreateOptionsMenu");
		return true;
	}

}
