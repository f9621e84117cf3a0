/*
 * Carries one Local record from the server as a Serializable bean of five fields, each with a
 * plain getter and setter. The id stays 0 and the text fields stay null until their setters run.
 */
package mob10.mobnr.sincronizacao;

import java.io.Serializable;

/**
 * Local recebido do servidor; substitui a tabela Local.
 */
public class SincLocal implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String titulo;
	private String endereco;
	private String bairro;
	private String cidade;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getTitulo() {
		return titulo;
	}
	
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	
	public String getEndereco() {
		return endereco;
	}
	
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}
	
	public String getBairro() {
		return bairro;
	}
	
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
	
	public String getCidade() {
		return cidade;
	}
	
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
}
