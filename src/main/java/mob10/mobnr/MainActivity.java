/*
 * Hosts the main screen: a navigation drawer whose rows swap fragments into one content frame.
 * onCreate opens the main database, reads the stored user (which can raise Constantes.PLANO_ATUAL
 * to 3), refreshes local data and asset files when the stored base version differs from the
 * installed versionCode, and checks the registration date. It then starts the norms service and
 * builds the drawer. The drawer's row count and the behaviour of position 5 both depend on
 * PLANO_ATUAL, so the user query must run before the drawer is built. On plan 1, selectItem(5)
 * starts a Play Billing subscription flow instead of opening a screen.
 */
package mob10.mobnr;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import mob10.mobnr.adapter.DrawerItemCustomAdapter;
import mob10.mobnr.bd.RepositorioInicializacao;
import mob10.mobnr.bd.RepositorioMOBNR;
import mob10.mobnr.bd.RepositorioSuporte;
import mob10.mobnr.bd.RepositorioUsuario;
import mob10.mobnr.service.VerificarNormasService;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;
import mob10.mobnr.util.ObjectDrawerItem;

public class MainActivity extends FragmentActivity  {
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private String[] mNavigationDrawerItemTitles;
	/**
	 * Replaced by a new client on each comprar call.
	 */
	BillingClient mBillingClient;
	
	/**
	 * Static, so the values outlive this activity instance; consultarUsuario fills them from
	 * columns 3 and 4 of the user row.
	 */
	private static String nomeEmpresa;
	private static String nomeUsuario;
	
	private static final int DIALOG_ATUALIZACAO_NORMAS = 1;
	
	/**
	 * Product id that comprar sends to the billing flow and matches against the purchases it gets
	 * back.
	 */
	private String sku_assinatura_premium = "mobnr_plano_premium";
	private String sku_test_purchased = "android.test.purchased";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Ads are only shown on the free plan
        if (Constantes.PLANO_ATUAL == 1)
        	MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        
        // Runs before the repository calls that follow, so they have the main database to read.
        RepositorioMOBNR.criarAbrirBD(this, "mobnr.db3");
        
        // Must come before the drawer setup below, because it can set PLANO_ATUAL to 3, which adds
        // the Sincronizar row.
        consultarUsuario();
        atualizarApp();
        // Runs after atualizarApp, so it reads the support values as they are after any
        // re-initialisation.
        checarValidadeApp();
                        
        startService(new Intent(getApplicationContext(), VerificarNormasService.class));
            
        // Both titles start as the activity label; the drawer callbacks switch the action bar
        // between the two.
        mTitle = mDrawerTitle = getTitle();
        mNavigationDrawerItemTitles= getResources().getStringArray(R.array.navigation_drawer_items_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
                    
        // Plan 3 gets a sixth slot for Sincronizar; on other plans the array holds five rows, so
        // only positions 0 to 4 can be tapped.
        ObjectDrawerItem[] itens = new ObjectDrawerItem[Constantes.PLANO_ATUAL == 3 ? 6 : 5];
        itens[0] = new ObjectDrawerItem(R.drawable.nr, "Normas");       
        itens[1] = new ObjectDrawerItem(R.drawable.ocorrencias, "Não Conformidades");
        itens[2] = new ObjectDrawerItem(R.drawable.locais, "Locais");
        itens[3] = new ObjectDrawerItem(R.drawable.agenda, "Agenda");
        itens[4] = new ObjectDrawerItem(R.drawable.configuracoes, "Configurações");
        if (Constantes.PLANO_ATUAL == 3 )
        	itens[5] = new ObjectDrawerItem(R.drawable.sincronizar, "Sincronizar");

		DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this, R.layout.listview_item_row, itens);
	        mDrawerList.setAdapter(adapter);
	    
	        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	        // Besides animating the home icon, the toggle swaps the action bar title: the drawer
	        // title while the drawer is open, mTitle once it is closed.
	        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
                    	/** Called when a drawer has settled in a completely closed state. */
	            public void onDrawerClosed(View view) {
	                super.onDrawerClosed(view);
	                getActionBar().setTitle(mTitle);	                   
	            }
            
