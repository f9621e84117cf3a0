/*
 * A serializable container for the result of one synchronization exchange: a success flag with a
 * message, server time and identifiers, plus lists of locals, agenda entries, norm items and
 * norms. Every accessor stores or returns the given reference directly, so the lists are shared
 * with the caller, not copied. Any field that was never set reads as null, false or 0, so readers
 * must check the lists for null before iterating.
 */
package mob10.mobnr.sincronizacao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SincResponse implements Serializable {
	/**
	 * Keep this value fixed so previously serialized instances still deserialize.
	 */
	private static final long serialVersionUID = 3729052524313450474L;	
		
	/**
	 * This is the overall success flag, and mensagem carries the accompanying text.
	 */
	private boolean sucesso;
	private String iuOcorrencia;
	private Date dataServer;
	private String mensagem;
	
	private String nomeEmpresa;
	private String nomeUsuario;
	private List<SincLocal> listLocal;
	private List<SincAgenda> listAgenda;		
	private List<SincItemNorma> listItemNorma;
	private List<SincNorma> listNorma;	
	private int idSinc;
	
	public boolean isSucesso() {
		return sucesso;
	}
	
	public void setSucesso(boolean sucesso) {
		this.sucesso = sucesso;
	}
	
	public String getMensagem() {
		return mensagem;
	}
	
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
	public String getIuOcorrencia() {
		return iuOcorrencia;
	}
	
	public void setIuOcorrencia(String iuOcorrencia) {
		this.iuOcorrencia = iuOcorrencia;
	}
	
	public Date getDataServer() {
		return dataServer;
	}
	
	public void setDataServer(Date dataServer) {
		this.dataServer = dataServer;
	}
	
	public String getNomeEmpresa() {
		return nomeEmpresa;
	}
	
	public void setNomeEmpresa(String nomeEmpresa) {
		this.nomeEmpresa = nomeEmpresa;
	}
	
	public String getNomeUsuario() {
		return nomeUsuario;
	}
	
	public void setNomeUsuario(String nomeUsuario) {
		this.nomeUsuario = nomeUsuario;
	}
	
	public List<SincLocal> getListLocal() {
		return listLocal;
	}
	
	public void setListLocal(List<SincLocal> listLocal) {
		this.listLocal = listLocal;
	}
	
	public List<SincAgenda> getListAgenda() {
		return listAgenda;
	}
	
	public void setListAgenda(List<SincAgenda> listAgenda) {
		this.listAgenda = listAgenda;
	}
	
	public List<SincItemNorma> getListItemNorma() {
		return listItemNorma;
	}
	
	public void setListItemNorma(List<SincItemNorma> listItemNorma) {
		this.listItemNorma = listItemNorma;
	}
	
	public List<SincNorma> getListNorma() {
		return listNorma;
	}
	
	public void setListNorma(List<SincNorma> listNorma) {
		this.listNorma = listNorma;
	}
	
	public int getIdSinc() {
		return idSinc;
	}
	
	public void setIdSinc(int idSinc) {
		this.idSinc = idSinc;
	}	
}
