/*
 * Tests the start screen end to end under Robolectric. The click must start a camera intent whose
 * output URI points at the path MainActivity exposes. A cancelled result must start nothing. An OK
 * result, after a JPEG has been written to that path, must open the frame screen.
 */
package br.com.vallavan.instalove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void aFotoDaCameraAbreAsMolduras() throws Exception {
		Robolectric.buildContentProvider(AppHospedeira.class).create(MediaStore.AUTHORITY);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.bt_main_TirarFoto).performClick();
		ShadowActivity tela = shadowOf(main);
		Intent camera = tela.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri saida = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI is a file URI, so its path must equal the absolute path kept in
		// MainActivity.
		assertEquals(MainActivity.getUriImage(), saida.getPath());

		tela.receiveResult(camera, Activity.RESULT_CANCELED, null);
		// getNextStartedActivity takes the camera intent off the queue, so null here means the
		// cancelled result started nothing new.
		assertNull(tela.getNextStartedActivity());

		// A real 40x30 JPEG is written to the requested path before answering OK, as the camera
		// app would have.
		try (FileOutputStream foto = new FileOutputStream(saida.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, foto);
		}
		tela.receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(MoldurasActivity.class.getName(), tela.getNextStartedActivity().getComponent().getClassName());
	}
}
