package br.com.vallavan.instalove;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;

/**
 * The start screen: asks the camera app for a photo and opens MoldurasActivity with it.
 */
public class MainActivity extends Activity implements OnClickListener {

	static final int REQUEST_FOTO = 1;

	static String uriImage;

	/** The absolute path of the file that the camera app writes the photo into. */
	public static String getUriImage() {
		return uriImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.bt_main_TirarFoto).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		File foto = new File(getExternalFilesDir(null), "foto_" + System.currentTimeMillis() + ".jpg");
		uriImage = foto.getAbsolutePath();
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(foto));
		startActivityForResult(camera, REQUEST_FOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FOTO && resultCode == RESULT_OK) {
			startActivity(new Intent(this, MoldurasActivity.class));
		}
	}
}
