/*
 * Carries one agenda item from the server as a Serializable bean: every field is private with one
 * plain getter and one plain setter, and no method checks, converts or defaults a value.
 */
package mob10.mobnr.sincronizacao;

import java.io.Serializable;
import java.util.Date;

/**
 * Item da agenda recebido do servidor; gravado na tabela Agenda pelo _id.
 */
public class SincAgenda implements Serializable {
	/**
	 * Kept at 1 so serialized instances stay compatible; an incompatible change to the fields
	 * needs a new value, or reading objects serialized before the change can fail.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;
	private int idUsuario;
	/**
	 * Both Date fields start as null until set; DataUtil.formataData returns null for a null date,
	 * so formatting an unset date yields null rather than an exception.
	 */
	private Date data;
	private String descricao;
	private int idOcorrencia;
	private int idAcao;
	private int status;
	private String resposta;
	private Date dataAtualizacaoServidor;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getIdUsuario() {
		return idUsuario;
	}
	
	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}
	
	public Date getData() {
		return data;
	}
	
	public void setData(Date data) {
		this.data = data;
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	public int getIdOcorrencia() {
		return idOcorrencia;
	}
	
	public void setIdOcorrencia(int idOcorrencia) {
		this.idOcorrencia = idOcorrencia;
	}
	
	public int getIdAcao() {
		return idAcao;
	}
	
	public void setIdAcao(int idAcao) {
		this.idAcao = idAcao;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getResposta() {
		return resposta;
	}
	
	public void setResposta(String resposta) {
		this.resposta = resposta;
	}
	
	public Date getDataAtualizacaoServidor() {
		return dataAtualizacaoServidor;
	}
	
	public void setDataAtualizacaoServidor(Date dataAtualizacaoServidor) {
		this.dataAtualizacaoServidor = dataAtualizacaoServidor;
	}
}