	            /** Called when a drawer has settled in a completely open state. */
	            public void onDrawerOpened(View drawerView) {
	            	  super.onDrawerOpened(drawerView);
		                getActionBar().setTitle(mDrawerTitle);		                   
	            }
            
	
	};
	       
	mDrawerLayout.addDrawerListener(mDrawerToggle);
	
	// Shows the home affordance, so taps on it reach onOptionsItemSelected and then the toggle.
	getActionBar().setDisplayHomeAsUpEnabled(true);
    
	// Only on a fresh start: after recreation the fragment manager restores the last fragment, and
	// replacing it here would discard that state.
	if (savedInstanceState == null) 
		selectItem(0);
                    
	// The drawer is opened on every creation, including recreation, so the user starts from the
	// section list.
	mDrawerLayout.openDrawer(Gravity.START);

    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
  
    	// Clearing before the superclass call leaves the options menu with no items from this
    	// activity.
    	menu.clear();
		
    	return super.onCreateOptionsMenu(menu);
    }
        
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
 	   // Activate the navigation drawer toggle
	   if (mDrawerToggle.onOptionsItemSelected(item)) {
	            return true;
	   }
	   
   	    switch(item.getItemId())
		{
			case R.id.menuarearestrita_menumain:
				selectItem(10);
				return true;
			
			default:	 
			   return super.onOptionsItemSelected(item);
		}
	    
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
         super.onPostCreate(savedInstanceState);
         // Matches the drawer indicator to the drawer's restored open or closed state; the toggle
         // is built in onCreate, which runs before this.
         mDrawerToggle.syncState();
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
    
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		
    		selectItem(position);
    		
    		return;
    	}
  
    }

    /**
     * Maps a drawer position to a new fragment and swaps it in. Case 0 also resets
     * Constantes.ID_OCORRENCIA to 0. Case 5 opens Sincronizacao on plan 3, calls comprar on plan
     * 1, and picks nothing on other plans. When no fragment is chosen (an unmatched position or
     * the billing branch), the back stack, checked row, title and drawer are left as they were.
     */
    public void selectItem(int position) {
    
    	MobNRFragment fragment = null;
    	
    	switch(position) {
	    	case 0:
	    		Constantes.ID_OCORRENCIA = 0;
	    		fragment = new Normas();    				
	    		break;
	    			
	    	case 1:
	    		fragment = new ListaOcorrencias();
	    		break;
	    	
	    	case 2:
	    		fragment = new Locais();
	    		break;

	    	case 3:
	    		fragment = new Agenda();
	    		break;
	    		
	    	case 4:
	    		fragment = new Configuracoes();
	    		break;
	    	case 5:
	    		if (Constantes.PLANO_ATUAL == 3)
	    			fragment = new Sincronizacao();
	    		else {
	    			if (Constantes.PLANO_ATUAL == 1)
	    				comprar();
	    		}
	    		break;
	    	case 6:
	    		fragment = new ListaRelatorios();
	    		break;
    	}
    	
    	if (fragment != null) {
    		
    		// Pops every back-stack entry, so the chosen section becomes the root and Back leaves
    		// the activity instead of returning to an earlier section.
    		getSupportFragmentManager().popBackStack(null,  FragmentManager.POP_BACK_STACK_INCLUSIVE);	     
    		
    		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    		          
    		mDrawerList.setItemChecked(position, true);
    		mDrawerList.setSelection(position);
    		// The title is read from the string array at the same position, so every position that
    		// selects a fragment needs a matching entry there.
    		setTitle(mNavigationDrawerItemTitles[position]);
    		mDrawerLayout.closeDrawer(mDrawerList);
    		
    	}
    	
    }
    
    @Override
    public void setTitle(CharSequence title) {
             // Kept in mTitle so that onDrawerClosed can restore this title after the drawer title
             // was shown.
             mTitle = title;
             getActionBar().setTitle(mTitle);
    }
    
    @Override
    public void onBackPressed() {
    	if (getFragmentManager().getBackStackEntryCount() == 0)
    		super.onBackPressed();
    	else getFragmentManager().popBackStack();
    }
    
        
    /**
     * Reads the stored registration timestamp (format yyyy-MM-dd HH:mm:ss) and counts whole days
     * since then by integer division of the millisecond difference by 86,400,000. For example, a
     * registration 8 days and 3 hours ago gives 8, which is over 7, so
     * Constantes.avisarNormasDesatualizadas is set false. A registration 7 days and 23 hours ago
     * gives 7 and leaves the flag unchanged. A missing value, or any exception such as a parse
     * failure, also leaves the flag unchanged.
     */
    private void checarValidadeApp() {
    	try {
    		
			String v_data_cadastro = RepositorioSuporte.instance().getValor("CHAVE_DATA_CADASTRO_EXEMPLO");
			
			if (v_data_cadastro != null) {
	        		
				Date datacadastro = DataUtil.transformaDate(v_data_cadastro,  "yyyy-MM-dd HH:mm:ss");
				
				Calendar v_dataAtual = new GregorianCalendar();
				Calendar v_dataCadastro = new GregorianCalendar();
				v_dataCadastro.setTime(datacadastro);
				
	            long total = ((v_dataAtual.getTime().getTime() - v_dataCadastro.getTime().getTime()) / (1000*60*60*24));	        
	             
	            if (total > 7) 
	            	Constantes.avisarNormasDesatualizadas = false;
			}		
			
    	}
    	catch(Exception ex) {
    		
    	}
        
    }    	
    
	/**
	 * Compares the installed versionCode, as text, with the value stored under
	 * CHAVE_VERSAO_BASE_APP. A missing stored value or any mismatch re-initialises the local base,
	 * recopies the assets and then stores the new version. Because the version is stored last, an
	 * exception in either step leaves the old value, and the work is retried on the next launch.
	 * Exceptions are reported in a long toast rather than thrown.
	 */
	private void atualizarApp() {
		
		String v_versao_app = "";
		String v_versao_atual = "";
 		
		try {
			
			v_versao_app = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			v_versao_atual = RepositorioSuporte.instance().getValor("CHAVE_VERSAO_BASE_APP");
			
			if (!v_versao_app.equals(v_versao_atual)) {
								
				if (Constantes.PLANO_ATUAL == 1) {					
					// Only on plan 1 with versionCode 17 is the initial test base deleted before
					// the re-initialisation.
					if (new Integer(v_versao_app).intValue() == 17){						
   						RepositorioInicializacao.instance().excluirBaseInicialTestes();
   					}										
				}
				
				RepositorioInicializacao.instance().inicializarBaseLocal();				
				copiarArquivosAssets();				
				RepositorioSuporte.instance().inserirValor("CHAVE_VERSAO_BASE_APP", v_versao_app);
				
			}
			
		} catch (Exception ex) {			
			Toast.makeText(getApplicationContext(),
					"O aplicativo não foi atualizado corretamente: "
							+ ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	    

	/**
	 * Copies files from the root of the APK assets into the databases folder. mobnr.db3 is copied
	 * only when it is absent, so the user's existing main database survives updates. Other names
	 * containing .png or .db3 are deleted and copied again, so they always match the assets. All
	 * remaining assets are skipped.
	 */
	private void copiarArquivosAssets() {
		
		try {
			
			// FileOutputStream fails when the parent folder is missing, so the folder is created
			// before any copy.
			if (!this.getDatabasePath("mobnr.db3").getParentFile().exists()) {
				this.getDatabasePath("mobnr.db3").getParentFile().mkdirs();
			}
					
			String[] v_arquivos = this.getAssets().list("");
			File fBD;

			for (String s : v_arquivos) {
				
				fBD = this.getDatabasePath(s);
							
				if (s.equals("mobnr.db3")) {					
					
					if (!fBD.exists())				
			        	transferirArquivo(s);		
										
				} else {
					
					// contains rather than a suffix test, so a name such as a.png.bak also
					// matches.
					if (s.toLowerCase().contains(".png")) {
						
						if (fBD.exists()) {				
				        	fBD.delete();				
						}
						
					    transferirArquivo(s);
				
					} else if (s.toLowerCase().contains(".db3")) {
						
						if (fBD.exists()) {				
				        	fBD.delete();				
						}
						
				        transferirArquivo(s);
				        
					}
					
				}
			}
			
		} catch (Exception ex) {
			// Any exception stops the loop, so the assets after the failing one are not copied in
			// this run.
			Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	    
	/**
	 * Streams one asset to the file of the same name under the databases folder in 1 KB chunks,
	 * overwriting any existing file. IOExceptions propagate to copiarArquivosAssets.
	 */
	private void transferirArquivo(String nome) throws IOException {

		InputStream myInput = this.getAssets().open(nome);
		OutputStream myOutput = new FileOutputStream(this.getDatabasePath(nome));          
	    byte[] buffer = new byte[1024]; 
	    int length;
	    
	    try {
		    while ((length = myInput.read(buffer))!=-1){
		        myOutput.write(buffer, 0, length);
		    }
		    myOutput.flush();
	    } finally {
		    //Close, after an error too
		    myInput.close();
		    myOutput.close();
	    }
	}

	/**
	 * Reads only the first user row. A non-empty column 1 switches PLANO_ATUAL to 3, and columns 3
	 * and 4 go to the static name fields. A null or empty cursor changes nothing, and the cursor
	 * is closed in either case.
	 */
	private void consultarUsuario() {
    	
    	Cursor v_cursor = RepositorioUsuario.instance().consultarUsuario();

		if (v_cursor != null && v_cursor.getCount() > 0) {	
			
			v_cursor.moveToFirst();
						
			String nomeusuario = v_cursor.getString(1);
			
			nomeEmpresa = v_cursor.getString(3);
			nomeUsuario = v_cursor.getString(4);
			
			if (nomeusuario != null && !"".equals(nomeusuario))
				Constantes.PLANO_ATUAL = 3;
			
		}
		
		if (v_cursor != null)
			v_cursor.close();
		
    }
     
    /**
     * Builds a new BillingClient and connects it. Only when setup reports OK does it launch the
     * subscription purchase flow for sku_assinatura_premium over this activity. The connection is
     * asynchronous, so comprar returns before the flow appears.
     */
    public void comprar() {

       	mBillingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
	           @Override
	           public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
	               
	        	   // Null lists, null entries and entries without a SKU are skipped; the scan
	        	   // stops at the first premium SKU.
	        	   if (purchases != null) {
	        		   for (Purchase purchase : purchases) {
	        			   if (purchase != null && purchase.getSku() != null) {
	        				   if (purchase.getSku().equals(sku_assinatura_premium))
	        					   return;
	        			   }  
	        		   }   
	        	   }

	           }
	       }).build();
       
       mBillingClient.startConnection(new BillingClientStateListener() {
           @Override
           public void onBillingSetupFinished(int billingResponseCode) {
               if (billingResponseCode == BillingClient.BillingResponse.OK) {
                   BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                		   .setSku(sku_assinatura_premium)
                		   .setType(BillingClient.SkuType.SUBS);

                   mBillingClient.launchBillingFlow(MainActivity.this, builder.build());
               }
           }
           @Override
           public void onBillingServiceDisconnected() {
           }
       });
   }
}
