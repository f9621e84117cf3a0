/*
 * Downloads newer standard databases one at a time from the shared
 * Constantes.listNormasDesatualizadas, driven by a Timer that calls verificarProgresso every 500
 * ms. Each round takes the list head, checks disk space and starts a DownloadArquivo into
 * response.mob10. It then polls the download until the file arrives, fails or 120 s pass.
 * atualizarNorma unzips a received archive, installs its images and database and removes the head,
 * so the next round takes the following entry. Messages go to the fragment if one was given,
 * otherwise to a Toast.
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
import mob10.mobnr.bd.RepositorioNormas;
import mob10.mobnr.net.DownloadArquivo;
import mob10.mobnr.sincronizacao.SincNorma;
import mob10.mobnr.util.ArquivoUtil;
import mob10.mobnr.util.Constantes;

public class SincronizarNormasService extends Service {

	public static final int ERRO = 0;
	public static final int SUCESSO_NORMA = 1;
	public static final int TEXTO_DESCRICAO = 2;
	private static final int INTERVALO_VERIFICACAO = 500;
	/**
	 * The wait gives up once tempo passes 120000, which takes 241 counted steps of 500 since the
	 * last reset.
	 */
	private static final int TIMEOUT = 120*1000;
	private Handler mHandler = new Handler();
	private final IBinder mBinder = new SincronizarNormasBinder();
	/**
	 * The running download; polled in VERIFICAR_NORMA and interrupted on cleanup or destroy.
	 */
	private DownloadArquivo da;
	private Timer timer;
	private EstadoSincronizacao estado;
	private boolean verificando;
	private int tempo;
	/**
	 * Head entry of the pending list for the current round; atualizarNorma and the messages read
	 * it.
	 */
	private SincNorma sincNorma;
	private MobNRFragment fragment;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public class SincronizarNormasBinder extends Binder {
		public SincronizarNormasService getService() {
            return SincronizarNormasService.this;
        }
    }

	private enum EstadoSincronizacao {
		DOWNLOAD_NORMA, VERIFICAR_NORMA,
		CANCELAR_SERVICO,
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (da!=null) da.interrupt();
		if (timer!=null) {
			timer.cancel();
			timer.purge();
		}
	}
	
	/**
	 * Posts to mHandler and falls back to a Toast only when no fragment was set, joining the parts
	 * of msg with spaces.
	 */
	private void enviarMensagem(final int codigo, final Object... msg) {
		mHandler.post(new Runnable() {
			public void run() {
				if (fragment != null) {
					fragment.avisarActivity(codigo, msg);
				} else {
					String prefixo = codigo == ERRO ? "ATENÇÃO! ERRO: " : "";
					Toast.makeText(SincronizarNormasService.this, prefixo + TextUtils.join(" ", msg), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public void carregarParametros(MobNRFragment fragment) {
		this.fragment = fragment;
	}
	
	public boolean isAtivo() {
		return estado != null && estado != EstadoSincronizacao.CANCELAR_SERVICO;
	}
	
	/**
	 * Takes effect on the next tick that reads estado.
	 */
	public void cancelarServico() {
		estado = EstadoSincronizacao.CANCELAR_SERVICO;
		enviarMensagem(ERRO, "Cancelado pelo usuário");
	}
	
	/**
	 * Resets run state, posts the first status text, then starts ticking with no delay. A
	 * Throwable from any step cancels the run and reports its message; this includes the get(0) on
	 * an empty pending list.
	 */
	public void sincronizarNormas() {
		this.tempo = 0;
		this.verificando = false;
		this.sincNorma = null;
		this.estado = EstadoSincronizacao.DOWNLOAD_NORMA;	
		enviarMensagem(TEXTO_DESCRICAO, "Preparando para sincronização...");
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
	
    private void verificarProgresso() throws Exception {
        switch (estado) {
		case DOWNLOAD_NORMA:
			// The head is read but not removed here; atualizarNorma removes it after a successful
			// install.
			sincNorma = Constantes.listNormasDesatualizadas.get(0);
			verificaEspacoDisponivel();
			File arquivoResposta = getDatabasePath("response.mob10");
			// Removes the previous response before downloading into the same path.
			ArquivoUtil.excluirArquivo(arquivoResposta.toString());
			da = new DownloadArquivo(sincNorma.getUrlVersaoNova(), arquivoResposta.toString());
			estado = EstadoSincronizacao.VERIFICAR_NORMA;
			enviarMensagem(TEXTO_DESCRICAO, "Recebendo norma "+sincNorma.getSigla()+"...");
			break;
		case VERIFICAR_NORMA:
			if (da==null) {
				estado = EstadoSincronizacao.CANCELAR_SERVICO;
				enviarMensagem(SincronizarNormasService.ERRO, "Erro no download. Tente novamente mais tarde.");
			} else if (da.isArquivoRecebido()) {
				atualizarNorma();
				enviarMensagem(SincronizarNormasService.SUCESSO_NORMA, sincNorma.getNumero(), "Norma "+sincNorma.getSigla()+" atualizada");
				
				// Either loops back for the next entry with a fresh timeout or, when the list is
				// empty, moves to cleanup.
				if (Constantes.listNormasDesatualizadas.size() == 0) {
					estado = EstadoSincronizacao.CANCELAR_SERVICO;
				} else {
					estado = EstadoSincronizacao.DOWNLOAD_NORMA;	
					this.tempo = 0;
				}
			} else if (da.isArquivoErro()) {
				estado = EstadoSincronizacao.CANCELAR_SERVICO;
				enviarMensagem(SincronizarNormasService.ERRO, da.getMensagemErro());
			} else if (tempo > TIMEOUT) {
				if (da!=null) da.interrupt();
				estado = EstadoSincronizacao.CANCELAR_SERVICO;
				enviarMensagem(ERRO, "Tempo para requisição esgotado!");
			}
			break;			
		// Stops the download and timer and sets estado to null, which isAtivo reads as idle.
		case CANCELAR_SERVICO:
			if (da!=null) da.interrupt();
			if (timer!=null) {
				timer.cancel();
				timer.purge();
			}
			estado = null;
			break;
		}
        tempo += INTERVALO_VERIFICACAO;
    }
    
    /**
     * Calls criarAbrirBD on NR_<numero>.db3 and closes it before reading the file's length. It
     * then requires five times that length free on the volume of mobnr.db3. Example: a
     * 2,000,000-byte file needs 10,000,000 bytes, reported as 9 MB after integer division.
     */
    private void verificaEspacoDisponivel() throws Exception {
    	String nomeBanco = "NR_" + sincNorma.getNumero() + ".db3";
    	RepositorioMOBNR.criarAbrirBD(this, nomeBanco);
		Repositorio.fecharBD(nomeBanco);
    			
    	File arquivoNorma = getDatabasePath(nomeBanco);
    	long tamanhoNecessario = arquivoNorma.length()*5;
    	File bancoMobnr = getDatabasePath("mobnr.db3");
    	long espacoDisponivelMemoria = ArquivoUtil.espacoDisponivelMemoria(bancoMobnr);
    	if (tamanhoNecessario > espacoDisponivelMemoria) {
    		long megabytes = tamanhoNecessario/1048576L;
    		if (megabytes == 0) megabytes = 1;
    		throw new Exception("Espaço insuficiente em disco. É preciso ter "+megabytes+" MB disponíveis.");
    	}
    }
    
    /**
     * Unzips response.mob10 into a freshly emptied tmp folder and installs each non-empty,
     * non-hidden file. Names containing .png replace the same-named file in the databases folder.
     * Names containing .db3 are renamed to response.mobnr, opened and closed there, then renamed
     * to NR_<numero>.db3, and the new version is recorded.
     */
    private void atualizarNorma() throws Exception {
    	File arquivoResposta = getDatabasePath("response.mob10");
    	String pastaTmp = getDatabasePath("tmp").toString()+File.separator;
    	int arquivosAtualizados = 0;
    	ArquivoUtil.excluirDiretorio(new File(pastaTmp));
    	List<File> list = ArquivoUtil.unzipArquivos(arquivoResposta.toString(), pastaTmp);
    	if (list!=null) {
	    	for (File arquivo : list) {
				if (arquivo.isFile() && arquivo.length() > 0 && !arquivo.getName().startsWith(".")) {
					if (arquivo.getName().toLowerCase().contains(".png")) {
						arquivosAtualizados++;
						File arquivoPng = getDatabasePath(arquivo.getName());
		    			arquivoPng.delete();
		    			arquivo.renameTo(arquivoPng);
					} else if (arquivo.getName().toLowerCase().contains(".db3")) {
						arquivosAtualizados++;
						ArquivoUtil.renomearArquivo(arquivo.toString(), 
								getDatabasePath("response.mobnr").toString());
						RepositorioMOBNR.criarAbrirBD(this, "response.mobnr");
						Repositorio.fecharBD("response.mobnr");
						ArquivoUtil.renomearArquivo(getDatabasePath("response.mobnr").toString(), 
								getDatabasePath("NR_"+sincNorma.getNumero()+".db3").toString());
						RepositorioNormas.instance().atualizarVersao(sincNorma.getNumero(), sincNorma.getVersaoNova());
					}
				}
			}
    	}
    	// If no file qualified, the exception leaves the head in the list and the timer task
    	// cancels the run.
    	if (arquivosAtualizados == 0) {
    		throw new Exception("Erro ao gravar normas");
    	} else {
    		Constantes.listNormasDesatualizadas.remove(0);
    	}
    }
    
}
