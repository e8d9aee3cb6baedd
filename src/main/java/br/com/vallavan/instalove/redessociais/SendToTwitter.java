package br.com.vallavan.instalove.redessociais;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.widget.Toast;

/** Sends the image at url to the Twitter app, or tells the user that the app isn't there. */
public class SendToTwitter {

	static final String PACOTE_TWITTER = "com.twitter.android";

	public SendToTwitter(Context context, String url) {
		try {
			context.getPackageManager().getApplicationInfo(PACOTE_TWITTER, 0);
		} catch (NameNotFoundException e) {
			Toast.makeText(context, "Você não possui o Twitter no seu smartphone/tablet!", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
		intent.setPackage(PACOTE_TWITTER);
		context.startActivity(intent);
	}
}
