/*
 * Lists the user's occurrences (non-conformities) in a ListView and lets the user filter them,
 * open or delete one, and build a PDF report. The filter comes from the options menu and is kept
 * in Constantes.FILTRO_OCORRENCIAS, so onResume reapplies it each time the screen comes back. Rows
 * are built by copying cursor columns from RepositorioOcorrencia into maps for
 * OcorrenciasSimpleAdapter. Clicks and context menus set the shared static
 * Constantes.ID_OCORRENCIA before pushing Ocorrencia.class or showing the delete dialog. The
 * report flow checks the storage permission, then writes a PDF of report-flagged rows on a worker
 * thread and opens it with an ACTION_VIEW intent.
 */
package mob10.mobnr;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import mob10.mobnr.adapter.OcorrenciasSimpleAdapter;
import mob10.mobnr.bd.RepositorioMOBNR;
import mob10.mobnr.bd.RepositorioOcorrencia;
import mob10.mobnr.bd.RepositorioOcorrenciaImagem;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;

public class ListaOcorrencias extends MobNRFragment {
	
    /**
     * Inflated layout, created once per onCreateView and returned to the framework.
     */
    private View rootView;

    private ListView lvOcorrencias;
    /**
     * Shown on the UI thread by menuGerarRelatorio and dismissed from inside its worker thread.
     */
    private ProgressDialog mprogressDialog;
    
	/**
	 * Filter codes handled by preencherOcorrencias; the chosen one is stored in
	 * Constantes.FILTRO_OCORRENCIAS, so it outlives this fragment instance.
	 */
	private static final int FILTROS_NENHUM = 0;
	private static final int FILTROS_PENDENTES = 1;
	private static final int FILTROS_EMEXECUCAO = 2;
	private static final int FILTROS_EMVERIFICACAO = 3;
	private static final int FILTROS_RESOLVIDAS = 4;
	private static final int FILTROS_ULTIMOS7DIAS = 5;
	private static final int FILTROS_ULTIMOS30DIAS = 6;
	private static final int FILTROS_MARCADASRELATORIO = 7;
	
	/**
	 * Request code sent with the storage permission request and matched in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_WRITE_STORAGE = 112;
		
	private OcorrenciasSimpleAdapter adapter;	
	private RelativeLayout rlBanner;
	
	/**
	 * Cursor of report-flagged rows, assigned on the report thread and handed to GeradorRelatorio.
	 */
	private Cursor ocorrenciasRelatorio;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      
		// Ativar o menu.
        rootView = inflater.inflate(R.layout.lista_ocorrencias, container, false);
        // Without this, onCreateOptionsMenu is never called for this fragment and the filter and
        // report menu do not appear.
        setHasOptionsMenu(true);
        
