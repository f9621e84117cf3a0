/*
 * Shows the occurrences waiting to be sent and sends them through a bound SincronizarDadosService.
 * preencherOcorrencias reads each occurrence with its photo count and norm names into a
 * SincronizacaoSimpleAdapter, which keeps a status per iu and the list of iu to send. The send
 * menu item binds the service; once it connects, it gets this fragment and the adapter's list,
 * then starts. Its progress comes back through avisarActivity, which updates row statuses, the
 * header icon and text, and unbinds when every row succeeds or an error arrives. mBound, mService
 * and adapter are shared by these steps, and the adapter must exist before a send starts.
 */
package mob10.mobnr;

import android.annotation.SuppressLint;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mob10.mobnr.adapter.SincronizacaoSimpleAdapter;
import mob10.mobnr.bd.RepositorioOcorrencia;
import mob10.mobnr.bd.RepositorioOcorrenciaImagem;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.service.SincronizarDadosService;

@SuppressLint("NewApi")
public class Sincronizacao extends MobNRFragment {
	
	/**
	 * Dialog ids looked up by onCreateDialog.
	 */
	private final static int
		DIALOG_OPCAO_SINCRONIZAR = 1,
		DIALOG_PARAR_SINCRONIZAR = 2;
	
	/**
	 * Header states; alterarImagemStatusEnvio shows exactly one of the four icons for each.
	 */
	public enum StatusEnvio {ENVIAR, ENVIANDO, SUCESSO, ERRO}
	
	private View rootView;
	
	private TextView tvTextoDescricao;
	private ImageView ivOpcaoSincronizar, ivOpcaoSincronizando, ivOpcaoSucesso, ivOpcaoErro;
	
	private ListView lvSincronizacao;
	
	/**
	 * Built by preencherOcorrencias and read by the connection callback, so a send before
	 * onCreateView would find it null.
	 */
	private SincronizacaoSimpleAdapter adapter;
	
	/**
	 * Kept so a running rotation can be stopped on a status change or in onDestroy.
	 */
	private ObjectAnimator animation;
	
	/**
	 * Null until the first connection. It stays set after unbinding, so
	 * cancelarServicoSincronizacao also checks mBound.
	 */
	private SincronizarDadosService mService;
    private boolean mBound = false;
    
