/*
 * Shows the norms listed as out of date in the shared Constantes.listNormasDesatualizadas and
 * downloads them through a bound SincronizarNormasService. When that list is empty or null, the
 * menu starts VerificarNormasService first. Its SUCESSO callback then either reports that the
 * norms are current or rebuilds the rows and starts the download. Download progress comes back
 * through avisarActivity, which marks rows, switches the header icon and text, and unbinds on
 * completion or error. This fragment is registered with VerificarNormasService during a check and
 * cleared from it in onDestroy.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mob10.mobnr.adapter.SincronizacaoNormasSimpleAdapter;
import mob10.mobnr.service.SincronizarNormasService;
import mob10.mobnr.service.VerificarNormasService;
import mob10.mobnr.sincronizacao.SincNorma;
import mob10.mobnr.util.Constantes;

@SuppressLint("NewApi")
public class SincronizacaoNormas extends MobNRFragment {
	
	/**
	 * Header states; alterarImagemStatusRecebimento shows one icon for each.
	 */
	public enum StatusRecebimento {RECEBER, RECEBENDO, SUCESSO, ERRO}
	
	/**
	 * Id used by onCreateDialog for the stop prompt.
	 */
	private final static int
		DIALOG_PARAR_SINCRONIZAR 			= 1;
	
	private View rootView;
	
	private TextView tvTextoDescricao;
	private ImageView ivOpcaoSincronizar, ivOpcaoSincronizando, ivOpcaoSucesso, ivOpcaoErro;
	
	private ListView lvSincronizacao;
	
	private SincronizacaoNormasSimpleAdapter adapter;
	
	private ObjectAnimator animation;
	
	/**
	 * Null until connected, and kept after unbinding.
	 */
	private SincronizarNormasService mService;
    private boolean mBound = false;
    
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SincronizarNormasService.SincronizarNormasBinder binder = (SincronizarNormasService.SincronizarNormasBinder) service;
            mService = binder.getService();
            // No list is passed. The service gets only this fragment as the target of its
            // callbacks.
            mService.carregarParametros(SincronizacaoNormas.this);
            mService.sincronizarNormas();
            mBound = true;
            
            // Rows are marked as receiving and the spinner starts after the download starts.
            adapter.alterarStatusSincronizando();
            alterarImagemStatusRecebimento(StatusRecebimento.RECEBENDO);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called only when the connection is lost, not after unbindService.
            mBound = false;
        }
    };
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = inflater.inflate(R.layout.sincronizacao_normas, container, false);
		
		setHasOptionsMenu(true);
		
		tvTextoDescricao = (TextView) rootView.findViewById(R.id.tvTextoDescricao_sincronizacaonormas);
		
		ivOpcaoSincronizando = (ImageView) rootView.findViewById(R.id.ivOpcaoSincronizando_sincronizacaonormas);
		ivOpcaoSincronizar	 = (ImageView) rootView.findViewById(R.id.ivOpcaoSincronizar_sincronizacaonormas);
		ivOpcaoSucesso 		 = (ImageView) rootView.findViewById(R.id.ivOpcaoSucesso_sincronizacaonormas);
		ivOpcaoErro	 		 = (ImageView) rootView.findViewById(R.id.ivOpcaoErro_sincronizacaonormas);
		
		lvSincronizacao	= (ListView) rootView.findViewById(R.id.lvSincronizacao_sincronizacaonormas);
		lvSincronizacao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> pai, View view, int posicao, long id) {
			}
		});
		
		// The rows come from the shared static list as it is at this moment.
		preencherNormasDesatualizadas();
		
		alterarImagemStatusRecebimento(StatusRecebimento.RECEBER);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clears the fragment registered with the check service, so a late check result has no
		// destroyed fragment to reach.
		VerificarNormasService.setActivity(null);
		
		if (animation != null)
			animation.cancel();
		
		if (mBound) {
			getActivity().unbindService(mConnection);
			mBound = false;
		}
	}
	
	/**
	 * Each SincNorma becomes one row keyed by its numero. A sigla S and a nome N give "S - N". A
	 * norm at version 2 with no update details reads "Versão atual: 2 - Sem atualizações". A null
	 * list gives an empty adapter. A repeated numero keeps one status entry but is listed twice.
	 */
	private void preencherNormasDesatualizadas() {
		List<Map<String, String>> listaMapas = new ArrayList<Map<String, String>>();
		HashMap<String, SincronizacaoNormasSimpleAdapter.StatusReceberNorma> hashMapStatusNormas = new HashMap<String, SincronizacaoNormasSimpleAdapter.StatusReceberNorma>();
		List<String> listaSincronizacao = new ArrayList<String>();
		
		if (Constantes.listNormasDesatualizadas != null) {
			for (SincNorma sincNorma : Constantes.listNormasDesatualizadas) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				
				hashMap.put("_id", sincNorma.getId() + "");
				hashMap.put("numero", sincNorma.getNumero());
				hashMap.put("texto", sincNorma.getSigla() + " - " + sincNorma.getNome());
				hashMap.put("url", sincNorma.getUrlVersaoNova());
				
				// The label goes only into the row, so the shared SincNorma keeps its value when the
				// list is built again. A null value becomes "Sem atualizações".
				String detalhesUltimaAtualizacao;
				if (sincNorma.getDetalhesUltimaAtualizacao() == null) {
					detalhesUltimaAtualizacao = "Sem atualizações";
				} else {
					detalhesUltimaAtualizacao = "Atualizado em " + sincNorma.getDetalhesUltimaAtualizacao();
				}
				
				hashMap.put("detalhesVersaoAtual", "Versão atual: " + sincNorma.getVersao() + " - " + detalhesUltimaAtualizacao);
				hashMap.put("detalhesVersaoNova", "Versão nova: " + sincNorma.getVersaoNova() + " - " + sincNorma.getDetalhesVersaoNova());
				
				listaMapas.add(hashMap);
				hashMapStatusNormas.put(sincNorma.getNumero(), SincronizacaoNormasSimpleAdapter.StatusReceberNorma.RECEBER);
				listaSincronizacao.add(sincNorma.getNumero());
			}
		}
		
		// The keys and view ids pair by position, "_id" with tvId through "detalhesVersaoNova"
		// with tvDetalhesVersaoNova.
		adapter = new SincronizacaoNormasSimpleAdapter(getActivity(), listaMapas, hashMapStatusNormas, listaSincronizacao, R.layout.linha_sincronizacaonormas, new String[] {"_id", "numero", "texto", "url", "detalhesVersaoAtual", "detalhesVersaoNova"}, new int[] {R.id.tvId_linhasincronizacaonormas, R.id.tvNumero_linhasincronizacaonormas,  R.id.tvTexto_linhasincronizacaonormas, R.id.tvUrl_linhasincronizacaonormas, R.id.tvDetalhesVersaoAtual_linhasincronizacaonormas, R.id.tvDetalhesVersaoNova_linhasincronizacaonormas});
		
		lvSincronizacao.setAdapter(adapter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_sincronizacaonormas, menu);
	}
	
	@SuppressLint("UseValueOf")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				return true;
			}
			case R.id.enviar_menusincronizacaonormas: {
				// With nothing known to update, the norms are checked first. With a non-empty list
				// the download starts at once.
				if (Constantes.listNormasDesatualizadas == null || Constantes.listNormasDesatualizadas.size() <= 0) {
					// The fragment is registered before startService so the check's result has
					// somewhere to go.
					VerificarNormasService.setActivity(this);
					getActivity().startService(new Intent(getActivity().getApplicationContext(), VerificarNormasService.class));
					tvTextoDescricao.setText("Checando versão das normas...");
					alterarImagemStatusRecebimento(StatusRecebimento.RECEBENDO);
				} else {
					sincronizar();
				}
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
    }
	
	private void sincronizar() {
		// fecharBancoNR runs synchronously before the bind, so it finishes before the service
		// starts downloading.
		fecharBancoNR();
		
		Intent intent = new Intent(getActivity(), SincronizarNormasService.class);
		// True means the bind was accepted; the connection arrives later.
		mBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override  
	@SuppressWarnings("unchecked")
	public void avisarActivity(long codigo, Object... infos) {
		// Check-service codes are tested before download-service codes, so a code value shared by
		// both services takes the check branches.
		if (codigo == VerificarNormasService.SUCESSO) {
			/*
			 * Terminou de verificar normas desatualizadas.
			 */
			if (Constantes.listNormasDesatualizadas == null || Constantes.listNormasDesatualizadas.size() <= 0) {
				alterarImagemStatusRecebimento(StatusRecebimento.SUCESSO);
				tvTextoDescricao.setText("Normas atualizadas!");
			} else {
				// The adapter is rebuilt from the new list before binding, because
				// onServiceConnected marks rows through it.
				preencherNormasDesatualizadas();
				sincronizar();
			}
		} else if (codigo == VerificarNormasService.ERRO) {
			/*
			 * Erro ao verificar normas desatualizadas.
			 */
			alterarImagemStatusRecebimento(StatusRecebimento.ERRO);
			tvTextoDescricao.setText("Erro ao checar normas");
		} else if (codigo == SincronizarNormasService.SUCESSO_NORMA) {
			String numero = (String) infos[0];
			// The returned count of pending rows goes 2, 1, 0 for three norms, and only 0 unbinds
			// and shows infos[1].
			int qtdeRestante = adapter.alterarStatusSucesso(numero);
			
			if (qtdeRestante == 0) {
				if (mBound) {
					getActivity().unbindService(mConnection);
					mBound = false;
				}
				
				alterarImagemStatusRecebimento(StatusRecebimento.SUCESSO);
				tvTextoDescricao.setText((String) infos[1]);
			}
		} else if (codigo == SincronizarNormasService.ERRO) {
			alterarImagemStatusRecebimento(StatusRecebimento.ERRO);
			
			String msgError = (String) infos[0];
			tvTextoDescricao.setText(tratarMensagemErro(msgError));
			
			adapter.alterarStatusErro();
			
			if (mBound) {
				getActivity().unbindService(mConnection);
				mBound = false;
			}
		} else if (codigo == SincronizarNormasService.TEXTO_DESCRICAO) {
			String msgErrorParcial = (String) infos[0];
			tvTextoDescricao.setText(msgErrorParcial);
		}
	}
	
	private void cancelarServicoSincronizacao() {
		if (mBound && mService != null && mService.isAtivo()) {
			mService.cancelarServico();
		}
	}
	
	@SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        	case DIALOG_PARAR_SINCRONIZAR: {
        		return mostrarOpcaoCancelar();
        	}
            default: {
            	return null;
            }
        }
    }
	
	private AlertDialog mostrarOpcaoCancelar() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Sincronizando normas");
		// "Sim" asks a bound, active service to stop; "Não" only dismisses. Back cannot close the
		// dialog.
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
	
	/**
	 * Same ordered matching as the data screen, with download wording. The first match wins, null
	 * gives cod.1, and a message that matches nothing is returned unchanged.
	 */
	private String tratarMensagemErro(String msgErro) {
		if (msgErro == null) {
			msgErro = "Erro no download (cod.1)";
		} else if (msgErro.contains("http://")) {
			msgErro = "Erro no download (cod.2)";
		} else if (msgErro.contains("HTTP")) {
			msgErro = "Erro no download (cod.3)";
		} else if (msgErro.contains("Connection") || msgErro.contains("connection")) {
			msgErro = "Erro no download (cod.4)";
		} else if (msgErro.contains("Refused") || msgErro.contains("refused")) {
			msgErro = "Erro no download (cod.5)";
		} else if (msgErro.contains("Invalid") || msgErro.contains("invalid")) {
			msgErro = "Erro no download (cod.6)";
		}
		
		return msgErro;
	}
	
	/**
	 * Rotation is cancelled and all icons hidden before one is shown.
	 */
	private void alterarImagemStatusRecebimento(StatusRecebimento status) {
		if (animation != null)
			animation.cancel();
		ivOpcaoSincronizar.setVisibility(View.INVISIBLE);
		ivOpcaoSincronizando.setVisibility(View.INVISIBLE);
		ivOpcaoSucesso.setVisibility(View.INVISIBLE);
		ivOpcaoErro.setVisibility(View.INVISIBLE);
		
		switch (status) {
			case RECEBER: {
				ivOpcaoSincronizar.setVisibility(View.VISIBLE);
				break;
			}
			case RECEBENDO: {
				ivOpcaoSincronizando.setVisibility(View.VISIBLE);
				// Full turn every 1000 ms at constant speed, repeated until the status changes.
				animation = ObjectAnimator.ofFloat(ivOpcaoSincronizando, "rotation", 0f, 360f);  
		        animation.setInterpolator(null);  
		        animation.setDuration(1000);
		        animation.setRepeatCount(ValueAnimator.INFINITE);
		        animation.start();
				break;
			}
			case SUCESSO: {
				// Success clears the shared flag, whether the check found nothing or every
				// download finished.
				Constantes.avisarNormasDesatualizadas = false;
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
