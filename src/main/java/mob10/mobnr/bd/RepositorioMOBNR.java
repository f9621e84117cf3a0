/*
 * Tracks which per-norm database is current: Constantes.DB_NR holds its file name, and
 * abrirBancoNR closes and clears any previous one before opening the new one. Every helper here
 * fixes version 1.
 */
package mob10.mobnr.bd;

import android.app.Activity;
import android.content.Context;

import mob10.mobnr.util.Constantes;

public class RepositorioMOBNR extends Repositorio{
	
	public static void fecharBancoNR(){
		if(Constantes.DB_NR!=null){
			Repositorio.fecharBD(Constantes.DB_NR);		
			Constantes.DB_NR=null;
		}
	}
	
	public static void abrirBancoNR(Activity act, String numero){
		fecharBancoNR();
		// For numero "12" the name becomes NR_12.db3.
		Constantes.DB_NR = "NR_"+numero+".db3";
		Repositorio.criarAbrirBD(act, Constantes.DB_NR, 1);		
	}	
	
	public static void checarBD(Context ctx, String dbName){
		Repositorio.checarBD(ctx, dbName, 1);	
	}
	
	public static void criarAbrirBD(Context ctx, String dbName){		
		Repositorio.criarAbrirBD(ctx, dbName, 1);
	}

}