    /**
     * Android calls this on the main thread once bindService succeeds.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SincronizarDadosService.SincronizarDadosBinder binder = (SincronizarDadosService.SincronizarDadosBinder) service;
            mService = binder.getService();
            // Both parameters must be loaded before sincronizarDados: the fragment is where
            // avisarActivity callbacks go, and the adapter's iu list says what to send.
            mService.carregarParametros(Sincronizacao.this, adapter.getListaSincronizacao());
            mService.sincronizarDados();
            // mBound is set here and when the binding is asked for. Every unbindService call checks
            // it first, because unbinding a connection that is not bound throws
            // IllegalArgumentException.
            mBound = true;
            
            // All rows switch to sending, and the header icon starts spinning.
            adapter.alterarStatusSincronizando();
			alterarImagemStatusEnvio(StatusEnvio.ENVIANDO);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the connection is lost, for example if the service's
            // process dies, not after unbindService.
            mBound = false;
        }
    };
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sincronizacao, container, false);
		
		setHasOptionsMenu(true);
		
		// Every view is looked up before preencherOcorrencias, which attaches the adapter to
		// lvSincronizacao.
		tvTextoDescricao = (TextView) rootView.findViewById(R.id.tvTextoDescricao_sincronizacao);
		
		ivOpcaoSincronizando = (ImageView) rootView.findViewById(R.id.ivOpcaoSincronizando_sincronizacao);
		ivOpcaoSincronizar	 = (ImageView) rootView.findViewById(R.id.ivOpcaoSincronizar_sincronizacao);
		ivOpcaoSucesso 		 = (ImageView) rootView.findViewById(R.id.ivOpcaoSucesso_sincronizacao);
		ivOpcaoErro	 		 = (ImageView) rootView.findViewById(R.id.ivOpcaoErro_sincronizacao);
		
		lvSincronizacao	= (ListView) rootView.findViewById(R.id.lvSincronizacao_sincronizacao);
		lvSincronizacao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> pai, View view, int posicao, long id) {
			}
		});
		
		preencherOcorrencias();
		
		// The first state shows the idle send icon until a run starts.
		alterarImagemStatusEnvio(StatusEnvio.ENVIAR);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (animation != null)
			animation.cancel();
		
		// This unbinds only if a run is still bound or waiting for its connection. The success
		// and error paths in avisarActivity have already unbound and cleared the flag.
		if (mBound) {
			getActivity().unbindService(mConnection);
			mBound = false;
		}
	}
	
	/**
	 * Cursor columns are read by position: 0 id, 1 iu, 2 text, 3 date. A null or empty text shows
	 * "[SEM TEXTO]". Norm names are joined with newlines, so names A and B give "A\nB", and no
	 * norms give "". The iu is the key of the status map and is appended to the send list. A
	 * duplicate iu replaces its map entry but appears twice in the list. A null cursor leaves an
	 * empty adapter.
	 */
	private void preencherOcorrencias() {
		List<Map<String, String>> listaMapas = new ArrayList<Map<String, String>>();
		HashMap<String, SincronizacaoSimpleAdapter.StatusEnvioOcorrencia> hashMapStatusOcorrencias = new HashMap<String, SincronizacaoSimpleAdapter.StatusEnvioOcorrencia>();
		List<String> listaSincronizacao = new ArrayList<String>();
		
		Cursor cursorOcorrencia = RepositorioOcorrencia.instance().listarOcorrenciasSincronizacao();
		if (cursorOcorrencia != null) {
			while (cursorOcorrencia.moveToNext()) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				
				// Integer.parseInt throws NumberFormatException if column 0 is not numeric text.
				Integer idOcorrencia = Integer.parseInt(cursorOcorrencia.getString(0));
				hashMap.put("_id", "" + idOcorrencia);
				
				String iu = cursorOcorrencia.getString(1);
				hashMap.put("iu", iu);
				
				String texto = cursorOcorrencia.getString(2);
				if (texto != null && !texto.equals("")) {
					hashMap.put("texto", texto);
				} else {
					hashMap.put("texto", "[SEM TEXTO]");
				}
				
				String data = cursorOcorrencia.getString(3);
				hashMap.put("data", data);
				
				int qtdeFotos = RepositorioOcorrenciaImagem.instance().quantidadeFotosOcorrencia(idOcorrencia);
				hashMap.put("qtdFotos", "" + qtdeFotos);
				
				// A separate cursor per occurrence is opened and closed inside the loop.
				Cursor cursorOcorrenciaNorma = RepositorioOcorrenciaNorma.instance().retornarNormas(idOcorrencia);
				String nomeNorma = "";
				if (cursorOcorrenciaNorma != null) {
					while (cursorOcorrenciaNorma.moveToNext()) {
						if (!nomeNorma.equals("")) {
							nomeNorma += "\n";
						}
						
						nomeNorma += cursorOcorrenciaNorma.getString(1);
					}
					cursorOcorrenciaNorma.close();
				}
				hashMap.put("itemNorma", nomeNorma);
				
				listaMapas.add(hashMap);
				hashMapStatusOcorrencias.put(iu, SincronizacaoSimpleAdapter.StatusEnvioOcorrencia.ENVIAR);
				listaSincronizacao.add(iu);
			}
			cursorOcorrencia.close();
		}
		
