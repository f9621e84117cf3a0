/*
 * Runs a two-phase upload as a state machine, driven by a Timer that calls verificarProgresso
 * every 500 ms. The first phase copies mobnr.db3, adjusts, shrinks and zips the copy, sends it and
 * applies the server's reply. If the caller passed occurrence ids, the second phase repeats the
 * copy, prune, zip and send steps for each id in list order, reusing the sync id from the first
 * reply. A bound client must call carregarParametros before sincronizarDados, and results reach it
 * through the fragment on the Handler's thread.
 */
package mob10.mobnr.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mob10.mobnr.MobNRFragment;
import mob10.mobnr.bd.Repositorio;
import mob10.mobnr.bd.RepositorioMOBNR;
import mob10.mobnr.bd.RepositorioSincronizacao;
import mob10.mobnr.bd.RepositorioUsuario;
import mob10.mobnr.net.EnviarRequest;
import mob10.mobnr.sincronizacao.SincRequest;
import mob10.mobnr.sincronizacao.SincResponse;
import mob10.mobnr.util.ArquivoUtil;

public class SincronizarDadosService extends Service {

	/**
	 * Codes passed to avisarActivity; ERRO also selects the Toast prefix when no activity is
	 * attached.
	 */
	public static final int ERRO = 0;
	public static final int SUCESSO_DADOS = 1;
	public static final int SUCESSO_OCORRENCIA = 2;
	public static final int TEXTO_DESCRICAO = 3;
	/**
	 * Tick period in milliseconds. tempo advances by this amount after each completed step, so it
	 * counts steps rather than wall time.
	 */
	private static final int INTERVALO_VERIFICACAO = 500;
	/**
	 * Compared with tempo in the waiting states. The wait gives up once tempo reaches 20500, which
	 * takes 41 counted steps of 500 since the last reset.
	 */
	private static final int TIMEOUT = 20*1000;
	/**
	 * Created with the service, so posted Runnables run on the Looper of the thread that built the
	 * service.
	 */
	private Handler mHandler = new Handler();
	private final IBinder mBinder = new SincronizarDadosBinder();
	private EnviarRequest er;
	private Timer timer;
	private EstadoSincronizacao estado;
	/**
	 * Set while a tick's step runs, so an overlapping tick skips instead of running a second step.
	 */
	private boolean verificando;
	/**
	 * Written by cancelarServico on the caller's thread and read on the timer thread; volatile
	 * makes that write visible there.
	 */
	private volatile boolean cancelado;
	private int tempo;
	private MobNRFragment fragment;
	/**
	 * Sync id returned by the data reply and sent with every occurrence request.
	 */
	private int idSinc;
	/**
	 * Pending occurrence ids. The head is the one being prepared, sent or confirmed, and it is
	 * removed only after a successful reply.
	 */
	private List<String> listIuOcorrencia;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public class SincronizarDadosBinder extends Binder {
		public SincronizarDadosService getService() {
            return SincronizarDadosService.this;
        }
    }

	private enum EstadoSincronizacao {
		PREPARAR_DADOS, ENVIAR_DADOS, RECEBER_CONFIRMACAO_DADOS, 
		PREPARAR_OCORRENCIA, ENVIAR_OCORRENCIA, RECEBER_CONFIRMACAO_OCORRENCIA,
		CANCELAR_SERVICO,
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (er!=null) er.interrupt();
		if (timer!=null) {
			timer.cancel();
			timer.purge();
		}
	}
	
