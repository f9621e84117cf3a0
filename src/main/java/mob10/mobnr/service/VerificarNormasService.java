/*
 * Checks in the background whether any locally stored norm has a newer version listed in a remote
 * configuration file, and reports the outcome to a registered fragment. A Timer ticks every 500 ms
 * and drives a state machine: VERIFICAR_DADOS starts the download, RECEBER_CONFIRMACAO polls it
 * until it succeeds, fails or times out, and CANCELAR_SERVICO stops everything. On success,
 * compararVersoesNormas parses the file, asks RepositorioNormas which norms are older, and
 * rebuilds the shared Constantes.listNormasDesatualizadas. Results go through mHandler to the
 * static fragment set by setActivity. When no fragment is set, the result is not delivered, and
 * only a flag is raised if outdated norms exist.
 */
package mob10.mobnr.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mob10.mobnr.MobNRFragment;
import mob10.mobnr.bd.RepositorioNormas;
import mob10.mobnr.net.DownloadArquivo;
import mob10.mobnr.sincronizacao.SincNorma;
import mob10.mobnr.util.ArquivoUtil;
import mob10.mobnr.util.Constantes;

public class VerificarNormasService extends Service {
	/**
	 * Result codes are negative, and they are passed as the first argument of avisarActivity.
	 */
	public final static int SUCESSO = -1;
	public static final int ERRO = -2;
	private Handler mHandler = new Handler();
	private static MobNRFragment fragment;
	
	private DownloadArquivo da;
	
	private EstadoSincronizacao estado;
	private Timer timer;
	/**
	 * This is set while a tick runs, and a tick that finds it set does nothing.
	 */
	private boolean verificando;
	/**
	 * Elapsed milliseconds, increased by 500 after every tick. The check against TIMEOUT first
	 * passes on the 22nd tick, when tempo is 10500, so the timeout fires about 10.5 s after start.
	 */
	private int tempo;
	public static final int BUFFER_SIZE = 8 * 1024;
	private static final int INTERVALO_VERIFICACAO = 500;
	private static final int TIMEOUT = 10000;
	
	private enum EstadoSincronizacao {
		VERIFICAR_DADOS,
		RECEBER_CONFIRMACAO,		
		CANCELAR_SERVICO,
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (da != null)
			da.interrupt();
		
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}	
	
	/**
	 * When a fragment is registered, this clears the pending-notice flag and forwards the code and
	 * parameters. When none is registered, the message is dropped, and the flag is raised only if
	 * the outdated list is non-empty.
	 */
	private void enviarMensagem(final int codigo, final Object... parametros) {		
		mHandler.post(new Runnable() {
			@Override public void run() {
				if (fragment != null) {
					Constantes.avisarNormasDesatualizadas = false;
					fragment.avisarActivity(codigo, parametros);
				}
				else {
					if (Constantes.listNormasDesatualizadas != null && Constantes.listNormasDesatualizadas.size() > 0) {
						Constantes.avisarNormasDesatualizadas = true;
					}
				}
			}
		});
	}
	
	public static void setActivity(MobNRFragment n) {
		fragment = n;
	}
	
