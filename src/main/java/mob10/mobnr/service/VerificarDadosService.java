/*
 * Sends a caller-supplied SincRequest to the server's verificarDados endpoint and reports only
 * success or failure to the activity. A Timer calls verificarProgresso every 500 ms. The first
 * tick attaches the stored auth and starts an EnviarRequest with no file, later ticks poll it
 * until it finishes or 20 s pass, and a final tick stops the timer. carregarParametros must run
 * before verificarDados.
 */
package mob10.mobnr.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import mob10.mobnr.MobNRActivity;
import mob10.mobnr.bd.RepositorioUsuario;
import mob10.mobnr.net.EnviarRequest;
import mob10.mobnr.sincronizacao.SincRequest;
import mob10.mobnr.sincronizacao.SincResponse;

public class VerificarDadosService extends Service {

	public static final int ERRO = 0;
	public static final int SUCESSO = 1;
	private static final int INTERVALO_VERIFICACAO = 500;
	private static final int TIMEOUT = 20*1000;
	private Handler mHandler = new Handler();
	private final IBinder mBinder = new VerificarDadosBinder();
	private EnviarRequest er;
	private Timer timer;
	private EstadoSincronizacao estado;
	private boolean verificando;
	private int tempo;
	private MobNRActivity activity;
	private SincRequest sincRequest;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public class VerificarDadosBinder extends Binder {
		public VerificarDadosService getService() {
            return VerificarDadosService.this;
        }
    }

	private enum EstadoSincronizacao {
		VERIFICAR_DADOS, RECEBER_CONFIRMACAO, CANCELAR_SERVICO,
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
	 * Posts only a code; with no activity set, the message is dropped.
	 */
	private void enviarMensagem(final int codigo) {
		mHandler.post(new Runnable() {
			public void run() {
				if (activity != null) activity.avisarActivity(codigo);
			}
		});
	}
	
	public void carregarParametros(MobNRActivity activity, SincRequest sincRequest) {
		this.activity = activity;
		this.sincRequest = sincRequest;
	}
	
	public boolean isAtivo() {
		return estado != null && estado != EstadoSincronizacao.CANCELAR_SERVICO;
	}
	
	/**
	 * Sends no message; cleanup happens on the next tick.
	 */
	public void cancelarServico() {
		estado = EstadoSincronizacao.CANCELAR_SERVICO;
	}
	
	/**
	 * An Exception from a step cancels the run and reports ERRO, and the finally clears the flag
	 * for the next tick.
	 */
	public void verificarDados() {
		this.tempo = 0;
		this.verificando = false;
		this.estado = EstadoSincronizacao.VERIFICAR_DADOS;	
    	timer = new Timer();
        timer.scheduleAtFixedRate(
    		new TimerTask() {
    	        public void run() {
    	        	try {
    	        		if (!verificando) {
    	        			verificando = true;
    	        			verificarProgresso();
    	        		}
    	        	} catch (Exception err) {
    	        		estado = EstadoSincronizacao.CANCELAR_SERVICO;
    	        		enviarMensagem(ERRO);
    	        	} finally {
    	        		verificando = false;
    	        	}
    			}
    		}, 0, INTERVALO_VERIFICACAO);
    }
	
    private void verificarProgresso() throws Exception {
        switch (estado) {
		case VERIFICAR_DADOS:
			String auth = RepositorioUsuario.instance().retornarAuth();
			sincRequest.setAuth(auth);
			er = new EnviarRequest(null, "http://sync-server.example:8080/web/Sinc!verificarDados", sincRequest);
			estado = EstadoSincronizacao.RECEBER_CONFIRMACAO;
			break;
		case RECEBER_CONFIRMACAO:
			if (er!=null && er.isFim()) {
				SincResponse retorno = er.getRetorno();
				er.interrupt();
				// Moved to cleanup before posting, so isAtivo already returns false when the
				// activity handles the result.
				estado = EstadoSincronizacao.CANCELAR_SERVICO;
				if (retorno.isSucesso()) {
					enviarMensagem(SUCESSO);
				} else {
					enviarMensagem(ERRO);
				}
			} else if (tempo > TIMEOUT) {
				if (er!=null) er.interrupt();
				estado = EstadoSincronizacao.CANCELAR_SERVICO;
				enviarMensagem(ERRO);
			}
			break;
		// Stops the request and timer; a null estado marks the service idle for isAtivo.
		case CANCELAR_SERVICO:
			if (er!=null) er.interrupt();
			if (timer!=null) {
				timer.cancel();
				timer.purge();
			}
			estado = null;
			break;
		}
        // The wait gives up once tempo passes 20000, after 41 counted steps from the start.
        tempo += INTERVALO_VERIFICACAO;
    }
    
}