	/**
	 * Posts to mHandler so fragment and Toast calls leave the timer thread. With no activity
	 * attached, the parts of msg are joined with spaces into a long Toast, which gets a prefix for
	 * ERRO.
	 */
	private void enviarMensagem(final int codigo, final Object... msg) {
		mHandler.post(new Runnable() {
			public void run() {
				if (fragment.getActivity() != null) {
					fragment.avisarActivity(codigo, msg);
				} else {
					String prefixo = codigo == ERRO ? "ATENÇÃO! ERRO: " : "";
					Toast.makeText(SincronizarDadosService.this, prefixo + TextUtils.join(" ", msg), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Must run before sincronizarDados. The steps read fragment for the request and for messages,
	 * and the list's size decides whether the occurrence phase runs.
	 */
	public void carregarParametros(MobNRFragment fragment, List<String> listIuOcorrencia) {
		this.fragment = fragment;
		this.listIuOcorrencia = listIuOcorrencia;
	}
	
	/**
	 * False before the first run and after cleanup sets estado to null. It is also false as soon
	 * as a cancel is requested.
	 */
	public boolean isAtivo() {
		return estado != null && estado != EstadoSincronizacao.CANCELAR_SERVICO;
	}
	
	/**
	 * Only flags the cancel. The request and timer are stopped on the next tick, in
	 * CANCELAR_SERVICO.
	 */
	public void cancelarServico() {
		cancelado = true;
		estado = EstadoSincronizacao.CANCELAR_SERVICO;
		enviarMensagem(ERRO, "Cancelado pelo usuário");
	}
	
	/**
	 * Resets all run state and starts the timer with no delay; each tick runs at most one step.
	 * Any Throwable from a step switches to CANCELAR_SERVICO and reports its message as ERRO, so
	 * the following tick stops the timer.
	 */
	public void sincronizarDados() {
		this.idSinc = 0;
		this.tempo = 0;
		this.verificando = false;
		this.cancelado = false;
		this.estado = EstadoSincronizacao.PREPARAR_DADOS;	
    	timer = new Timer();
        timer.scheduleAtFixedRate(
    		new TimerTask() {
    	        public void run() {
    	        	if (!verificando) {
    	        		verificando = true;
    	        		try {
    	            		verificarProgresso();
    	        		} catch (Throwable err) {
    	        			estado = EstadoSincronizacao.CANCELAR_SERVICO;
    	        			enviarMensagem(ERRO, err.getMessage());
    	        		}
		        		verificando = false;
    	        	}
    			}
    		}, 0, INTERVALO_VERIFICACAO);
    }
	
    /**
     * Runs one step per call and sets the state for the next tick. Waiting states keep their state
     * until the request finishes or tempo passes TIMEOUT. A thrown exception skips both the cancel
     * check and the tempo increment below.
     */
    private void verificarProgresso() throws Exception {
        switch (estado) {
		case PREPARAR_DADOS:
			enviarMensagem(TEXTO_DESCRICAO, "Preparando para sincronização...");
			// Runs first, so a shortage of disk space aborts before any file is copied.
			verificaEspacoDisponivel();
			
			File bancoMobnr = getDatabasePath("mobnr.db3");
	    	File arquivoRequest10 = getDatabasePath("request.mob10");
	    	File arquivoRequestMobnr = getDatabasePath("request.mobnr");
	    	// Both request files are removed first, so leftovers from an earlier run are not sent.
	    	ArquivoUtil.excluirArquivo(arquivoRequest10.toString());
	    	ArquivoUtil.excluirArquivo(arquivoRequestMobnr.toString());
	        ArquivoUtil.copiaArquivo(bancoMobnr.toString(), arquivoRequest10.toString());
	        RepositorioMOBNR.criarAbrirBD(this, "request.mob10");
	        RepositorioSincronizacao.instance().ajustarBaseParaEnvioDados();
	        Repositorio.shrink("request.mob10");
	        // The copy is closed before zipping, so the archive is built from the finished file;
	        // the unzipped copy is deleted afterwards.
	        Repositorio.fecharBD("request.mob10");
	        ArquivoUtil.zipUnicoArquivo(arquivoRequest10.toString(), arquivoRequestMobnr.toString());
	        ArquivoUtil.excluirArquivo(arquivoRequest10.toString());
			
			estado = EstadoSincronizacao.ENVIAR_DADOS;
			break;
		case ENVIAR_DADOS:
			enviarMensagem(TEXTO_DESCRICAO, "Validando informações com o servidor...");
			// Creates the EnviarRequest for request.mobnr; the next state only polls it through
			// isFim.
			SincRequest sincRequest = fragment.getSincRequest();
			sincRequest.setAuth(RepositorioUsuario.instance().retornarAuth());
			er = new EnviarRequest(getDatabasePath("request.mobnr").toString(), 
					"http://sync-server.example:8080/web/Sinc!receberDados", sincRequest);
			estado = EstadoSincronizacao.RECEBER_CONFIRMACAO_DADOS;
			break;
		case RECEBER_CONFIRMACAO_DADOS:
			// The reply is read before the request object is interrupted.
			if (er!=null && er.isFim()) {
				SincResponse retorno = er.getRetorno();
				er.interrupt();
				if (retorno.isSucesso()) {
					enviarMensagem(TEXTO_DESCRICAO, "Recebendo dados do servidor...");
					idSinc = retorno.getIdSinc();
					RepositorioSincronizacao.instance().marcarAgendaEnviada();
					RepositorioSincronizacao.instance().atualizarBase(retorno);
					enviarMensagem(SUCESSO_DADOS, retorno.getMensagem());
					
					// An empty list skips straight to cleanup.
					if (listIuOcorrencia.size() > 0) {
						estado = EstadoSincronizacao.PREPARAR_OCORRENCIA;
					} else {
						estado = EstadoSincronizacao.CANCELAR_SERVICO;
					}
				} else {
					// Caught by the timer task, which cancels the run and reports the server's
					// message.
					throw new Exception(retorno.getMensagem());
				}
			} else if (tempo > TIMEOUT) {
				if (er!=null) er.interrupt();
				estado = EstadoSincronizacao.CANCELAR_SERVICO;
				enviarMensagem(ERRO, "Tempo para envio dos dados esgotado");
			}
			break;
		case PREPARAR_OCORRENCIA:
			enviarMensagem(TEXTO_DESCRICAO, "Enviando não conformidades...");
			// Each occurrence gets its own timeout window, counted from here.
			this.tempo = 0;
			
			bancoMobnr = getDatabasePath("mobnr.db3");
	    	arquivoRequest10 = getDatabasePath("request.mob10");
	    	arquivoRequestMobnr = getDatabasePath("request.mobnr");
	    	ArquivoUtil.excluirArquivo(arquivoRequest10.toString());
	    	ArquivoUtil.excluirArquivo(arquivoRequestMobnr.toString());
	        ArquivoUtil.copiaArquivo(bancoMobnr.toString(), arquivoRequest10.toString());
	        RepositorioMOBNR.criarAbrirBD(this, "request.mob10");
	        // The copy is pruned for the head id only, so each archive serves one occurrence.
	        RepositorioSincronizacao.instance().excluirDadosParaEnvioOcorrencia(listIuOcorrencia.get(0));
	        Repositorio.shrink("request.mob10");
	        Repositorio.fecharBD("request.mob10");
	        ArquivoUtil.zipUnicoArquivo(arquivoRequest10.toString(), arquivoRequestMobnr.toString());
	        ArquivoUtil.excluirArquivo(arquivoRequest10.toString());
	        
	        estado = EstadoSincronizacao.ENVIAR_OCORRENCIA;
			break;
		case ENVIAR_OCORRENCIA:
			SincRequest request = new SincRequest();
			request.setAuth(RepositorioUsuario.instance().retornarAuth());
			request.setIdSinc(idSinc);
			er = new EnviarRequest(getDatabasePath("request.mobnr").toString(), 
					"http://sync-server.example:8080/web/Sinc!receberOcorrencia", request);
			// Applied to the head id after the request is created. On a failed reply,
			// destravarDadosEnvioOcorrencia is applied to the same id before throwing.
			RepositorioSincronizacao.instance().travarDadosEnvioOcorrencia(listIuOcorrencia.get(0));
			estado = EstadoSincronizacao.RECEBER_CONFIRMACAO_OCORRENCIA;
			break;
		case RECEBER_CONFIRMACAO_OCORRENCIA:
			if (er!=null && er.isFim()) {
				SincResponse retorno = er.getRetorno();
				er.interrupt();
				if (retorno.isSucesso()) {					
					// Deletion uses the id carried in the reply, while the list removal below uses
					// position 0.
					RepositorioSincronizacao.instance().excluirDadosEnviadosOcorrencia(retorno.getIuOcorrencia());
					enviarMensagem(SUCESSO_OCORRENCIA, retorno.getIuOcorrencia(), retorno.getMensagem());
					listIuOcorrencia.remove(0);
					
					if (listIuOcorrencia.size() > 0) {
						estado = EstadoSincronizacao.PREPARAR_OCORRENCIA;
					} else {
						estado = EstadoSincronizacao.CANCELAR_SERVICO;
					}
				} else {
					RepositorioSincronizacao.instance().destravarDadosEnvioOcorrencia(listIuOcorrencia.get(0));
					throw new Exception(retorno.getMensagem());
				}
			} else if (tempo > TIMEOUT) {
				if (er!=null) er.interrupt();
				estado = EstadoSincronizacao.CANCELAR_SERVICO;
				enviarMensagem(ERRO, "Tempo para envio da ocorrência esgotado");
			}
			break;
		case CANCELAR_SERVICO:
			// Cleanup stops the request and timer, drops the id list and sets estado to null,
			// which isAtivo reads as idle. The cancelled timer does not tick again.
			if (er!=null) er.interrupt();
			if (timer!=null) {
				timer.cancel();
				timer.purge();
			}
			listIuOcorrencia = null;
			estado = null;
			break;
		}
        // A cancel that arrived while a step ran is not lost to the step's next state.
        if (cancelado && estado != null) estado = EstadoSincronizacao.CANCELAR_SERVICO;
        // Skipped when a step throws, so tempo counts only completed steps.
        tempo += INTERVALO_VERIFICACAO;
    }
    
    /**
     * Requires free space of three times the database size on its volume. Example: a
     * 1,000,000-byte database needs 3,000,000 bytes, which integer division reports as 2 MB. A
     * 300,000-byte one needs 900,000 bytes, which divides to 0 and is shown as 1 MB.
     */
    private void verificaEspacoDisponivel() throws Exception {
    	File bancoMobnr = getDatabasePath("mobnr.db3");
    	long espacoDisponivelMemoria = ArquivoUtil.espacoDisponivelMemoria(bancoMobnr);
    	long tamanhoNecessario = bancoMobnr.length()*3;
    	if (tamanhoNecessario > espacoDisponivelMemoria) {
    		long megabytes = tamanhoNecessario/1048576L;
    		if (megabytes == 0) megabytes = 1;
    		throw new Exception("Espaço insuficiente em disco. É preciso ter "+megabytes+" MB disponíveis.");
    	}
    }
    
}
