/*
 * Pairs occurrence status ids 1 to 4 with display labels; the static getDescricao returns null for
 * any other id, including 5, which Constantes labels.
 */
package mob10.mobnr.util;

public enum EnumStatusOcorrencia {
	
	
	PENDENTE("Pendente", 1), 
	EMEXECUCAO("Em Execução", 2), 
	EMVERIFICACAO("Em Verificação", 3),
	RESOLVIDA("Resolvida", 4);
	
	private String descricao;
	private int id;
	
	EnumStatusOcorrencia(String descricao, int id) {
		this.descricao = descricao;
		this.id = id;
	}
	
	public static String getDescricao(int id) {
		if (id == 1) {
			return PENDENTE.getDescricao();
		} else if (id == 2) {
			return EMEXECUCAO.getDescricao();
		} else if (id == 3) {
			return EMVERIFICACAO.getDescricao();
		} else if (id == 4) {
			return RESOLVIDA.getDescricao();
		} else {
			return null;
		}
		
	}
	
	public String getDescricao() {
		return descricao;
	}
	/**
	 * Setters change the single shared constant, so every user of it sees the new value.
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