        consultarUsuario();
        
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        
        lvOcorrencias = (ListView) rootView.findViewById(R.id.lvOcorrencias_listaocorrencias);              
        registerForContextMenu(lvOcorrencias);
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView_listaocorrencias);
        		
        // An ad is requested only when Constantes.PLANO_ATUAL is 1; any other value hides the
        // banner.
        if(Constantes.PLANO_ATUAL == 1) {
        	AdRequest adRequest = new AdRequest.Builder().build();
        	mAdView.loadAd(adRequest);
        } else {
        	mAdView.setVisibility(View.GONE);
        }
        
        // Listener da Lista de Ocorrencias
        lvOcorrencias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is read from the row's TextView bound to the "_id" key, which holds
				// cursor column 0; parseInt throws if that text is not a number.
				TextView tvNumero = (TextView) view.findViewById(R.id.tvId_linhaocorrencia);				
				Constantes.ID_OCORRENCIA = Integer.parseInt(tvNumero.getText() + "") ;
				// The Ocorrencia screen is opened with the clicked id already stored in
				// Constantes.ID_OCORRENCIA.
				adicionarFragmentPilha(Ocorrencia.class);
        	 }	        	
         });
        		

        return rootView;
    }

  	@Override
 	public void onResume() {   
  		super.onResume();
  		
  		//Verifica se deve inserir Ocorrência
  		if(Constantes.NORMA_INSERIR_OCORRENCIA != null) {
  			inserirOcorrencia();
  		}
  		
    	// Verifica se as ocorrências de exemplo não foram excluídas preenche a ocorrência de exemplo
		RepositorioOcorrencia.instance().ajustarOcorrenciaExemplo();

 		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lvOcorrencias.getLayoutParams();
 		// setMargins takes pixels, so this is a fixed 120 px bottom gap, set again on every
 		// resume.
 		params.setMargins(0, 0, 0, 120);
 		lvOcorrencias.setLayoutParams(params);

 		// Reapplying the stored filter keeps the last menu choice after coming back from another
 		// screen.
 		preencherOcorrencias(Constantes.FILTRO_OCORRENCIAS);
  	}

  	@SuppressWarnings("static-access")
	private void preencherOcorrencias(int filtro){

  		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
  		Cursor listaOcorrencias = null;
  		HashMap<String, String> item;
  		
  		// Stored first so the choice survives even if the query below returns nothing.
  		Constantes.FILTRO_OCORRENCIAS = filtro;
	
		// A filter value outside the eight codes leaves the cursor null, and an empty adapter is
		// installed.
		if(filtro == FILTROS_NENHUM){
	   		listaOcorrencias = RepositorioOcorrencia.instance().listarOcorrencias(); 
		} else if(filtro == FILTROS_MARCADASRELATORIO){
	   		listaOcorrencias = RepositorioOcorrencia.instance().listarOcorrenciasRelatorio(1); 			
	   	} else if(filtro == FILTROS_PENDENTES) {
	   		listaOcorrencias = RepositorioOcorrencia.instance().listarOcorrenciasPorStatus(Constantes.OCORRENCIA_STATUS_PENDENTE);
	   	} else if(filtro == FILTROS_EMEXECUCAO) {
	   		listaOcorrencias = RepositorioOcorrencia.instance().listarOcorrenciasPorStatus(Constantes.OCORRENCIA_STATUS_EMEXECUCAO);
	   	} else if(filtro == FILTROS_EMVERIFICACAO) {
	   		listaOcorrencias = RepositorioOcorrencia.instance().listarOcorrenciasPorStatus(Constantes.OCORRENCIA_STATUS_EMVERIFICACAO);
	   	} else if(filtro == FILTROS_RESOLVIDAS) {
	   		listaOcorrencias = RepositorioOcorrencia.instance().listarOcorrenciasPorStatus(Constantes.OCORRENCIA_STATUS_RESOLVIDA);
	   	} else if(filtro == FILTROS_ULTIMOS7DIAS) {
	   		// The negative argument is a day offset passed to the repository: -7 for the last
	   		// week, -30 for the last month.
	   		listaOcorrencias = RepositorioOcorrencia.instance().listarOcorrenciasPorData(-7);
	   	} else if(filtro == FILTROS_ULTIMOS30DIAS) {
	   		listaOcorrencias = RepositorioOcorrencia.instance().listarOcorrenciasPorData(-30);
	   	}
		
	   	if (listaOcorrencias != null){ 
	   	   	while (listaOcorrencias.moveToNext()) {
	   	   		item = new HashMap<String, String>();
	   	   		
	     	    // Columns used: 0 id, 2 text, 3 date, 5 status code, 6 report flag (0 or 1).
	     	    item.put("_id", listaOcorrencias.getString(0)); 
	     	   
	     	    String testeTexto = listaOcorrencias.getString(2);
	     	   
	     	    // Null or empty text shows "[SEM TEXTO]" so the row never appears blank.
	     	    if (testeTexto != null && !testeTexto.equals("")) {
	     	    	item.put("texto", listaOcorrencias.getString(2));
	     	    } else { 
	     	    	item.put("texto", "[SEM TEXTO]"); 
	     	    }
	     	   
			    String testeData = listaOcorrencias.getString(3);
			   
			    // A stored date in yyyy-MM-dd HH:mm:ss form is reparsed and shown as dd/MM/yyyy,
			    // dropping the time. A missing date shows today's date instead.
			    if (testeData != null && !"".equals(testeData)) {
			    	Date data = DataUtil.transformaDate(testeData, "yyyy-MM-dd HH:mm:ss");
			    	item.put("data", DataUtil.formataData(data, "dd/MM/yyyy"));	    		 
			    } else {     		    	
			    	item.put("data", DataUtil.formataData(new Date(), "dd/MM/yyyy"));	    		 
			    }
			    
		   	    item.put("status", listaOcorrencias.getString(5));		    		 
		   	    // The status code is kept raw under "status" for the adapter, and its description,
		   	    // padded with one space on each side, goes under "descricaoStatus".
		   	    item.put("descricaoStatus", " " + Constantes.getDescricaoStatus(listaOcorrencias.getInt(5) ) + " ");	
		   	    // Kept as "0" or "1" text; onCreateContextMenu parses it back to choose the report
		   	    // action.
		   	    item.put("relatorio", listaOcorrencias.getInt(6) + "");	
		   	    
	     	   list.add(item); 
	   	   }   	 

	   	   // Safe to close here because every value has already been copied into the maps the
	   	   // adapter holds.
	   	   listaOcorrencias.close(); 
	   	}  
	   	 
	   	// The key array and the view-id array are paired by position, so a new column must be
	   	// added at the same index in both.
	   	adapter = new OcorrenciasSimpleAdapter(getActivity(), list, R.layout.linha_ocorrencias,
	   			new String[] { "_id", "texto", "data", "status", "descricaoStatus", "relatorio" },
	   			new int[] { R.id.tvId_linhaocorrencia, R.id.tvTexto_linhaocorrencia, R.id.tvData_linhaocorrencia, R.id.tvStatus_linhaocorrencia, R.id.tvSituacao_linhaocorrencia, R.id.tvRelatorio_linhaocorrencia },
	   			this);
	   	lvOcorrencias.setAdapter(adapter);
	}  
  	
  	public void inserirOcorrencia() {

		// Creates the row with a fresh unique identifier and narrows the returned long row id to
		// int, making it the current occurrence.
		Constantes.ID_OCORRENCIA = (int) RepositorioOcorrencia.instance().inserirOcorrencia(retornaIdentificadorUnicoOcorrencia());
		
 		if(Constantes.NORMA_INSERIR_OCORRENCIA != null) {
 			adicionarNormaOcorrencia(Constantes.ID_OCORRENCIA, Constantes.NORMA_INSERIR_OCORRENCIA);
 			// Clearing the queued norm keeps onResume from creating a second occurrence for it.
 			Constantes.NORMA_INSERIR_OCORRENCIA = null;
 		}
 		
 		adicionarFragmentPilha(Ocorrencia.class);	 	
	}
	
	
	

	//****************************************************************************************
	//Menu
	//****************************************************************************************

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items already in the menu so only this fragment's entries are shown.
		menu.clear();
		inflater.inflate(R.menu.menu_listaocorrencias, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}


	//Menu
	  public boolean onOptionsItemSelected(MenuItem item){
   		   
		   // Each filter entry rebuilds the whole adapter through preencherOcorrencias.
		   switch(item.getItemId()){
		   case R.id.todas_menulistaocorrencia:
			   preencherOcorrencias(FILTROS_NENHUM);
			   return true;			   
		   case R.id.marcadasrelatorio_menulistaocorrencia:
			   preencherOcorrencias(FILTROS_MARCADASRELATORIO);
			   return true;	
		   case R.id.pendentes_menulistaocorrencia:
			   preencherOcorrencias(FILTROS_PENDENTES);
			   return true;				   
		   case R.id.emexecucao_menulistaocorrencia:
			   preencherOcorrencias(FILTROS_EMEXECUCAO);
			   return true;				   	   
		   case R.id.emverificacao_menulistaocorrencia:
			   preencherOcorrencias(FILTROS_EMVERIFICACAO);
			   return true;				   	   
		   case R.id.resolvidas_menulistaocorrencia:
			   preencherOcorrencias(FILTROS_RESOLVIDAS);
			   return true;			   
		   case R.id.ultimos7_menulistaocorrencia:
			   preencherOcorrencias(FILTROS_ULTIMOS7DIAS);
			   return true;			   	   
		   case R.id.ultimos30_menulistaocorrencia:
			   preencherOcorrencias(FILTROS_ULTIMOS30DIAS);
			   return true; 	   
		   case R.id.novaocorrencia_menulistaocorrencia:
			   inserirOcorrencia();			   
			   return true;
		   // Without the storage permission it is asked for first; onRequestPermissionsResult then
		   // generates the report.
		   case R.id.gerarrelatorio_menulistaocorrencia:
			   if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
				   menuGerarRelatorio();
			   else
				   requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
			   return true;
		   case android.R.id.home:
	           // Returning true consumes the Up/home press here without navigating.
	           return true;
		   default:
			   return super.onOptionsItemSelected(item);
		   }	 	
	  }


	  //****************************************************************************************
	  //ContextMenu
	  //****************************************************************************************

	  @Override
	  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
	     super.onCreateContextMenu(menu, v, menuInfo); 
	     AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo; 
	     
	     int itemID = info.position;

	     // The context-menu position indexes the adapter's list of maps built in
	     // preencherOcorrencias.
	     HashMap<String, String> item = (HashMap<String, String>) lvOcorrencias.getAdapter().getItem(itemID);
	     
	     // The id is stored when the menu opens, so Edit, Delete and the report toggles in
	     // onContextItemSelected all act on this row.
	     Constantes.ID_OCORRENCIA = Integer.parseInt((String) item.get("_id")) ;
	     int relatorio = 0;
	     
	     // Any flag other than 0 or 1 offers only Edit and Delete.
	     if (item.get("relatorio") != null){
	    	 relatorio = Integer.parseInt((String) item.get("relatorio")) ;
	     }
	     
	     
	     menu.setHeaderTitle("Selecione a Ação");   
	     
	     // Item ids 0 to 3 are the values onContextItemSelected checks.
	     menu.add(0, 0, 0, "Editar"); 
	     menu.add(0, 1, 1, "Excluir");
	     
	     if (relatorio == 0){
		     menu.add(0, 2, 2, "Incluir em Relatório");
	     } else if (relatorio == 1){
		     // Uses the same order slot as "Incluir em Relatório", since only one of the two is
		     // ever added.
		     menu.add(0, 3, 2, "Remover de Relatório");
	     }
	  }

	  public boolean onContextItemSelected(MenuItem item) {

		 if (item.getItemId() == 0){
		     	adicionarFragmentPilha(Ocorrencia.class);

		 } else if (item.getItemId() == 1){
			 showDialogConfirmaExclusao();

		 } else if (item.getItemId() == 2) {

			 // Sets the report flag to 1. Calling onResume directly then repeats the pending-norm
			 // check and the example adjustment, and reloads the list with the current filter.
			 RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(Constantes.ID_OCORRENCIA, RepositorioOcorrencia.COL_RELATORIO, 1);			 
			 onResume();
		 } else if (item.getItemId() == 3) {
			 RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(Constantes.ID_OCORRENCIA, RepositorioOcorrencia.COL_RELATORIO, 0);			 
			 onResume();
		 } else {
			 // Returning false for unknown ids lets other handlers process the item.
			 return false;
	     }
	     return true;
	  }

	 
     // Caixas de Dialogo
  	 // Confirma Exclusão
     void showDialogConfirmaExclusao() {
         // The dialog reads the target id from Constantes.ID_OCORRENCIA, not from arguments, so
         // that field must be set before this is called.
         DialogFragment newFragment = ConfirmaExclusaoAlertDialogFragment.newInstance();
         newFragment.show(getFragmentManager(), "dialog");
     }
     
     /**
      * A public static nested class so the framework can re-create it with the no-arg constructor.
      * It depends on no outer instance.
      */
     public static class ConfirmaExclusaoAlertDialogFragment extends DialogFragment {
     	
         public static ConfirmaExclusaoAlertDialogFragment newInstance() {
        	 ConfirmaExclusaoAlertDialogFragment frag = new ConfirmaExclusaoAlertDialogFragment();
             return frag;
         }

         @Override
         public Dialog onCreateDialog(Bundle savedInstanceState) {
         	         	
             return new AlertDialog.Builder(getActivity())
             .setTitle("Confirma a Exclusão da Não Conformidade?")

             .setPositiveButton("Excluir",
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 
                    	 // An id of 0 means no occurrence is selected, so nothing is deleted.
                    	 if (Constantes.ID_OCORRENCIA != 0){
                    		 
                    		 // Exclui a Imagem
                      		 RepositorioOcorrenciaImagem.instance().excluirTodasImagens(Constantes.ID_OCORRENCIA);
                      		 
                      		 // Exclui a Norma
                      		 RepositorioOcorrenciaNorma.instance().excluirTodasNormas(Constantes.ID_OCORRENCIA);
                      		 
                      		 // Exclui a Ocorrencia
                      		 RepositorioOcorrencia.instance().excluirOcorrencia(Constantes.ID_OCORRENCIA);
                      		 
                      		 dismiss();

                      		 Toast.makeText(getActivity(), "Não Conformidade excluída.", Toast.LENGTH_SHORT).show();

                             // Recreating the activity rebuilds this list, so the deleted row
                             // disappears.
                             getActivity().recreate();
                         }

                     }
                 }
             )

             .setNegativeButton("Cancelar",
                     new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                             dismiss();
                         }
                     }
             )
             
             .create();
         

         }
     }
 	 // Fim Confirma Exclusão
	  
	 
 	 // Relatório sem Não Conformidades
      void showDialogRelatorioSemNC() {
          DialogFragment newFragment = RelatorioSemNCAlertDialogFragment.newInstance();
          newFragment.show(getFragmentManager(), "dialog");
      }
      
      /**
       * Warns that the report is empty. A long press on a row opens the context menu that holds
       * "Incluir em Relatório".
       */
      public static class RelatorioSemNCAlertDialogFragment extends DialogFragment {
      	
          public static RelatorioSemNCAlertDialogFragment newInstance() {
        	  RelatorioSemNCAlertDialogFragment frag = new RelatorioSemNCAlertDialogFragment();
              return frag;
          }

          @Override
          public Dialog onCreateDialog(Bundle savedInstanceState) {
          	         	
              return new AlertDialog.Builder(getActivity())
              .setTitle("Aviso")
              .setMessage("Para incluir Não Conformidades no relatório, toque e segure em uma linha.")

              .setPositiveButton("OK",
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                 		  dismiss();
                      }
                  }
              )
              .create();
          }
      }
  	 // Fim Relatório sem Não Conformidades
  	 
      
      
      // Versao Gratuita
      public static class VersaoGratuitaDialogFragment extends DialogFragment {
      	
          public static VersaoGratuitaDialogFragment newInstance() {
        	  VersaoGratuitaDialogFragment frag = new VersaoGratuitaDialogFragment();
              return frag;
          }

          @Override
          public Dialog onCreateDialog(Bundle savedInstanceState) {
          	         	
              return new AlertDialog.Builder(getActivity())
              .setTitle("Versão Gratuita")
              .setMessage("Na versão gratuita só é possível incluir uma Não Conformidade. Para incluir outras, assine o nosso Plano PREMIUM e aproveite todos os recursos.")

              .setPositiveButton("Comprar",
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                 		  dismiss();
                      }
                  }
              )
              .setNegativeButton("Agora não",
                      new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                              dismiss();
                          }
                      }
              )
              .create();
          }
      }
  	 // Versao Gratuita
      
         void showDialogVersaoGratuita() {
             DialogFragment newFragment = VersaoGratuitaDialogFragment.newInstance();
             newFragment.show(getFragmentManager(), "dialog");
         }

     public void menuGerarRelatorio() {
   		
		try {

			// The progress dialog is shown on the calling UI thread. All database and file work
			// runs on the thread below.
			mprogressDialog = android.app.ProgressDialog.show(getContext(), "Aguarde", "Processando...");

			Thread th = new Thread() {

				public void run() {

					// Paired with fecharBD at the end of run, so the database stays open for the
					// whole report.
					RepositorioMOBNR.checarBD(getActivity(), "NR_CalculoMulta.db3");

					// One Date feeds the timestamp in the file name. With second precision, two
					// reports made in the same second get the same name.
					Date data = new Date();

					// The path ends with "/" so that nomeArquivo can be appended directly. It is the
					// folder ListaRelatorios lists. mkdir creates only the last folder level.
					String caminho = Constantes.DIRETORIO_RELATORIOS;

		            File pasta = new File(caminho);
		        	// mkdir returns false without throwing if it cannot create the folder; that
		        	// return value is not checked.
		        	if (!pasta .exists()){
		        		pasta.mkdir();
		        	}

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The logo is compressed to PNG into an in-memory stream that gerarRelatorio
					// receives. PNG is lossless, so the quality value 100 has no effect.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					
					String nomeArquivo = "MobNR_Relatorio_RNC_" + DataUtil.formataData(data, "yyyyMMdd_HHmmss") + ".pdf";

					// pdf
					GeradorRelatorio relatorio = new GeradorRelatorio(caminho + nomeArquivo);
					
		   		 	// Only rows whose report flag is 1 are included.
		   		 	ocorrenciasRelatorio = RepositorioOcorrencia.instance().listarOcorrenciasRelatorio(1);
		
		   		 	// A null or empty cursor leads to the warning dialog instead of a PDF.
		   		 	if (ocorrenciasRelatorio != null && ocorrenciasRelatorio.getCount() != 0) {
						relatorio.gerarRelatorio(ocorrenciasRelatorio, stream);

						mprogressDialog.dismiss();

						Intent showPdf = new Intent();
						showPdf.setAction(Intent.ACTION_VIEW);

						MimeTypeMap mt = MimeTypeMap.getSingleton();
						String mime = mt.getMimeTypeFromExtension("pdf");

						Uri attachmentUri = Uri.fromFile(new File(caminho + nomeArquivo));
						showPdf.setDataAndType(attachmentUri, mime);
						// ActivityNotFoundException is thrown when no installed app handles PDFs.
						// The toast is posted to the UI thread because this code runs on the
						// worker thread.
						try {
							getContext().startActivity(showPdf);
						} catch (ActivityNotFoundException e) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getContext(), "Nenhum aplicativo para abrir o PDF.", Toast.LENGTH_LONG).show();
								}
							});
						}

		   		 	} else {
						mprogressDialog.dismiss();
		   		 		showDialogRelatorioSemNC();
		   		 		if (ocorrenciasRelatorio != null)
		   		 			ocorrenciasRelatorio.close();
		   		 	}

					// Fechando a conexao com a Database, in the thread that reads it: closed after
					// th.start() it could vanish while the report still looks up the fines.
					RepositorioMOBNR.fecharBD("NR_CalculoMulta.db3");
				 	
				}
			};

			th.start();


		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();

		}
	    			
	}	 	
	 
	 @Override
	 public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	     super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	     
	     switch (requestCode) {
	         case REQUEST_WRITE_STORAGE: {
	             // An empty grantResults array, which means the request was interrupted, is
	             // handled like a denial and shows the toast.
	             if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	     menuGerarRelatorio();
	             }else {
	                 Toast.makeText(getActivity(), "O MobNR não tem permissão de escrita no seu celular. Como essa permissão é necessária para salvar os relatórios gerados, por favor considere dar esta permissão", Toast.LENGTH_LONG).show();
	             }
	             return;
	         }
	     }
	 }
}
