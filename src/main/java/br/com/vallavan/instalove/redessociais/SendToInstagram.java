package br.com.vallavan.instalove.redessociais;

import android.content.Intent;
import android.net.Uri;

public class SendToInstagram {

	/** The intent that sends the image at uri to the Instagram app. */
	public static Intent shareInstagram(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setPackage("com.instagram.android");
		return intent;
	}
}
