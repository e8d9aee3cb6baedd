/*
 * Drives the frame screen under Robolectric with native graphics on a 360dp-wide screen. Most
 * tests begin with abreMolduras, which writes a marked photo tagged with a quarter turn, opens the
 * screen and runs its background loading on a separate thread. The tests then check the shown
 * bitmap, the drag and pinch gestures, the frame strip, the purchase flow and sharing to each
 * network. Helpers build multi-pointer touches, install host apps in Robolectric's package manager
 * and read the frame resource drawn over the photo.
 */
package br.com.vallavan.instalove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import billing.AppStoreBilling;
import br.com.vallavan.instalove.utils.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * At the default density the 360dp width gives a 360-pixel square for the photo, which the size
 * checks expect. Native graphics gives real pixel reads and JPEG encoding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoldurasActivityTest {

	/** The app's background tasks run at once, so that each step's result is there to check. */
	@Before
	public void tarefasNaHora() {
		// abreMolduras swaps this executor out around the first focus change and restores it
		// afterwards.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Opens the frame screen on a 300x200 photo that the camera took turned a quarter turn: its middle
	 * square red on the left half and blue on the right, green beside it. Robolectric reads any photo as a blank 100x100 bitmap, so
	 * the test puts the photo as read in its place before the screen first gets the focus.
	 */
	static MoldurasActivity abreMolduras() throws Exception {
		// Green fills columns 0-50 and 250-300, red 50-150 and blue 150-250. The centred 200x200
		// crop starts at x (300-200)/2 = 50, so it is half red, half blue and has no green.
		Bitmap foto = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(foto);
		canvas.drawColor(Color.GREEN);
		Paint tinta = new Paint();
		tinta.setColor(Color.RED);
		canvas.drawRect(50, 0, 150, 200, tinta);
		tinta.setColor(Color.BLUE);
		canvas.drawRect(150, 0, 250, 200, tinta);
		File arquivo = File.createTempFile("foto", ".jpg");
		try (FileOutputStream saida = new FileOutputStream(arquivo)) {
			foto.compress(Bitmap.CompressFormat.JPEG, 90, saida);
		}
		// The turn exists only in the EXIF tag, so any rotation the tests see must come from
		// reading it.
		ExifInterface exif = new ExifInterface(arquivo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		// The screen finds the photo through this static path.
		MainActivity.uriImage = arquivo.getPath();

		ActivityController<MoldurasActivity> tela = Robolectric.buildActivity(MoldurasActivity.class).setup();
		tela.get().fotoTirada = foto;
		// The photo is turned and scaled in the background; that task waits for the screen's thread
		// to be back from the focus change.
		List<Thread> tarefas = new ArrayList<>();
		CountDownLatch telaLivre = new CountDownLatch(1);
		AtomicBoolean telaParada = new AtomicBoolean();
		// Each task gets its own thread, which blocks on the latch, so windowFocusChanged must
		// return on the main thread without waiting for the result. If it did wait, the await
		// would time out after 5 seconds and telaParada records that.
		ShadowPausedAsyncTask.overrideExecutor(tarefa -> {
			Thread aoFundo = new Thread(() -> {
				try {
					telaParada.set(!telaLivre.await(5, TimeUnit.SECONDS));
				} catch (InterruptedException e) {
				}
				tarefa.run();
			});
			tarefas.add(aoFundo);
			aoFundo.start();
		});
		tela.windowFocusChanged(true);
		// The latch opens only after the focus change has returned.
		telaLivre.countDown();
		// Joining every thread makes sure the background work has finished before the looper is
		// idled.
		for (Thread aoFundo : tarefas) {
			aoFundo.join();
		}
		assertFalse("The screen waited for the photo", telaParada.get());
		// Inline execution comes back for later steps. Idling the main looper then delivers
		// whatever the tasks posted back, so the views show the result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		return tela.get();
	}

	static Bitmap fotoMostrada(MoldurasActivity molduras) {
		// The cast requires the view to hold a BitmapDrawable.
		return ((BitmapDrawable) molduras.iv_moldurasActivity_Foto.getDrawable()).getBitmap();
	}

	@Test
	public void aFotoAbreRecortadaGiradaEEscalada() throws Exception {
		MoldurasActivity molduras = abreMolduras();
		// Both the frame layout and the shown bitmap match the 360-pixel width, so the 200-pixel
		// crop is scaled by 1.8.
		assertEquals(360, molduras.fl_moldurasActivity_Foto.getWidth());
		assertEquals(360, molduras.fl_moldurasActivity_Foto.getHeight());
		Bitmap mostrada = fotoMostrada(molduras);
		assertEquals(360, mostrada.getWidth());
		assertEquals(360, mostrada.getHeight());
		// Turned clockwise, the photo's left is on top; the crop leaves out the green sides.
		assertEquals(Color.RED, mostrada.getPixel(180, 1));
		// Red ends at row 100 x 1.8 = 180, so rows 178 and 182 test the boundary from each side.
		assertEquals(Color.RED, mostrada.getPixel(180, 178));
		assertEquals(Color.BLUE, mostrada.getPixel(180, 182));
		assertEquals(Color.BLUE, mostrada.getPixel(180, 358));
	}

	@Test
	public void umaFotoIlegivelDeixaOQuadradoVazio() {
		// A path with no file behind it.
		MainActivity.uriImage = "/nao/existe.jpg";
		ActivityController<MoldurasActivity> tela = Robolectric.buildActivity(MoldurasActivity.class).setup();
		// Robolectric reads even a missing file as a blank bitmap; a failed read leaves null.
		tela.get().fotoTirada = null;
		MoldurasActivity molduras = tela.windowFocusChanged(true).get();
		assertNull(molduras.iv_moldurasActivity_Foto.getDrawable());
		// The screen logs its failure under this tag, with the method name as the message.
		assertEquals("onWindowFocusChanged", ShadowLog.getLogsForTag("ERROOOOO").get(0).msg);
		// Turning with no photo must neither set a drawable nor close the screen.
		molduras.findViewById(R.id.ib_moldurasActivity_GirarFoto).performClick();
		assertNull(molduras.iv_moldurasActivity_Foto.getDrawable());
		assertFalse(molduras.isFinishing());
	}

	@Test
	public void girarDaUmQuartoDeVoltaNaFotoMostrada() throws Exception {
		MoldurasActivity molduras = abreMolduras();
		molduras.findViewById(R.id.ib_moldurasActivity_GirarFoto).performClick();
		Bitmap girada = fotoMostrada(molduras);
		// One more clockwise turn moves red from the top to the right and blue to the left. x 90
		// and 270 are the middles of each half.
		assertEquals(Color.BLUE, girada.getPixel(90, 180));
		assertEquals(Color.RED, girada.getPixel(270, 180));
	}

	@Test
	public void umDedoArrastaEDoisAproximamAFoto() throws Exception {
		TouchImageView foto = abreMolduras().iv_moldurasActivity_Foto;
		// One finger from (100,100) to (130,150) moves the image by (30,50). The up event leaves
		// the matrix unchanged.
		foto.dispatchTouchEvent(toque(MotionEvent.ACTION_DOWN, 100, 100));
		foto.dispatchTouchEvent(toque(MotionEvent.ACTION_MOVE, 130, 150));
		foto.dispatchTouchEvent(toque(MotionEvent.ACTION_UP, 130, 150));
		float[] valores = new float[9];
		foto.getImageMatrix().getValues(valores);
		assertEquals(30, valores[Matrix.MTRANS_X], 0.01);
		assertEquals(50, valores[Matrix.MTRANS_Y], 0.01);

		// The fingers start 200 apart and spread to 250, then to 300. The move to 250 only starts
		// the detector's gesture with a factor of 1, so the single scale step is 300/250 = 1.2 on
		// a matrix whose scale was 1. Two-pointer moves add no translation.
		foto.dispatchTouchEvent(toque(MotionEvent.ACTION_DOWN, 80, 180));
		// The second finger lands as pointer index 1, which is encoded in the action's index bits.
		foto.dispatchTouchEvent(toque(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 80, 180, 280, 180));
		foto.dispatchTouchEvent(toque(MotionEvent.ACTION_MOVE, 55, 180, 305, 180));
		foto.dispatchTouchEvent(toque(MotionEvent.ACTION_MOVE, 30, 180, 330, 180));
		foto.getImageMatrix().getValues(valores);
		assertEquals(1.2, valores[Matrix.MSCALE_X], 0.01);
		assertEquals(1.2, valores[Matrix.MSCALE_Y], 0.01);
	}

	/** A touch with a pointer at each pair of coordinates. */
	static MotionEvent toque(int acao, float... xy) {
		// xy is read as x,y pairs, and pointer ids follow their order: 0, 1 and so on. An odd
		// trailing value is dropped by the integer division.
		MotionEvent.PointerProperties[] dedos = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] pontos = new MotionEvent.PointerCoords[dedos.length];
		for (int i = 0; i < dedos.length; i++) {
			dedos[i] = new MotionEvent.PointerProperties();
			dedos[i].id = i;
			pontos[i] = new MotionEvent.PointerCoords();
			pontos[i].x = xy[2 * i];
			pontos[i].y = xy[2 * i + 1];
		}
		// Down time 0 and no meta, button, edge or event flags; only the action, the pointers and
		// the touchscreen source are set.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), acao, dedos.length, dedos, pontos, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void cancelarFechaATela() throws Exception {
		MoldurasActivity molduras = abreMolduras();
		molduras.findViewById(R.id.ib_moldurasActivity_Cancelar).performClick();
		assertTrue(molduras.isFinishing());
	}

	@Test
	public void validarMostraOsBotoesDeCompartilhar() throws Exception {
		MoldurasActivity molduras = abreMolduras();
		// isShown also requires every ancestor to be visible, so each share button must really be
		// on screen inside the popup.
		molduras.findViewById(R.id.ib_moldurasActivity_Validar).performClick();
		assertTrue(molduras.popupWindowCompartilhar.isShowing());
		View popup = molduras.popupWindowCompartilhar.getContentView();
		for (int botao : new int[] {R.id.ib_share_Facebook, R.id.ib_share_Instagram, R.id.ib_share_Twitter}) {
			assertTrue(popup.findViewById(botao).isShown());
		}
	}

	@Test
	public void asMoldurasGratisDesenhamSuasMolduras() throws Exception {
		LinearLayout faixa = abreMolduras().ll_moldurasActivity_LayoutMolduras;
		// Without the paid flag the strip holds 5 children. The last one, index 4, opens the
		// purchase screen instead of drawing a frame.
		assertEquals(5, faixa.getChildCount());
		faixa.getChildAt(2).performClick();
		// Child index 2 draws moldura_maior3; the other tests also see resources numbered one
		// above the child index.
		assertEquals(R.drawable.moldura_maior3, moldura());
		faixa.getChildAt(4).performClick();
		assertEquals(CompraActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void asMoldurasPagasAtivasFicamNaFaixa() throws Exception {
		// The flag is set before the screen opens, so the strip is built with 8 children instead
		// of 5.
		RuntimeEnvironment.getApplication().getSharedPreferences("INFOS_LOGIN", 0).edit().putBoolean("moldurasAtivas", true).commit();
		LinearLayout faixa = abreMolduras().ll_moldurasActivity_LayoutMolduras;
		assertEquals(8, faixa.getChildCount());
		faixa.getChildAt(5).performClick();
		assertEquals(R.drawable.moldura_maior6, moldura());
	}

	@Test
	public void aCompraDesbloqueiaAsMoldurasPagas() throws Exception {
		LinearLayout faixa = abreMolduras().ll_moldurasActivity_LayoutMolduras;
		CompraActivity compra = Robolectric.setupActivity(CompraActivity.class);
		SharedPreferences sp = compra.getSharedPreferences("INFOS_LOGIN", 0);
		compra.findViewById(R.id.bt_compra_Comprar).performClick();
		// Before setPaid the purchase answers unpaid: the user gets a toast, the flag stays unset
		// and the screen stays open.
		assertEquals("A compra não foi concluída.", ShadowToast.getTextOfLatestToast());
		assertFalse(sp.getBoolean("moldurasAtivas", false));
		assertFalse(compra.isFinishing());

		// From here on the billing class answers paid for this product.
		AppStoreBilling.setPaid(CompraActivity.PRODUTO_MOLDURAS);
		compra.findViewById(R.id.bt_compra_Comprar).performClick();
		// Idling lets anything the refresh posted to the main thread run before the strip is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sp.getBoolean("moldurasAtivas", false));
		// The strip that was already open grows from 5 to 8 through refreshMolduras, without
		// reopening the screen.
		assertEquals(8, faixa.getChildCount());
		faixa.getChildAt(7).performClick();
		assertEquals(R.drawable.moldura_maior8, moldura());
		assertTrue(compra.isFinishing());
	}

	@Test
	public void oInstagramRecebeAImagemSalva() throws Exception {
		compartilha(R.id.ib_share_Instagram, "com.instagram.android", "Você não possui o Instagram no seu smartphone/tablet!");

		// A gallery that refuses the image: the user is told, nothing is sent and the wait ends.
		Robolectric.buildContentProvider(AppHospedeira.class).create(MediaStore.AUTHORITY);
		MoldurasActivity molduras = abreMolduras();
		molduras.popupWindowCompartilhar.getContentView().findViewById(R.id.ib_share_Instagram).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Não foi possível salvar a imagem!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(molduras).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void oTwitterRecebeAImagemSalva() throws Exception {
		compartilha(R.id.ib_share_Twitter, "com.twitter.android", "Você não possui o Twitter no seu smartphone/tablet!");
	}

	/**
	 * Without the app the user is told and nothing is sent; with it, the app gets the framed square
	 * saved to the gallery.
	 */
	static void compartilha(int botao, String pacote, String aviso) throws Exception {
		MoldurasActivity molduras = abreMolduras();
		View popup = molduras.popupWindowCompartilhar.getContentView();
		// Each share button first checks for its app. With the package absent, the click only
		// shows the toast.
		popup.findViewById(botao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(aviso, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(molduras).getNextStartedActivity());

		// Once the package manager lists the app, the same click goes on to save and send.
		instala(pacote);
		popup.findViewById(botao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent envio = shadowOf(molduras).getNextStartedActivity();
		assertEquals(pacote, envio.getPackage());
		Uri imagem = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI resolves through the content resolver to the saved JPEG.
		Bitmap salva = BitmapFactory.decodeStream(molduras.getContentResolver().openInputStream(imagem));
		// The saved square is 612x612 no matter that the view is 360 pixels, so it is rendered at
		// its own size and not the screen's.
		assertEquals(612, salva.getWidth());
		assertEquals(612, salva.getHeight());
		// The first frame's red border around the photo, turned with its left on top.
		assertTrue(perto(0xFFE53935, salva.getPixel(3, 3)));
		// In the 612 square the red half fills the top and the blue half the bottom. x 306 is the
		// middle column, and y 200 and 400 lie well inside each half.
		assertTrue(perto(Color.RED, salva.getPixel(306, 200)));
		assertTrue(perto(Color.BLUE, salva.getPixel(306, 400)));
	}

	/** The JPEG in the gallery keeps colours only nearly. */
	static boolean perto(int esperada, int cor) {
		// The test sums the per-channel differences and ignores alpha. A pixel off by 10 in red
		// and 10 in blue passes at 20, while off by 12 in two channels fails at 24.
		return Math.abs(Color.red(esperada) - Color.red(cor)) + Math.abs(Color.green(esperada) - Color.green(cor))
				+ Math.abs(Color.blue(esperada) - Color.blue(cor)) < 24;
	}

	@Test
	public void oFacebookRecebeAImagemPeloDialogoDoSdk() throws Exception {
		MoldurasActivity molduras = abreMolduras();
		View facebook = molduras.popupWindowCompartilhar.getContentView().findViewById(R.id.ib_share_Facebook);
		facebook.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no Facebook package installed, the click stops at the toast.
		assertEquals("Você não possui o Facebook no seu smartphone/tablet!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(molduras).getNextStartedActivity());

		// The Facebook app on an emulator, where the SDK takes it unsigned for a debug build.
		ShadowBuild.setBrand("generic");
		molduras.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		instala("com.facebook.katana");
		// The SDK looks for an activity in the Facebook package that answers this action, so one
		// is registered with a default-category filter for the lookup to find.
		ComponentName plataforma = new ComponentName("com.facebook.katana", "com.facebook.katana.PlatformActivity");
		IntentFilter filtro = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(molduras.getPackageManager()).addActivityIfNotPresent(plataforma);
		shadowOf(molduras.getPackageManager()).addIntentFilterForActivity(plataforma, filtro);
		// The SDK queries this provider for the protocol versions the app supports;
		// AppHospedeira's query supplies the two rows.
		Robolectric.buildContentProvider(AppHospedeira.class).create("com.facebook.katana.provider.PlatformProvider");

		facebook.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is started for a result, so it is read from the for-result queue and not from
		// the plain started list.
		Intent dialogo = shadowOf(molduras).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.katana", dialogo.getPackage());
		// The Facebook app reads the photo through the app's own content provider.
		Uri foto = Uri.parse(dialogo.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getStringArrayList("PHOTOS").get(0));
		assertNotNull(BitmapFactory.decodeStream(molduras.getContentResolver().openInputStream(foto)));
		// The Facebook app answers the call it was given; the SDK hands that to the callback.
		shadowOf(molduras).receiveResult(dialogo, Activity.RESULT_OK, new Intent().putExtras(dialogo));
		// The screen's share callback logs this message under the Activity tag.
		assertEquals("Success!", ShadowLog.getLogsForTag("Activity").get(0).msg);
	}

	/** Installs a host app that Robolectric's package manager then lists. */
	static void instala(String pacote) {
		// Both the package and the application info carry the name, so lookups by package name
		// find the app.
		PackageInfo app = new PackageInfo();
		app.packageName = pacote;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = pacote;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	/** The resource of the large frame drawn over the photo. */
	static int moldura() {
		// As a static field, fl_moldurasActivity_Foto is shared rather than tied to one screen
		// instance. The resource id is the one Robolectric recorded when the foreground drawable
		// was created.
		return shadowOf(MoldurasActivity.fl_moldurasActivity_Foto.getForeground()).getCreatedFromResId();
	}
}