	/**
	 * This only changes the state, and the actual shutdown happens on the next timer tick.
	 */
	public void cancelarServico() {
		estado = EstadoSincronizacao.CANCELAR_SERVICO;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		verificando = false;
		estado = EstadoSincronizacao.VERIFICAR_DADOS;
		
		timer = new Timer();
		// The first tick runs immediately. Any Throwable from a tick moves the machine to
		// CANCELAR_SERVICO and reports its message as ERRO.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (!verificando) {
					verificando = true;					
					try {
						verificarProgresso();
					} catch (Throwable ex) {
						estado = EstadoSincronizacao.CANCELAR_SERVICO;
						enviarMensagem(ERRO, ex.getMessage());
					}
					verificando = false;
				}
			}
		}, 0, INTERVALO_VERIFICACAO);
	}
	
	private void verificarProgresso() throws Exception {
		switch (estado) {
			case VERIFICAR_DADOS: {						
				File arquivoDestino = getDatabasePath("normas.conf");
				// Any earlier copy is deleted before the new download writes to the same path.
				ArquivoUtil.excluirArquivo(arquivoDestino.toString());
				da = new DownloadArquivo("http://updates.example/Atualizacao_NR/normas.conf", arquivoDestino.toString());
				estado = EstadoSincronizacao.RECEBER_CONFIRMACAO;
				break;
			}
			case RECEBER_CONFIRMACAO: {
				if (da == null) {
					estado = EstadoSincronizacao.CANCELAR_SERVICO;
					enviarMensagem(ERRO, "Erro ao verificar normas. Tente novamente mais tarde.");	
					break;
				}

				// The order matters: a received file wins over an error, and an error wins over
				// the timeout.
				if (da.isArquivoRecebido()) {
					compararVersoesNormas();
					estado = EstadoSincronizacao.CANCELAR_SERVICO;
					enviarMensagem(SUCESSO);
				}
				else if (da.isArquivoErro()) {
					estado = EstadoSincronizacao.CANCELAR_SERVICO;
					enviarMensagem(ERRO, da.getMensagemErro());					
				}
				else if (tempo > TIMEOUT) {
					if (da != null)
						da.interrupt();
					estado = EstadoSincronizacao.CANCELAR_SERVICO;
					enviarMensagem(ERRO, "Tempo para requisição esgotado!");
				}
				break;
			}			
			case CANCELAR_SERVICO: {
				if (da != null)
					da.interrupt();
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}								
				// stopSelf leads to onDestroy, which repeats the interrupt and timer cleanup; the
				// null checks there keep that repeat harmless.
				stopSelf();
				estado = null;
				break;
			}
		}
		tempo += VerificarNormasService.INTERVALO_VERIFICACAO;
	}	
	
	/**
	 * Lines without the separator or starting with '#' are skipped, and so is any line that throws
	 * while being parsed. For example, "X-=-3-=-text-=-" loses its trailing empty field in split,
	 * leaving three fields, so campos[3] throws and the line is dropped.
	 */
	private void compararVersoesNormas() throws Exception {
		String dados;
		List<SincNorma> listTmp = new ArrayList<SincNorma>();
		File arquivoDestino = getDatabasePath("normas.conf");
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(arquivoDestino), "UTF-8"), BUFFER_SIZE);
		Cursor c = null;
				
		// Each line: numero-=-versao-=-detalhes-=-url; lines starting with '#' are ignored
		while (true) {
			try {
				dados = br.readLine();
			} catch (Exception e) {
				break;
			}
				
			if (dados == null)
				break;
				
			try {
				if (dados.startsWith("#"))
					continue;
				
				if (!dados.contains("-=-"))
					continue;
				
				String campos[] = dados.split("-=-");
				SincNorma sinc = new SincNorma();
				sinc.setNumero(campos[0]);
				sinc.setVersaoNova(Integer.valueOf(campos[1]));
				sinc.setDetalhesVersaoNova(campos[2]);
				sinc.setUrlVersaoNova(campos[3]);
				listTmp.add(sinc);
			} catch (Exception e) {
				// malformed line: skip it
				continue;							
			}
		}		
		br.close();
		
		// The shared list is replaced on each run, not appended to.
		Constantes.listNormasDesatualizadas = new ArrayList<SincNorma>();
		for (SincNorma sinc : listTmp) {
			c = RepositorioNormas.instance().buscarNormaVersaoAntiga(sinc.getNumero(),  sinc.getVersaoNova());
			if (c == null)
				continue;
			
			while (c.moveToNext()) {
				// Cursor columns 0 to 5 map in order to id, sigla, nome, favorita, versao and
				// detalhes; each row copies its values onto sinc and adds it to the list.
				sinc.setId(c.getInt(0));
				sinc.setSigla(c.getString(1));
				sinc.setNome(c.getString(2));
				sinc.setFavorita(c.getInt(3));
				sinc.setVersao(c.getInt(4));
				sinc.setDetalhesUltimaAtualizacao(c.getString(5));
				Constantes.listNormasDesatualizadas.add(sinc);
			}
			c.close();
		}
	}
}