		// The key and view id arrays pair by position: "_id" fills tvId, "iu" fills tvIu, and so
		// on to "qtdFotos" and tvQtdAnexo.
		adapter = new SincronizacaoSimpleAdapter(getActivity(), listaMapas, hashMapStatusOcorrencias, listaSincronizacao, R.layout.linha_sincronizacao, new String[] {"_id", "iu", "texto", "itemNorma", "data", "qtdFotos"}, new int[] {R.id.tvId_linhasincronizacao, R.id.tvIu_linhasincronizacao, R.id.tvTexto_linhasincronizacao, R.id.tvItemNorma_linhasincronizacao, R.id.tvData_linhasincronizacao, R.id.tvQtdAnexo_linhasincronizacao});
		
		lvSincronizacao.setAdapter(adapter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_sincronizacao, menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home is consumed with no action.
			case android.R.id.home: {
				return true;
			}
			case R.id.enviar_menusincronizacao: {
				sincronizar();
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
    }
	
	private void sincronizar() {
		Intent intent = new Intent(getActivity(), SincronizarDadosService.class);
		// bindService returns true when the request is accepted, before the connection exists.
		// Setting mBound now lets onDestroy unbind a run that has not connected yet.
		mBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override  
	@SuppressWarnings("unchecked")
	public void avisarActivity(long codigo, Object... infos) {
		if (codigo == SincronizarDadosService.SUCESSO_DADOS) {
			// This step finishes the run only when the adapter's list is empty. Otherwise it waits
			// for the per-occurrence callbacks.
			if (adapter.getListaSincronizacao().size() == 0) {
				if (mBound) {
					getActivity().unbindService(mConnection);
					mBound = false;
				}
				
				alterarImagemStatusEnvio(StatusEnvio.SUCESSO);
				tvTextoDescricao.setText((String) infos[0]);
			}
		} else if (codigo == SincronizarDadosService.SUCESSO_OCORRENCIA) {
			String iu = (String) infos[0];
			// The adapter returns how many rows are still pending. With three occurrences the
			// returns are 2, 1, 0, and only the 0 ends the run.
			int qtdeRestante = adapter.alterarStatusSucesso(iu);
			
			if (qtdeRestante == 0) {
				if (mBound) {
					getActivity().unbindService(mConnection);
					mBound = false;
				}
				
				alterarImagemStatusEnvio(StatusEnvio.SUCESSO);
				tvTextoDescricao.setText((String) infos[1]);
			}
		} else if (codigo == SincronizarDadosService.ERRO) {
			alterarImagemStatusEnvio(StatusEnvio.ERRO);
			
			String msgError = (String) infos[0];
			tvTextoDescricao.setText(tratarMensagemErro(msgError));
			
			adapter.alterarStatusErro();
			
			if (mBound) {
				getActivity().unbindService(mConnection);
				mBound = false;
			}
		} else if (codigo == SincronizarDadosService.TEXTO_DESCRICAO) {
			String msgErrorParcial = (String) infos[0];
			tvTextoDescricao.setText(msgErrorParcial);
		}
	}
	
	/**
	 * Checks run in order and the first match wins. A message with both "HTTP" and "Connection"
	 * gives cod.3. The URL check is case-sensitive and comes before "HTTP". Null gives cod.1. A
	 * message that matches nothing is returned unchanged.
	 */
	private String tratarMensagemErro(String msgErro) {
		if (msgErro == null) {
			msgErro = "Erro ao sincronizar (cod.1)";
		} else if (msgErro.contains("http://")) {
			msgErro = "Erro ao sincronizar (cod.2)";
		} else if (msgErro.contains("HTTP")) {
			msgErro = "Erro ao sincronizar (cod.3)";
		} else if (msgErro.contains("Connection") || msgErro.contains("connection")) {
			msgErro = "Erro ao sincronizar (cod.4)";
		} else if (msgErro.contains("Refused") || msgErro.contains("refused")) {
			msgErro = "Erro ao sincronizar (cod.5)";
		} else if (msgErro.contains("Invalid") || msgErro.contains("invalid")) {
			msgErro = "Erro ao sincronizar (cod.6)";
		}
		
		return msgErro;
	}
	
	private void cancelarServicoSincronizacao() {
		// The service must be bound, connected and report itself active. Otherwise nothing
		// happens.
		if (mBound && mService != null && mService.isAtivo()) {
			mService.cancelarServico();
		}
	}
	
    /**
     * Unknown ids return null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        	case DIALOG_PARAR_SINCRONIZAR:
                return mostrarOpcaoCancelar();
            case DIALOG_OPCAO_SINCRONIZAR:
            	return apresentaDialogOpcaoSincronizar(new Dialog(getActivity()));
            default:
                return null;
        }
    }
	
	private AlertDialog mostrarOpcaoCancelar() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Sincronizando dados");
		// Back cannot close it. "Sim" asks the service to stop, and "Não" only dismisses.
		builder.setMessage("A sincronização ainda está em andamento. Deseja parar?").setCancelable(false).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				cancelarServicoSincronizacao();
			}
		})
		.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		});
		
    	return builder.create();
	}
	
	@SuppressLint("NewApi") 
	@SuppressWarnings("deprecation")
	private Dialog apresentaDialogOpcaoSincronizar(final Dialog dialog) {
		dialog.setContentView(R.layout.dialog_sincronizacao);
		dialog.setCancelable(true);
		dialog.setTitle("Enviar este item na sincronização?");
		
		ListView lvOpcoes = (ListView) dialog.findViewById(R.id.lvOpcoes_dialogsincronizacao);
		lvOpcoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.tvDescricao_linhadialogsincronizacao);
				if (tv.getText().toString().equals("Enviar")) {
					//enviar
				} else {
					//não enviar
				}
				dialog.dismiss();
			}
		});
		
		ArrayList<HashMap<String, String>> listaOpcoes = new ArrayList<HashMap<String, String>>();
		
		HashMap<String, String> hashEnviar = new HashMap<String, String>();
		hashEnviar.put("descricao", "Enviar");
		listaOpcoes.add(hashEnviar);
		
		HashMap<String, String> hashNaoEnviar = new HashMap<String, String>();
		hashNaoEnviar.put("descricao", "Não enviar)");
		listaOpcoes.add(hashNaoEnviar);
		
		// This local adapter shadows the field, so the occurrence list keeps its own.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), listaOpcoes, R.layout.linha_dialog_sincronizacao, new String[] {"descricao"}, new int[] {R.id.tvDescricao_linhadialogsincronizacao});
		
		lvOpcoes.setAdapter(adapter);
		
		return dialog;
	}
	
	/**
	 * Any rotation is cancelled and all icons are hidden first, so exactly one icon is visible
	 * after each call.
	 */
	private void alterarImagemStatusEnvio(StatusEnvio status) {
		if (animation != null)
			animation.cancel();
		ivOpcaoSincronizar.setVisibility(View.INVISIBLE);
		ivOpcaoSincronizando.setVisibility(View.INVISIBLE);
		ivOpcaoSucesso.setVisibility(View.INVISIBLE);
		ivOpcaoErro.setVisibility(View.INVISIBLE);
		
		switch (status) {
			case ENVIAR: {
				ivOpcaoSincronizar.setVisibility(View.VISIBLE);
				break;
			}
			case ENVIANDO: {
				ivOpcaoSincronizando.setVisibility(View.VISIBLE);
				
				// Full turn every 1000 ms, repeated until the status changes. A null interpolator
				// means the rotation runs at constant speed.
				animation = ObjectAnimator.ofFloat(ivOpcaoSincronizando, "rotation", 0f, 360f);  
		        animation.setInterpolator(null);  
		        animation.setDuration(1000);
		        animation.setRepeatCount(ValueAnimator.INFINITE);
		        animation.start();
				
				break;
			}
			case SUCESSO: {
				ivOpcaoSucesso.setVisibility(View.VISIBLE);
				break;
			}
			case ERRO: {
				ivOpcaoErro.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
}
