/*
 * Stores and reads photo blobs for occurrences in the OcorrenciaFoto table of mobnr.db3 through
 * one lazily created instance. Each photo row links to an occurrence by idOcorrencia. Reads open a
 * Cursor, copy ids or blobs into plain values or lists, and close it before returning. Writes call
 * comecarTransacao before the SQLite operation and finalizarTransacao after it. Deletes also call
 * shrink.
 */
package mob10.mobnr.bd;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RepositorioOcorrenciaImagem extends Repositorio{

	public static String TAB_RepositorioFoto = "OcorrenciaFoto";

	public static String COL_id = "_id";
	public static String COL_ocorrencia = "idOcorrencia";
	public static String COL_imagem = "imagem";

	private static RepositorioOcorrenciaImagem instanciaRepositorio;

	public static RepositorioOcorrenciaImagem instance(){
		if(instanciaRepositorio==null){
			instanciaRepositorio = new RepositorioOcorrenciaImagem();
		}
		return instanciaRepositorio;
	}

	public void inserirImagem(int idOcorrencia, byte[] blobImagem){
		ContentValues valores = new ContentValues();
		valores.put(COL_ocorrencia, idOcorrencia);
		valores.put(COL_imagem, blobImagem);
		comecarTransacao("mobnr.db3");
		// The new row id returned by insert is discarded, so callers must use retornarIdsImagens
		// to get it.
		getDataBase("mobnr.db3").insert(TAB_RepositorioFoto, null, valores);
		finalizarTransacao("mobnr.db3");
	}
	
	/**
	 * Counts the occurrence's photos with getCount on a query that returns only their ids; when
	 * there are none, moveToFirst fails and the result stays 0.
	 */
	public int quantidadeFotosOcorrencia(int idOcorrencia){
		Cursor cursor = getDataBase("mobnr.db3").query(TAB_RepositorioFoto, 
				new String[]{COL_id},COL_ocorrencia+" = ?",new String[]{idOcorrencia+""},null,null,null);
		int qtdFotos = 0;
		if(cursor != null){
			if(cursor.moveToFirst()){
				qtdFotos = cursor.getCount();
			} 
			cursor.close();
		}
		return qtdFotos;	
	}
	
	/**
	 * No ORDER BY is given, so the ids come in whatever order SQLite returns them; an occurrence
	 * with no photos gives an empty list, not null.
	 */
	public List<Integer> retornarIdsImagens(int idOcorrencia){
		Cursor cursor = getDataBase("mobnr.db3").query(TAB_RepositorioFoto, 
				new String[]{COL_id},COL_ocorrencia+" = ?",new String[]{idOcorrencia+""},null,null,null);
		List<Integer> ids = new ArrayList<Integer>();
		if(cursor != null){
			while (cursor.moveToNext()) {
				ids.add(cursor.getInt(0));
			}
			cursor.close();
		}
		return ids;
	}

	/**
	 * First means the first row SQLite returns, as no ordering is given; null when the occurrence
	 * has no photo.
	 */
	public byte[] retornarPrimeiraImagem(int idOcorrencia){
		Cursor cursor = getDataBase("mobnr.db3").query(TAB_RepositorioFoto, 
				new String[]{COL_imagem},COL_ocorrencia+" = ?",new String[]{idOcorrencia+""},null,null,null);
		byte[] blobImagem = null;
		if(cursor != null){
			if (cursor.moveToNext()) {
				blobImagem=cursor.getBlob(0);
			}
			cursor.close();
		}
		return blobImagem;
	}

   /**
    * Loads every blob of the occurrence into memory at once, in query order; the list is empty
    * when there are none.
    */
   public List<byte[]> retornarImagens(int idOcorrencia){
	   List<byte[]> blobImagens = new ArrayList<byte[]>();
	   Cursor cursor = getDataBase("mobnr.db3").query(TAB_RepositorioFoto, 
		            new String[]{COL_imagem},COL_ocorrencia+" = ?",new String[]{idOcorrencia+""},null,null,null);
   		if(cursor != null){
   			while (cursor.moveToNext()) {
   				blobImagens.add(cursor.getBlob(0));
   			}
   			cursor.close();
   		}
   		return blobImagens;
   }

   /**
    * The loop keeps the blob of the last matching row, and null is returned when no photo has that
    * id.
    */
   public byte[] retornarImagem(int idFoto){
	   Cursor cursor = getDataBase("mobnr.db3").query(TAB_RepositorioFoto, 
	            		new String[]{COL_imagem},COL_id+" = ?",new String[]{idFoto+""},null,null,null);
   		byte[] blobImagem = null;
   		if(cursor != null){
   			while (cursor.moveToNext()) {
   				blobImagem=cursor.getBlob(0);
   			}
   			cursor.close();
   		}
   		return blobImagem;
   }

   public void excluirImagem(int idFoto){
	   comecarTransacao("mobnr.db3");
	   getDataBase("mobnr.db3").delete(TAB_RepositorioFoto, COL_id+" = ?", new String[]{idFoto+""});
	   finalizarTransacao("mobnr.db3");
	   shrink("mobnr.db3");
   }
	
   /**
    * Removes every photo linked to the occurrence in one delete, then calls shrink, as the
    * single-photo delete does.
    */
   public void excluirTodasImagens(int idOcorrencia){
	   comecarTransacao("mobnr.db3");
	   getDataBase("mobnr.db3").delete(TAB_RepositorioFoto, COL_ocorrencia+" = ?", new String[]{idOcorrencia+""});
	   finalizarTransacao("mobnr.db3");
	   shrink("mobnr.db3");
	}
}
