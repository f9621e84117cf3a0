/*
 * Runs two fixed raw SQL queries, with ? placeholders bound at call time, against
 * NR_CalculoMulta.db3 to find fine values for norm items.
 */
package mob10.mobnr.bd;

import android.database.Cursor;

public class RepositorioMulta extends Repositorio{
	
	private static RepositorioMulta instanciaRepositorio;
	
	public static RepositorioMulta instance(){
		if(instanciaRepositorio==null){
			instanciaRepositorio = new RepositorioMulta();
		}
		return instanciaRepositorio;
	}
	
	/**
	 * The <= filter, DESC order and LIMIT 1 together pick the band with the largest
	 * NumeroEmpregados not above the headcount; with bands 1, 11 and 26 and 20 employees, the 11
	 * band is chosen.
	 */
	private static String consulta_multa_item = "" +
			"SELECT multa.ValorMinimo, multa.ValorMaximo, infracao.CodigoInfracao, infracao.Infracao, infracao.Tipo FROM ItemNorma_Infracao infracao " +
			"\tINNER JOIN Valor_Multa multa ON multa.Infracao = infracao.Infracao AND multa.Tipo = infracao.Tipo " +
			"WHERE " +
			"\tinfracao.NumeroItemNorma = ? AND " +
			"\tmulta.NumeroEmpregados <= ? " +
			"ORDER BY multa.numeroempregados DESC LIMIT 1";

	/**
	 * Matches the item itself plus every item nested under it: for 12.3 the parameters are 12.3
	 * and 12.3.%, so 12.3.1 matches but 12.30 does not.
	 */
	private static String consulta_itens_abaixo = "" +
			"SELECT NumeroItemNorma FROM ItemNorma_Infracao WHERE " +
			"\tNumeroItemNorma = ? OR " +
			"\tNumeroItemNorma LIKE ? ORDER BY NumeroItemNorma ";
	
	public Cursor consultaMultaItem(String numeroItem, int qtdFuncionarios){
		return getDataBase("NR_CalculoMulta.db3").rawQuery(consulta_multa_item, new String[] {numeroItem,qtdFuncionarios+""});
	}

	public Cursor consultaItensAbaixo(String numeroItem){
		return getDataBase("NR_CalculoMulta.db3").rawQuery(consulta_itens_abaixo, new String[] {numeroItem, numeroItem + ".%"});
	}
}
