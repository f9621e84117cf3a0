/*
 * Pairs a norm's local record with the newer version offered for it, as a Serializable bean of
 * plain getters and setters. Nothing here compares versao with versaoNova or fetches
 * urlVersaoNova; callers read the fields and decide.
 */
package mob10.mobnr.sincronizacao;

import java.io.Serializable;

/**
 * Norma com versão nova: numero, versaoNova, detalhesVersaoNova e urlVersaoNova vêm do
 * normas.conf; os demais campos vêm da tabela Normas local.
 */
public class SincNorma implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String numero;
	private String sigla;
	private String nome;
	/**
	 * An int rather than a boolean, so whatever value the local Normas row holds passes through
	 * unchanged.
	 */
	private int favorita;
	/**
	 * Whole-number version, the same type as versaoNova, so the two can be compared directly as
	 * ints.
	 */
	private int versao;
	private String detalhesUltimaAtualizacao;
	private int versaoNova;
	private String detalhesVersaoNova;
	private String urlVersaoNova;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getNumero() {
		return numero;
	}
	
	public void setNumero(String numero) {
		this.numero = numero;
	}
	
	public String getSigla() {
		return sigla;
	}
	
	public void setSigla(String sigla) {
		this.sigla = sigla;
	}
	
	public String getNome() {
		return nome;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public int getFavorita() {
		return favorita;
	}
	
	public void setFavorita(int favorita) {
		this.favorita = favorita;
	}
	
	public int getVersao() {
		return versao;
	}
	
	public void setVersao(int versao) {
		this.versao = versao;
	}
	
	public String getDetalhesUltimaAtualizacao() {
		return detalhesUltimaAtualizacao;
	}
	
	public void setDetalhesUltimaAtualizacao(String detalhesUltimaAtualizacao) {
		this.detalhesUltimaAtualizacao = detalhesUltimaAtualizacao;
	}
	
	public int getVersaoNova() {
		return versaoNova;
	}
	
	public void setVersaoNova(int versaoNova) {
		this.versaoNova = versaoNova;
	}
	
	public String getDetalhesVersaoNova() {
		return detalhesVersaoNova;
	}
	
	public void setDetalhesVersaoNova(String detalhesVersaoNova) {
		this.detalhesVersaoNova = detalhesVersaoNova;
	}
	
	public String getUrlVersaoNova() {
		return urlVersaoNova;
	}
	
	public void setUrlVersaoNova(String urlVersaoNova) {
		this.urlVersaoNova = urlVersaoNova;
	}
}
