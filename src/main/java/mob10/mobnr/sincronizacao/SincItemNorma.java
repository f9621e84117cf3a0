/*
 * A plain mutable holder for one norm item exchanged during synchronization, with a getter and
 * setter for each field and no validation. Unset int fields read as 0 and unset object fields read
 * as null. The class is used as an element of SincResponse.listItemNorma.
 */
package mob10.mobnr.sincronizacao;

import java.util.Date;

public class SincItemNorma {
	private int id;    
	private String numero;
    private String textoAdicional;
    private String sessao;
    private String observacao;
    private int revogado;
    private int folha;
    private String itemPai;
    private String norma;
    private String texto;
    /**
     * setData stores the given Date reference itself, and getData returns that same object, so a
     * caller that mutates it changes this item.
     */
    private Date data;
    
	public String getNorma() {
		return norma;
	}
	
	public void setNorma(String norma) {
		this.norma = norma;
	}
	
	public String getTexto() {
		return texto;
	}
	
	public void setTexto(String texto) {
		this.texto = texto;
	}
	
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
	
	public String getTextoAdicional() {
		return textoAdicional;
	}
	
	public void setTextoAdicional(String textoAdicional) {
		this.textoAdicional = textoAdicional;
	}
	
	public String getSessao() {
		return sessao;
	}
	
	public void setSessao(String sessao) {
		this.sessao = sessao;
	}
	
	public String getObservacao() {
		return observacao;
	}
	
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	
	public int getRevogado() {
		return revogado;
	}
	
	public void setRevogado(int revogado) {
		this.revogado = revogado;
	}
	
	public int getFolha() {
		return folha;
	}
	
	public void setFolha(int folha) {
		this.folha = folha;
	}
	
	public String getItemPai() {
		return itemPai;
	}
	
	public void setItemPai(String itemPai) {
		this.itemPai = itemPai;
	}
	
	public Date getData() {
		return data;
	}
	
	public void setData(Date data) {
		this.data = data;
	}	
}
