/*
 * Lists norms with checkboxes whose favorite states live in a map keyed by norm number, shared
 * with the caller through the constructor and getHashMarcadas.
 */
package mob10.mobnr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mob10.mobnr.R;

public class NormasFavoritasSimpleAdapter extends SimpleAdapter {

	HashMap<String, Boolean> hashMarcadas = null;
	
	public NormasFavoritasSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, HashMap<String, Boolean> hashMarcadas) {
		super(context, data, resource, from, to);
		this.hashMarcadas = hashMarcadas;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View linha =  super.getView(position, convertView, parent);
		
		final CheckBox cbNorma = (CheckBox) linha.findViewById(R.id.cbNorma_linhanormafavorita);
		final TextView tvNumero = (TextView) linha.findViewById(R.id.tvNumero_linhanormafavorita);
		
		// Each shown norm number must be a key in the map, or the null result cannot be unboxed.
		cbNorma.setChecked(hashMarcadas.get(tvNumero.getText().toString()));
		
		// The number is read at click time, so recycled rows toggle the norm they currently
		// display.
		cbNorma.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alternarSelecaoNorma(tvNumero.getText().toString());
			}
		});
		
		return(linha);
	}
	
	public void alternarSelecaoNorma(String numero){
		hashMarcadas.put(numero, !hashMarcadas.get(numero));
	}
	
	/**
	 * Every key is set to valor; rows show the change when they are next bound.
	 */
	public void alterarTodosChecks(boolean valor){
		String[] aKeys = new String[hashMarcadas.size()];
		hashMarcadas.keySet().toArray(aKeys);
		
		for (String key : aKeys) {
			hashMarcadas.put(key, valor);
		}
	}
	
	public HashMap<String, Boolean> getHashMarcadas(){
		return this.hashMarcadas;
	}
}
