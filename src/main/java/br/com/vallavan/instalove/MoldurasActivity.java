/*
 * Shows the captured photo in a square, puts a chosen frame overlay over it, lets the user turn
 * the photo, and then saves the framed square to the gallery and passes it to Facebook, Instagram
 * or Twitter. onCreate loads the photo from the path MainActivity gives, builds the share popup
 * and fills the thumbnail strip. The first window focus sizes the square and places the turned,
 * scaled photo. The frame is the FrameLayout's foreground, so the saved image is read from that
 * layout's drawing cache. refreshMolduras is static and works through static fields that onCreate
 * sets, so it acts on the most recently created instance and needs onCreate to have run.
 */
package br.com.vallavan.instalove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.vallavan.instalove.redessociais.SendToInstagram;
import br.com.vallavan.instalove.redessociais.SendToTwitter;
import br.com.vallavan.instalove.utils.TouchImageView;
import br.com.vallavan.instalove.utils.TratamentosImagens;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class MoldurasActivity extends Activity implements OnClickListener {
	
	/**
	 * Set to the activity in onCreate; refreshMolduras and publicaTwitter use it.
	 */
	static Context context;
	
	/**
	 * The small and large arrays are parallel: the thumbnail at index i selects the overlay at
	 * index i, so both need the same length and order.
	 */
	static int[] listaMoldurasPequenas = {R.drawable.moldura_menor1, R.drawable.moldura_menor2, R.drawable.moldura_menor3, R.drawable.moldura_menor4};
	static int[] listaMoldurasGrandes = {R.drawable.moldura_maior1, R.drawable.moldura_maior2, R.drawable.moldura_maior3, R.drawable.moldura_maior4};

	//Molduras que virao das compras
	static int[] listaMoldurasPequenasPagas = {R.drawable.moldura_menor5, R.drawable.moldura_menor6, R.drawable.moldura_menor7, R.drawable.moldura_menor8};
	static int[] listaMoldurasGrandesPagas = {R.drawable.moldura_maior5, R.drawable.moldura_maior6, R.drawable.moldura_maior7, R.drawable.moldura_maior8};
	
	HorizontalScrollView hsv_moldurasActivity_ScrollMolduras;
	/**
	 * The thumbnail strip. It is static so refreshMolduras can change it, and onDestroy empties
	 * it.
	 */
	static LinearLayout ll_moldurasActivity_LayoutMolduras;
	TouchImageView iv_moldurasActivity_Foto;
	/**
	 * Its foreground holds the chosen large overlay. onWindowFocusChanged sets its size, and
	 * salvarImagemFinal captures it as the saved picture.
	 */
	static FrameLayout fl_moldurasActivity_Foto;
	
	ImageButton ib_moldurasActivity_Cancelar, ib_moldurasActivity_Validar, ib_moldurasActivity_GirarFoto;

	/**
	 * Decoded from the file in onCreate; it stays null if reading fails.
	 */
	Bitmap fotoTirada;
	
	PopupWindow popupWindowCompartilhar;
	LayoutInflater popupInflaterCompartilhar;
	View viewPopupCompartilhar;
	ImageButton share_facebook, share_instagram, share_twitter;
	
	UiLifecycleHelper uiHelper;
	TratamentosImagens tratamentosImagens;
	/**
	 * adjustBitmap calls postRotate on this shared matrix, so each call adds to any rotation
	 * already stored in it.
	 */
	Matrix matrix = new Matrix();
	/**
	 * File URI built from MainActivity.getUriImage(); it is used both to load the photo and to
	 * read its orientation.
	 */
	Uri uri;
	
	/**
	 * Removes the child at index listaMoldurasPequenas.length, which is the padlock tile
	 * adicionaMolduras appends when paid frames are off, and adds the paid thumbnails in its
	 * place. The strip needs at least that many children plus one, or removeViewAt throws. It must
	 * be started on the UI thread, like any AsyncTask.
	 */
	public static void refreshMolduras(){
		new AsyncTask<Void,Void,Void>() {
			List<ImageView> lstImageViewMoldurasPequenas;
			
			@Override
			protected void onPreExecute() {
				lstImageViewMoldurasPequenas = new ArrayList<ImageView>();
				ll_moldurasActivity_LayoutMolduras.removeViewAt(listaMoldurasPequenas.length);
			};
			
			@Override
			protected Void doInBackground(Void... params) { 
				for(int i =0; i< listaMoldurasPequenasPagas.length; i++){
					final ImageView imagemMoldura = new ImageView(context);
					// Ids here are 0 to 3 and index listaMoldurasGrandesPagas directly; for
					// example, tapping id 2 shows moldura_maior7.
					imagemMoldura.setId(i);
					imagemMoldura.setImageResource(listaMoldurasPequenasPagas[i]);
					imagemMoldura.setPadding(2, 2, 2, 2);
					imagemMoldura.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final ImageView imagemMolduraGrande = new ImageView(v.getContext());
							imagemMolduraGrande.setImageResource(listaMoldurasGrandesPagas[imagemMoldura.getId()]);
							fl_moldurasActivity_Foto.setForeground(imagemMolduraGrande.getDrawable());
						}
					});
					lstImageViewMoldurasPequenas.add(imagemMoldura);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Views join the strip only here, on the UI thread, in the order they were built.
				for(ImageView molduraPequena: lstImageViewMoldurasPequenas){
					ll_moldurasActivity_LayoutMolduras.addView(molduraPequena);
				}
			}
		}.execute();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The photo is not placed here, because the square's size depends on measured view
		// heights, which onWindowFocusChanged waits for.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.molduras_activity);
		context = this;
		// uiHelper must receive every lifecycle call this activity forwards below, including
		// onActivityResult, so that Facebook session and dialog state are kept.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		fl_moldurasActivity_Foto = findViewById(R.id.fl_moldurasActivity_Foto);
		// This drawable is listaMoldurasGrandes[0], so the first free frame is shown before the
		// user picks one.
		fl_moldurasActivity_Foto.setForeground(getResources().getDrawable(R.drawable.moldura_maior1));
		
		hsv_moldurasActivity_ScrollMolduras = findViewById(R.id.hsv_moldurasActivity_ScrollMolduras);
		
		ib_moldurasActivity_GirarFoto = findViewById(R.id.ib_moldurasActivity_GirarFoto);
		ib_moldurasActivity_GirarFoto.setOnClickListener(this);
		
		ib_moldurasActivity_Cancelar = findViewById(R.id.ib_moldurasActivity_Cancelar);
		ib_moldurasActivity_Cancelar.setOnClickListener(this);
		
		ib_moldurasActivity_Validar = findViewById(R.id.ib_moldurasActivity_Validar);
		ib_moldurasActivity_Validar.setOnClickListener(this);
		
		iv_moldurasActivity_Foto = findViewById(R.id.iv_moldurasActivity_Foto);
		iv_moldurasActivity_Foto.setScaleType(ScaleType.MATRIX);
		iv_moldurasActivity_Foto.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		popupInflaterCompartilhar = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused each time the popup shows; its three buttons send clicks to
		// this activity's onClick.
		viewPopupCompartilhar = popupInflaterCompartilhar.inflate(R.layout.activity_share, null, true);
		
		share_facebook = viewPopupCompartilhar.findViewById(R.id.ib_share_Facebook);
		share_facebook.setOnClickListener(this);
		share_instagram = viewPopupCompartilhar.findViewById(R.id.ib_share_Instagram);
		share_instagram.setOnClickListener(this);
		share_twitter = viewPopupCompartilhar.findViewById(R.id.ib_share_Twitter);
		share_twitter.setOnClickListener(this);
		
		// The popup is focusable. Together with the background drawable set next, a touch outside
		// the popup closes it.
		popupWindowCompartilhar = new PopupWindow(viewPopupCompartilhar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindowCompartilhar.setBackgroundDrawable(new BitmapDrawable());
		popupWindowCompartilhar.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindowCompartilhar.dismiss();
			}
		});
		
		// sp holds the "moldurasAtivas" and "loginFacebook" flags. It must be set before
		// adicionaMolduras, whose background task reads it.
		sp = getSharedPreferences("INFOS_LOGIN", MODE_PRIVATE);
		
		tratamentosImagens = new TratamentosImagens();
		uri = Uri.parse("file://"+MainActivity.getUriImage());
		try {
			// On IOException fotoTirada stays null, and adjustBitmap then only logs.
			fotoTirada = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		// Found before adicionaMolduras because that task's onPostExecute adds to it.
		ll_moldurasActivity_LayoutMolduras = findViewById(R.id.ll_moldurasActivity_LayoutMolduras);
		
		adicionaMolduras();
	}

	SharedPreferences sp;
	
	/**
	 * Starts true so the first focus gain lays out the square and photo. After that it is false,
	 * and later focus changes, such as the popup opening or closing, do nothing here.
	 */
	boolean rotacionou = true;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(rotacionou){
			RelativeLayout.LayoutParams params = setaParamsFrameLayout();
			fl_moldurasActivity_Foto.setLayoutParams(params);
			adjustBitmap(TratamentosImagens.cropCenterImage(fotoTirada));
			
			rotacionou = false;
		}
	}
    
    /**
     * The loop runs one step past the free array (i <= length). Steps 0 to 3 add free thumbnails.
     * Step 4 adds the four paid thumbnails when "moldurasAtivas" is true, or otherwise a padlock
     * tile, so the strip ends with 8 or 5 tiles.
     */
    private void adicionaMolduras() {
		new AsyncTask<Void,Void,Void>() {
			List<ImageView> lstImageViewMoldurasPequenas;
			
			@Override
			protected void onPreExecute() {
				lstImageViewMoldurasPequenas = new ArrayList<ImageView>();
			};
			
			@Override
			protected Void doInBackground(Void... params) { 
				for(int i =0; i<= listaMoldurasPequenas.length; i++){
					// At step 4 with paid frames on, this view is created but never added.
					final ImageView imagemMoldura = new ImageView(getApplicationContext());
					if(i == listaMoldurasPequenas.length){
						if(sp.getBoolean("moldurasAtivas", false)){
							for(int j =0; j<listaMoldurasPequenasPagas.length; j++){
								final ImageView imagemMolduraPaga = new ImageView(getApplicationContext());
								// Paid ids run 4 to 7, after the free ids 0 to 3.
								imagemMolduraPaga.setId(listaMoldurasPequenas.length + j);
								imagemMolduraPaga.setImageResource(listaMoldurasPequenasPagas[j]);
								imagemMolduraPaga.setPadding(2, 2, 2, 2);
								imagemMolduraPaga.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										final ImageView imagemMolduraGrandePaga = new ImageView(v.getContext());
										// For ids 4 to 7 the first branch applies: id 6 minus 4
										// gives index 2, which is moldura_maior7.
										if(imagemMolduraPaga.getId()>=listaMoldurasPequenasPagas.length){
											imagemMolduraGrandePaga.setImageResource(listaMoldurasGrandesPagas[imagemMolduraPaga.getId() - listaMoldurasPequenas.length]);
										}else{
											imagemMolduraGrandePaga.setImageResource(listaMoldurasGrandesPagas[imagemMolduraPaga.getId()]);
										}
										fl_moldurasActivity_Foto.setForeground(imagemMolduraGrandePaga.getDrawable());
									}
								});
								lstImageViewMoldurasPequenas.add(imagemMolduraPaga);
							}
						}else{
							imagemMoldura.setId(i);
							imagemMoldura.setImageResource(R.drawable.moldura_lock_menor);
							imagemMoldura.setPadding(2, 2, 2, 2);
							imagemMoldura.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// This only opens the purchase screen; the strip keeps the
									// padlock until refreshMolduras replaces it.
									startActivity(new Intent(getApplicationContext(), CompraActivity.class));
								}
							});
							lstImageViewMoldurasPequenas.add(imagemMoldura);
						}
					}else{
						imagemMoldura.setId(i);
						imagemMoldura.setImageResource(listaMoldurasPequenas[i]);
						imagemMoldura.setPadding(2, 2, 2, 2);
						imagemMoldura.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								final ImageView imagemMolduraGrande = new ImageView(v.getContext());
								// Each id equals its array index; for example, id 1 shows
								// moldura_maior2.
								imagemMolduraGrande.setImageResource(listaMoldurasGrandes[imagemMoldura.getId()]);
								fl_moldurasActivity_Foto.setForeground(imagemMolduraGrande.getDrawable());
							}
						});
						lstImageViewMoldurasPequenas.add(imagemMoldura);
					}
					
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				for(int i=0; i < lstImageViewMoldurasPequenas.size(); i++){
					ll_moldurasActivity_LayoutMolduras.addView(lstImageViewMoldurasPequenas.get(i));
				}
			}
		}.execute();
	}

    /**
     * Turns the given bitmap by the stored camera orientation, then stretches it into a square
     * sized from the frame layout and the bitmap.
     */
    private void adjustBitmap(final Bitmap bitmap) {
    		// The photo is turned and scaled in the background, and onPostExecute shows it; a photo
    		// that could not be read is only logged there.
    		new AsyncTask<Void, Void, Bitmap>(){
    			Bitmap imageRotated;
    			@Override
    			protected Bitmap doInBackground(Void... params) {
    				if (bitmap == null) {
    					return null;
    				}
    				// The rotation is read from the file's orientation data and added to the
    				// shared matrix.
    				int orientation = tratamentosImagens.getCameraPhotoOrientation(MoldurasActivity.this, uri, MainActivity.getUriImage());
    				matrix.postRotate(orientation);
    				imageRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    				// The output always has equal sides. For a wide frame the side is the frame
    				// width, unless the bitmap's width is larger. Otherwise it is the frame
    				// height, unless the bitmap's height is larger. Example: a 720x720 frame with
    				// a 500-pixel-tall bitmap gives 720x720; with a 1000-pixel-tall bitmap it
    				// gives 1000x1000. The comparison uses the unturned bitmap's sides.
    				return fl_moldurasActivity_Foto.getWidth() > fl_moldurasActivity_Foto.getHeight() ? (
							fl_moldurasActivity_Foto.getWidth() > bitmap.getWidth() ? Bitmap.createScaledBitmap(imageRotated, fl_moldurasActivity_Foto.getWidth(), fl_moldurasActivity_Foto.getWidth(), false) : Bitmap.createScaledBitmap(imageRotated, bitmap.getWidth(), bitmap.getWidth(), false)
						) : (
							fl_moldurasActivity_Foto.getHeight() > bitmap.getHeight() ? Bitmap.createScaledBitmap(imageRotated, fl_moldurasActivity_Foto.getHeight(), fl_moldurasActivity_Foto.getHeight(), false) : Bitmap.createScaledBitmap(imageRotated, bitmap.getHeight(), bitmap.getHeight(), false)
						);
    			}
    			@Override
    			protected void onPostExecute(Bitmap b) {
    				if(b == null){
    					Log.i("ERROOOOO", "onWindowFocusChanged");
    				}else{
    					iv_moldurasActivity_Foto.setImageBitmap(b);
    				}
    			}
    		}.execute();
	}
    
    /**
     * One listener serves the three popup share buttons and the three bar buttons. The tests are
     * separate ifs, and any id matches at most one of them.
     */
    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.ib_share_Facebook) {
    		// The option numbers match the switch in salvarImagemFinal: 1 Facebook, 2 Instagram, 3
    		// Twitter.
    		salvarImagemFinal(1);
		}
		if (v.getId() == R.id.ib_share_Instagram) {
			salvarImagemFinal(2);
		}
		if (v.getId() == R.id.ib_share_Twitter) {
			salvarImagemFinal(3);
		}
		if(v.getId() == R.id.ib_moldurasActivity_Validar){
			// This only shows the popup; saving starts from a share button inside it.
			popupWindowCompartilhar.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    	}
    	if(v.getId() == R.id.ib_moldurasActivity_Cancelar){
    		// Closes without saving anything.
    		finish();
    	}
    	if(v.getId() == R.id.ib_moldurasActivity_GirarFoto){
    		rotacionou = true;
    		
    		// The square stays empty while the photo is on its way or when it could not be read.
    		Drawable foto = iv_moldurasActivity_Foto.getDrawable();
    		// The cast holds because this view only ever gets bitmaps through setImageBitmap.
    		Bitmap b = foto == null ? null : TratamentosImagens.rotateImage(((BitmapDrawable)foto).getBitmap());
    		if(b == null){
    			Log.i("ERROOOOO", "ERROOOOO");
    		}else{
    			iv_moldurasActivity_Foto.setImageBitmap(b);
    		}
    		
    		rotacionou = false;
    	}
		
    }
    
    /**
     * Captures the frame layout as drawn, so the photo and the overlay come together. It redraws
     * the capture into a 612x612 bitmap, inserts that into MediaStore and then acts on opcao. The
     * capture runs in onPreExecute so the view work stays on the UI thread.
     */
    private void salvarImagemFinal(final int opcao) {
		new AsyncTask<Void, Void, Void>() {
			ProgressDialog dLoading;
			Bitmap fotoMelhorada;
			Canvas canvas;
			Bitmap fotoComMoldura;
			String nomeImagem;
			@Override
			protected void onPreExecute() {
				dLoading = ProgressDialog.show(MoldurasActivity.this, "", "Aguarde...", true);
				fl_moldurasActivity_Foto.setDrawingCacheEnabled(true);
        		fl_moldurasActivity_Foto.buildDrawingCache(true);
        		// A copy is taken before the cache is turned off, because turning it off discards
        		// the cache bitmap.
        		fotoComMoldura = Bitmap.createBitmap(fl_moldurasActivity_Foto.getDrawingCache());
        		fl_moldurasActivity_Foto.setDrawingCacheEnabled(false);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				fotoMelhorada = Bitmap.createBitmap(612, 612, Bitmap.Config.ARGB_8888);
        		canvas = new Canvas(fotoMelhorada);
        		
        		Drawable d1 = new BitmapDrawable(getResources(), fotoComMoldura);
        		// The bounds scale the capture to fill the fixed square; for example, a 1080x1080
        		// capture is drawn at 612x612.
        		d1.setBounds(0, 0, 612, 612);
        		d1.draw(canvas);
        		
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// The timestamp gives each save a different title.
				nomeImagem = "INSTABRASIL_" + System.currentTimeMillis();
        		// insertImage returns the new image's content URI as a string, kept in the
        		// urlFinal field.
        		urlFinal = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), fotoMelhorada, nomeImagem, null);
        		
        		Log.i("Nome Imagem ", ""+nomeImagem);
        		Log.i("Imagem InstaBrasil salva em ", ""+urlFinal);
        		// insertImage gives null when the gallery refuses the image, for example without
        		// the storage permission.
        		if(urlFinal == null){
        			Toast.makeText(getApplicationContext(), "Não foi possível salvar a imagem!", Toast.LENGTH_SHORT).show();
        			dLoading.dismiss();
        			return;
        		}
        		
        		switch (opcao) {
				case 1:
					try {
        				// Facebook gets the bitmap read back from the saved URI. On IOException
        				// nothing is shared, and the dialog is still closed below.
        				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.parse(urlFinal));
        				publicaFacebook(bitmap);
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
					break;
				case 2:
					// Instagram and Twitter get the URI string rather than a bitmap.
					publicaInstagram(urlFinal);
					break;
				case 3:
					publicaTwitter(urlFinal);
					break;
				default:
					break;
				}	
        		dLoading.dismiss();
			}
		}.execute();
	}

	private void publicaTwitter(String url){
    	// Unlike the other two targets, no installed-app check is made before handing the URI to
    	// SendToTwitter.
    	new SendToTwitter(context, url);
    }
    
    String urlFinal;
    /**
     * Through the varargs, one bitmap becomes a one-item list for addPhotos. The pending call is
     * tracked so onActivityResult can report its outcome.
     */
    private void publicaFacebook(Bitmap... bitmap) {
    	if(verificaFacebook()){
	    	FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder(this)
			.setApplicationName("InstaBrasil")
			.addPhotos(Arrays.asList(bitmap))
			.build();
	    	uiHelper.trackPendingDialogCall(shareDialog.present());
    	}else {
    		// This is called from onPostExecute, already on the UI thread, so runOnUiThread runs
    		// the toast at once.
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				Toast.makeText(getApplicationContext(), "Você não possui o Facebook no seu smartphone/tablet!", Toast.LENGTH_SHORT).show();
				}
    		});
		}
    }
    
    private void publicaInstagram(String url) {
    	if(verificaInstagram()){
    		startActivity(SendToInstagram.shareInstagram(Uri.parse(url)));
    	}else {
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				Toast.makeText(getApplicationContext(), "Você não possui o Instagram no seu smartphone/tablet!", Toast.LENGTH_SHORT).show();
				}
    		});
		}
    }
    
    /**
     * getApplicationInfo throws NameNotFoundException when the Instagram package is not installed,
     * which leaves instalado false.
     */
    private boolean verificaInstagram(){
    	PackageManager pm = getPackageManager();
    	boolean instalado = false;
    	try {
			pm.getApplicationInfo("com.instagram.android", 0);
			instalado = true;
		} catch (NameNotFoundException e) { }
    	return instalado;
    }
    
    /**
     * The same check, for the Facebook app's package.
     */
    private boolean verificaFacebook(){
    	PackageManager pm = getPackageManager();
    	boolean instalado = false;
    	try {
			pm.getApplicationInfo("com.facebook.katana", 0);
			instalado = true;
		} catch (NameNotFoundException e) { }
    	return instalado;
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
	    // Passes results on so a tracked Facebook share dialog reports back; both callbacks only
	    // log.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }
	
	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            Log.i("Activity", "Success!");
	        }
	    });
	}
	
	/**
	 * Handed to uiHelper in onCreate. It reads sp, which onCreate assigns later, before the
	 * activity resumes.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			if(sp.getBoolean("loginFacebook", false)){
				
			}
		}
	};
	
	 /**
	  * Reads the measured heights of the top and bottom bars, so it gives useful sizes only after
	  * layout. That is why onWindowFocusChanged calls it.
	  */
	 private RelativeLayout.LayoutParams setaParamsFrameLayout() {
		 	DisplayMetrics displayMetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay()
	                .getMetrics(displayMetrics);

	        // Tamanho total da tela menos os outros LinearLayout
	        int cima = findViewById(R.id.rl_moldurasActivity_LayoutAlto).getHeight();
	        // A fixed 160 pixels are added to the bottom bar's height, which shrinks the space
	        // left for the square.
	        int baixo = findViewById(R.id.rl_moldurasActivity_LayoutBaixo).getHeight() + 160;
	        
	        // Example: on a 720x1280 screen with a top bar of 100 and a bottom bar of 200, baixo
	        // is 360 and the space is 1280 - 460 = 820. Since 720 < 820, the square is 720 wide
	        // with a top margin of (820 - 720) / 2 + 100 = 150.
	        int frameLayoutHeight = (displayMetrics.heightPixels) - (cima + baixo);  
	        RelativeLayout.LayoutParams params;
	        //Caso a foto seja "vertical" ou "horizontal"
	        if(displayMetrics.widthPixels < frameLayoutHeight){
	        	 params = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels);
	        	 int top = ((frameLayoutHeight - displayMetrics.widthPixels) / 2) + cima;
	        	 params.topMargin = top;
	        }else{
	        	 // When the width does not fit, the square takes the height left for it and sits
	        	 // between the top bar and the frame strip.
	        	 params = new RelativeLayout.LayoutParams(frameLayoutHeight, frameLayoutHeight);
	        	 params.addRule(RelativeLayout.BELOW, R.id.rl_moldurasActivity_LayoutAlto); 
	        	 params.addRule(RelativeLayout.ABOVE, R.id.hsv_moldurasActivity_ScrollMolduras);
	        }
	        return params;
	    }
	
	/**
	 * This and the next three lifecycle methods each pass their call on to uiHelper.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		uiHelper.onSaveInstanceState(outState);
	}
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Log.i("onDestroyMolduras","onDestroyMolduras");
		// The strip is static, so its tiles are removed when this instance is destroyed.
		ll_moldurasActivity_LayoutMolduras.removeAllViews();
		uiHelper.onDestroy();
		super.onDestroy();
	}
}
