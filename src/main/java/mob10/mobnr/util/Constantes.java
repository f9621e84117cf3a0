/*
 * Central holder for fixed names: database files, exchange file names, server endpoints and
 * occurrence status codes with their labels. Several public static fields are not final and act as
 * global state that other code reads and reassigns. getDescricaoStatus turns a status code into
 * its label.
 */
package mob10.mobnr.util;

import android.os.Environment;

import java.util.List;

import mob10.mobnr.sincronizacao.SincNorma;

public class Constantes {	
	
	public static int PLANO_ATUAL = 1; // Plano Gratuito
	
	/**
	 * Plan codes; PLANO_ATUAL starts at 1, equal to PLANO_GRATUITO.
	 */
	public static final int PLANO_GRATUITO = 1;
	public static final int PLANO_PREMIUM = 2;
	public static final int PLANO_EMPRESARIAL = 3;
	
	public static final String DIRETORIO_SDCARD = "/nrmobile/";
	
	public static final String DB_MOBNR = "mobnr.db3";
	public static final String DB_CALCULO_MULTA = "NR_CalculoMulta.db3";
	/**
	 * Not final and never set in this class, so it is null until other code assigns it.
	 */
	public static String DB_NR;
	
	public static final String MOBNR_RECEBER_ARQUIVO = "response.mobnr";
	public static final String MOBNR_RECEBER_ARQUIVO_TEMP = "response.mob10";
	public static final String MOBNR_ENVIO_ARQUIVO = "request.mobnr";
	public static final String MOBNR_ENVIO_ARQUIVO_TEMP = "request.mob10";
	
	/**
	 * Computed once when the class is first loaded, from the public Downloads directory; the
	 * trailing slash lets a file name be appended directly.
	 */
	public static final String DIRETORIO_RELATORIOS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Relatorios/";
	
	public static String LOGIN_EXEMPLO = "exemplo";
	
	public static int ID_AGENDA = 0;
	public static int ID_OCORRENCIA = 0;

	public static int FILTRO_AGENDA = -1;
	public static int FILTRO_OCORRENCIAS = 0;
	
	public static String NOME_RELATORIO = null;
	
	/**
	 * Starts null, so readers must check before iterating.
	 */
	public static List<SincNorma> listNormasDesatualizadas = null;
	public static boolean avisarNormasDesatualizadas;
	private static final String URL_SERVIDOR_NORMAS = "http://servidor.example/Atualizacao_NR/";
	/**
	 * Uses the same file name as MOBNR_CONF_NORMAS_ARQUIVO, appended to the private base address.
	 */
	public static final String URL_VERIFICAR_NORMAS = URL_SERVIDOR_NORMAS + "normas.conf";
	
	public static final String MOBNR_CONF_NORMAS_ARQUIVO = "normas.conf";
	
	public static String NORMA_INSERIR_OCORRENCIA;
	
	/**
	 * Status codes 1 to 5; EnumStatusOcorrencia defines only 1 to 4.
	 */
	public static final int OCORRENCIA_STATUS_PENDENTE = 1;
	public static final int OCORRENCIA_STATUS_EMEXECUCAO = 2;
	public static final int OCORRENCIA_STATUS_EMVERIFICACAO = 3;
	public static final int OCORRENCIA_STATUS_RESOLVIDA = 4;
	public static final int OCORRENCIA_STATUS_TRAVADA = 5;
	
	public static final String OCORRENCIA_STATUS_PENDENTE_DESC = "Pendente";
	public static final String OCORRENCIA_STATUS_EMEXECUCAO_DESC = "Em Execução";
	public static final String OCORRENCIA_STATUS_EMVERIFICACAO_DESC = "Em Verificação";
	public static final String OCORRENCIA_STATUS_RESOLVIDA_DESC = "Resolvida";
	public static final String OCORRENCIA_STATUS_TRAVADA_DESC = "Travada";
	
	private static final String URL_SERVIDOR = "http://servidor.example:8080/MobNRWeb/";
	public static final String URL_ENVIO_OCORRENCIA = URL_SERVIDOR + "Sinc!receberOcorrencia";
	public static final String URL_ENVIO_DADOS = URL_SERVIDOR + "Sinc!receberDados";
	public static final String URL_VERIFICAR_DADOS = URL_SERVIDOR + "Sinc!verificarDados";
	
	/**
	 * Maps each status code to its label, e.g. 5 gives "Travada"; any other value, such as 0,
	 * gives "Não definida" rather than null.
	 */
	public static String getDescricaoStatus(int status) {
		if (status == Constantes.OCORRENCIA_STATUS_PENDENTE) {
			return Constantes.OCORRENCIA_STATUS_PENDENTE_DESC;
		} else if (status == Constantes.OCORRENCIA_STATUS_EMEXECUCAO) {					
			return Constantes.OCORRENCIA_STATUS_EMEXECUCAO_DESC;
		} else if (status == Constantes.OCORRENCIA_STATUS_EMVERIFICACAO) {
			return Constantes.OCORRENCIA_STATUS_EMVERIFICACAO_DESC;
		} else if (status == Constantes.OCORRENCIA_STATUS_RESOLVIDA) {
			return Constantes.OCORRENCIA_STATUS_RESOLVIDA_DESC;
		}else if (status == Constantes.OCORRENCIA_STATUS_TRAVADA){
			return Constantes.OCORRENCIA_STATUS_TRAVADA_DESC;		
		} else {
			return "Não definida";
		}
	}
}
