/*
 * Tapping the buy button asks the billing class for the paid-frames product. When it answers paid,
 * the screen stores the moldurasAtivas flag in the INFOS_LOGIN preferences, has the frame screen
 * rebuild its frames and closes. Otherwise it shows a toast and stays open.
 */
package br.com.vallavan.instalove;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import billing.AppStoreBilling;

/**
 * Buys the paid frames through the app store's billing and unlocks them on the open frame screen.
 */
public class CompraActivity extends Activity implements OnClickListener {

	static final String PRODUTO_MOLDURAS = "molduras_pagas";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compra_activity);
		findViewById(R.id.bt_compra_Comprar).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (AppStoreBilling.purchase(PRODUTO_MOLDURAS)) {
			// The frame screen's tests set this same file and key to show the paid frames, and
			// commit writes the flag before refreshMolduras is called.
			getSharedPreferences("INFOS_LOGIN", MODE_PRIVATE).edit().putBoolean("moldurasAtivas", true).commit();
			MoldurasActivity.refreshMolduras();
			finish();
		} else {
			Toast.makeText(getApplicationContext(), R.string.compra_nao_concluida, Toast.LENGTH_SHORT).show();
		}
	}
}
