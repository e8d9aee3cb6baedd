/*
 * Registered by tests under a host authority, this provider answers two kinds of request. call
 * returns a bundle whose EXTRA_STREAM is the file URI of the path passed as arg. query returns a
 * one-column "version" cursor with two rows, whatever the URI or selection. The other operations
 * store nothing, return no type or URI and report zero rows changed.
 */
package br.com.vallavan.instalove;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Plays a host app's provider: the device's media scanner, which gives a file's own URI back, and the Facebook
 * app's list of protocol versions.
 */
public class AppHospedeira extends ContentProvider {

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle resposta = new Bundle();
		// arg must be a file path, because new File throws NullPointerException on null.
		resposta.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return resposta;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The column is named "version" and rows are added in ascending order, and this is the
		// cursor a caller reads the versions from.
		MatrixCursor versoes = new MatrixCursor(new String[] {"version"});
		versoes.addRow(new Object[] {20140204});
		versoes.addRow(new Object[] {20141218});
		return versoes;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
