/*
 * Runs the home screen: on creation it opens the local database, refreshes bundled data when the
 * installed version code differs from the stored one, checks a seven-day evaluation window, wires
 * six menu tiles to their screens and starts VerificarNormasService. Each resume reads flags in
 * Constantes to decide whether to jump to the occurrence list, whether to show the company and
 * user header or load a remote banner, and whether to raise the norms-update prompt. Dialogs are
 * built by id in onCreateDialog, and the expiry dialog wipes the database and restarts this
 * screen. Bundled assets reach the app's database folder through copiarArquivosAssets and
 * transferirArquivo.
 */
package mob10.mobnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import mob10.mobnr.bd.Repositorio;
import mob10.mobnr.bd.RepositorioInicializacao;
import mob10.mobnr.bd.RepositorioMOBNR;
import mob10.mobnr.bd.RepositorioSincronizacao;
import mob10.mobnr.bd.RepositorioSuporte;
import mob10.mobnr.bd.RepositorioUsuario;
import mob10.mobnr.service.VerificarNormasService;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;

public class TelaInicial extends MobNRActivity {

	/**
	 * Banner views: the web banner, plus the logo image and text that stand in for it while it
	 * loads, and the header block that replaces all of them when PLANO_ATUAL is 3.
	 */
	private ImageView ivLogoBanner = null;
	private TextView tvLogoBanner = null;
	private RelativeLayout rlSuperiorDados = null;
	private WebView wvBanner = null;
	/**
	 * Header texts, filled in onResume from fields inherited from MobNRActivity.
	 */
	private TextView tvNomeEmpresa = null;
	private TextView tvNomeUsuario = null;
	private TextView tvUltimaSincronizacao = null;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; any other id yields no dialog.
	 */
	private static final int DIALOG_ATUALIZACAO_NORMAS = 1;
	private static final int DIALOG_PERIODO_EXPIRADO = 2;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telainicial);
        
        // The database is opened before atualizarApp and checarValidadeApp, which both read stored
        // values through RepositorioSuporte.
        RepositorioMOBNR.criarAbrirBD(this, "mobnr.db3");
        
        // atualizarApp runs first because, on a first install, it is the step that stores the
        // registration timestamp that checarValidadeApp reads.
        atualizarApp();
        checarValidadeApp();
        
        wvBanner = (WebView) findViewById(R.id.wvBanner_telainicial);
        ivLogoBanner = (ImageView) findViewById(R.id.ivLogoBanner_telainicial);
		tvLogoBanner = (TextView) findViewById(R.id.tvLogoBanner_telainicial);
		rlSuperiorDados = (RelativeLayout) findViewById(R.id.rlSuperiorDados_telainicial);
		tvNomeEmpresa = (TextView) findViewById(R.id.tvNomeEmpresa_telainicial);
		tvNomeUsuario = (TextView) findViewById(R.id.tvNomeUsuario_telainicial);
		tvUltimaSincronizacao = (TextView) findViewById(R.id.tvUltimaSincronizacao_telainicial);
        
        // All banner and header views start hidden, and onResume decides which ones to reveal.
        wvBanner.setVisibility(View.INVISIBLE);
		ivLogoBanner.setVisibility(View.INVISIBLE);
		tvLogoBanner.setVisibility(View.INVISIBLE);
		rlSuperiorDados.setVisibility(View.INVISIBLE);
        
        findViewById(R.id.rlConfiguracoes_telainicial).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				comecarNovaActivity(Configuracoes.class, false);
			}
		});
        
        findViewById(R.id.rlNormas_telainicial).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setParametroInt("ID_OCORRENCIA", 0);
				comecarNovaActivity(Normas.class, false);
			}
		});
        
        findViewById(R.id.rlLocais_telainicial).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				comecarNovaActivity(Locais.class, false);
			}
		});
        
        findViewById(R.id.rlOcorrencias_telainicial).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				comecarNovaActivity(ListaOcorrencias.class, false);
			}
		});
        
        findViewById(R.id.rlAgenda_telainicial).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				comecarNovaActivity(Agenda.class, false);
			}
		});
        
        findViewById(R.id.rlSincronizar_telainicial).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				comecarNovaActivity(Sincronizacao.class, false);
			}
		});
        
        startService(new Intent(getApplicationContext(), VerificarNormasService.class));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// While NORMA_INSERIR_OCORRENCIA is non-null, every resume of this screen opens
		// ListaOcorrencias again, because the value is not cleared here.
		if(Constantes.NORMA_INSERIR_OCORRENCIA != null){
			comecarNovaActivity(ListaOcorrencias.class, false);
		}
		
		// When PLANO_ATUAL is 3, the header shows company, user and last sync instead of any
		// banner, and a null sync time is replaced by a fixed never-synchronized text.
		if(Constantes.PLANO_ATUAL == 3){
			wvBanner.setVisibility(View.INVISIBLE);
			ivLogoBanner.setVisibility(View.INVISIBLE);
			tvLogoBanner.setVisibility(View.INVISIBLE);
			rlSuperiorDados.setVisibility(View.VISIBLE);
			
			tvNomeEmpresa.setText(nomeEmpresa);
			tvNomeUsuario.setText(nomeUsuario);
			
			if(ultimaSincronizacao != null){
				tvUltimaSincronizacao.setText(ultimaSincronizacao);
			} else {
				tvUltimaSincronizacao.setText("Nunca sincronizado");	
			}
		} else {
			rlSuperiorDados.setVisibility(View.INVISIBLE);
			
			// A banner that an earlier load already made visible is kept as it is, so the page is
			// requested only until its first load finishes; until then the logo stands in for it.
			if(wvBanner.getVisibility() == View.VISIBLE){
				ivLogoBanner.setVisibility(View.INVISIBLE);
				tvLogoBanner.setVisibility(View.INVISIBLE);
			} else {
				ivLogoBanner.setVisibility(View.VISIBLE);
				tvLogoBanner.setVisibility(View.VISIBLE);
				
				// A software layer, no-cache mode and a cleared cache make each load fetch the
				// page fresh. Scripts run but cannot open windows, and zoom and scrollbars are
				// off.
				wvBanner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				wvBanner.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				wvBanner.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				wvBanner.getSettings().setJavaScriptEnabled(true);
				wvBanner.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
				wvBanner.getSettings().setSupportMultipleWindows(false);
				wvBanner.getSettings().setSupportZoom(false);
				wvBanner.setVerticalScrollBarEnabled(false);
				wvBanner.setHorizontalScrollBarEnabled(false);
				wvBanner.clearCache(true);
				
				// O banner não recebe toques
				wvBanner.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				
				// When the page finishes, the logo placeholder is hidden and the web view is
				// revealed, which later resumes detect in order to skip reloading.
				wvBanner.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						ivLogoBanner.setVisibility(View.INVISIBLE);
						tvLogoBanner.setVisibility(View.INVISIBLE);
						
						wvBanner.setVisibility(View.VISIBLE);
						
					}
				});
				
				wvBanner.loadUrl("https://www.aplicativo-normas.example/app/slide/index.html");
			}
		}
		
		// The flag is cleared before the prompt is shown, so one raise gives one prompt.
		// checarValidadeApp also clears it, so an expired trial suppresses this prompt.
		if(Constantes.avisarNormasDesatualizadas){
			Constantes.avisarNormasDesatualizadas = false;
			showDialog(DIALOG_ATUALIZACAO_NORMAS);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        switch(id) {
	        case DIALOG_ATUALIZACAO_NORMAS:
	            builder = new AlertDialog.Builder(this);
	            
	            // Not cancelable, so the user must answer; Yes opens SincronizacaoNormas and No
	            // only closes the dialog.
	            builder.setTitle("Atualização de normas")
	            	   .setMessage("Existem atualizações na base de normas. Deseja fazer o download agora?")
	            	   .setCancelable(false)
	            	   .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.dismiss();
				                    comecarNovaActivity(SincronizacaoNormas.class, false);
				                }
				           })
				           .setNegativeButton("Não", new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.dismiss();
				                }
				           });
	            return builder.create();
	        case DIALOG_PERIODO_EXPIRADO:
	            builder = new AlertDialog.Builder(this);
	            
	            // OK is the only way out: it deletes first-login data, closes the database,
	            // deletes its file and starts TelaInicial anew.
	            builder.setTitle("Período de avaliação")
	            	   .setMessage("Seu período de avaliação expirou. Caso queira conhecer melhor nossas condições, entre em contato conosco através do nosso site: www.aplicativo-normas.example")
	            	   .setCancelable(false)
	            	   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.dismiss();
				                    
				                    RepositorioSincronizacao.instance().excluirDadosPrimeiroLogin();
				                    // The database is closed before its file is deleted, so no
				                    // open connection still holds the file.
				                    Repositorio.fecharBD("mobnr.db3");
				                    
				                    getDatabasePath("mobnr.db3").delete();
				                    
				                    comecarNovaActivity(TelaInicial.class, true);
				                }
				           });
	            return builder.create();
	        default:
	            return null;
	    }
    }
	
	private void checarValidadeApp(){
		try {
			// When no registration date is stored, no trial limit applies and the check is
			// skipped.
			String dataCadastro = RepositorioSuporte.instance().getValor("CHAVE_DATA_CADASTRO_EXEMPLO");
			
			if(dataCadastro != null){
				Date dateCadastro = DataUtil.transformaDate(dataCadastro, "yyyy-MM-dd HH:mm:ss");
				
				Calendar calAtual = new GregorianCalendar();
				Calendar calCadastro = new GregorianCalendar();
				
				calCadastro.setTime(dateCadastro);
				
				// Elapsed milliseconds divided by 86,400,000 (one day) truncate to whole days. For
				// example, 8 days and 1 hour gives 8, which exceeds 7 and expires the trial, while
				// 7 days and 23 hours gives 7 and does not.
				long tempoTranscorrido = calAtual.getTime().getTime() - calCadastro.getTime().getTime();
				long dias = tempoTranscorrido / 86400000L;
				
				if(dias > 7L){
					Constantes.avisarNormasDesatualizadas = false;
					showDialog(DIALOG_PERIODO_EXPIRADO);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	private void atualizarApp(){
		try {
			// versionCode becomes text, for example 12 becomes "12", so it can be compared with
			// the stored value; a null stored value, as on a first install, also counts as a
			// mismatch.
			String versaoApp = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
			String versaoBaseApp = RepositorioSuporte.instance().getValor("CHAVE_VERSAO_BASE_APP");
			
			if(!versaoApp.equals(versaoBaseApp)){
				RepositorioInicializacao.instance().inicializarBaseLocal();
				
				// Only on a first install: if the login in the first column of the first user row
				// contains LOGIN_EXEMPLO, the current time is stored as the date that starts the
				// seven-day window.
				if(versaoBaseApp == null){
					Cursor cursor = RepositorioUsuario.instance().consultarUsuario();
					
					if(cursor != null){
						if(cursor.moveToFirst()){
							String login = cursor.getString(0);
							
							if(login.toLowerCase().contains(Constantes.LOGIN_EXEMPLO)){
								RepositorioSuporte.instance().inserirValor("CHAVE_DATA_CADASTRO_EXEMPLO", DataUtil.formataData(new Date(), "yyyy-MM-dd HH:mm:ss"));
							}
						}
						
						cursor.close();
					}
				}
				
				copiarArquivosAssets();
				
				// The version is written last, so if reinitialization or the login lookup throws,
				// the mismatch remains and the next launch repeats the update; the error is shown
				// in a long toast.
				RepositorioSuporte.instance().inserirValor("CHAVE_VERSAO_BASE_APP", versaoApp);
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "O aplicativo não foi atualizado corretamente: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void copiarArquivosAssets(){
		try {
			// The database folder is created first because FileOutputStream does not create
			// missing folders.
			File pathBD = getDatabasePath("mobnr.db3").getParentFile();
			
			if(!pathBD.exists()){
				pathBD.mkdirs();
			}
			
			// Every name at the asset root is checked, and names that match none of the three
			// cases are ignored.
			String[] files = getAssets().list("");
			
			for (String filename : files) {
				File fileBD = getDatabasePath(filename);
				
				// mobnr.db3 is tested first and copied only when absent, so an existing copy
				// survives updates even though its name contains .db3. Other .png and .db3 files
				// are deleted and copied again each time. Matching is a lowercase substring test,
				// so "Logo.PNG" qualifies.
				if(filename.equals("mobnr.db3")){
					if(!fileBD.exists()){
						transferirArquivo(filename);
					}
				} else if(filename.toLowerCase().contains(".png")){
					if(fileBD.exists()){
						fileBD.delete();
					}
					
					transferirArquivo(filename);
				} else if(filename.toLowerCase().contains(".db3")){
					if(fileBD.exists()){
						fileBD.delete();
					}
					
					transferirArquivo(filename);
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void transferirArquivo(String filename) throws IOException{
		InputStream in = getAssets().open(filename);
		OutputStream out = new FileOutputStream(getDatabasePath(filename));

		// Copies in 1 KB chunks and writes only the bytes read; for example, a 2,500-byte asset is
		// written as 1,024, 1,024 and 452 bytes into the database folder.
		byte[] buf = new byte[1024];
		int len;

		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}

		in.close();
		
		out.flush();
		out.close();
	}
}
